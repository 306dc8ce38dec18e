// Stand-in for the host: Block (its properties and canonical states; its id is its key in Registries.BLOCK)
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 {
    private final List<class_2769<?>> properties;
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;

    public class_2248(class_2769<?>... properties) {
        this.properties = List.of(properties);
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : properties) {
            values.put(p, p.method_11898().iterator().next());
        }
        this.defaultState = state(values);
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public List<class_2769<?>> properties() {
        return properties;
    }

    /** The one state of this block with these values. */
    synchronized class_2680 state(Map<class_2769<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new class_2680(this, v));
    }

    /** onPlaced: a plain block does nothing once placed. */
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
