// Stand-in for the host: BlockState (a block and one value per property; one instance per combination)
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(class_7923.field_41175.method_10221(block));
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    public Collection<class_2769<?>> method_28501() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException(this + " has no property " + property);
        }
        @SuppressWarnings("unchecked")
        T t = (T) v;
        return t;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property) || !property.method_11898().contains(value)) {
            throw new IllegalArgumentException(this + " has no property " + property + " to set to " + value);
        }
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.state(next);
    }

    /** This state turned: direction values turn about Y, and an x/z axis swaps on a quarter turn. */
    public class_2680 rotate(class_2470 rotation) {
        // Turns every direction and x/z axis value for any block; in Minecraft rotate goes through
        // the block, which by default returns the state unchanged.
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        boolean quarter = rotation == class_2470.field_11463 || rotation == class_2470.field_11465;
        for (Map.Entry<class_2769<?>, Comparable<?>> e : next.entrySet()) {
            Comparable<?> v = e.getValue();
            Comparable<?> turned = v;
            if (v instanceof class_2350 d) {
                turned = rotation.rotate(d);
            } else if (quarter && v == class_2350.class_2351.field_11048) {
                turned = class_2350.class_2351.field_11051;
            } else if (quarter && v == class_2350.class_2351.field_11051) {
                turned = class_2350.class_2351.field_11048;
            }
            if (e.getKey().method_11898().contains(turned)) {
                e.setValue(turned);
            }
        }
        return block.state(next);
    }

    /** Parses {@code namespace:path[prop=value,...]}; throws IllegalArgumentException on an unknown block, property or value. */
    public static class_2680 parse(String text) {
        String s = text.trim();
        int open = s.indexOf('[');
        class_2960 id = class_2960.method_12829(open < 0 ? s : s.substring(0, open));
        if (id == null || !class_7923.field_41175.method_10250(id)) {
            throw new IllegalArgumentException("Unknown block: " + s);
        }
        class_2680 state = class_7923.field_41175.method_10223(id).method_9564();
        if (open >= 0) {
            if (!s.endsWith("]")) {
                throw new IllegalArgumentException("Unclosed properties: " + s);
            }
            for (String pair : s.substring(open + 1, s.length() - 1).split(",")) {
                if (pair.isBlank()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                state = state.withText(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
            }
        }
        return state;
    }

    class_2680 withText(String name, String text) {
        for (class_2769<?> p : values.keySet()) {
            if (p.method_11899().equals(name)) {
                return withParsed(p, text);
            }
        }
        throw new IllegalArgumentException("Block " + block + " has no property " + name);
    }

    private <T extends Comparable<T>> class_2680 withParsed(class_2769<T> p, String text) {
        T v = p.parse(text).orElseThrow(() -> new IllegalArgumentException("Bad value " + text + " for " + p.method_11899()));
        return method_11657(p, v);
    }

    @Override
    public String toString() {
        // Gives namespace:path[...]; Minecraft's BlockState prints the block as
        // Block{namespace:path} before the properties.
        String id = class_7923.field_41175.method_10221(block).toString();
        if (values.isEmpty()) {
            return id;
        }
        return id + values.entrySet().stream().map(e -> e.getKey().method_11899() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
