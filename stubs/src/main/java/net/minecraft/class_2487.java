// Stand-in for the host: NbtCompound
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte method_10711() {
        return COMPOUND;
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public void method_10582(String key, String value) {
        entries.put(key, new Value(STRING, value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new Value(INT, value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, new Value(DOUBLE, value));
    }

    private Number number(String key) {
        class_2520 e = entries.get(key);
        return e instanceof Value v && v.value instanceof Number n ? n : 0;
    }

    public String method_10558(String key) {
        class_2520 e = entries.get(key);
        return e instanceof Value v && v.type == STRING ? (String) v.value : "";
    }

    public int method_10550(String key) {
        return number(key).intValue();
    }

    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    /** getCompound: a new empty compound when absent or of another type. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, element type): a new empty list when absent, or when its elements are of another type. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) {
            return list;
        }
        return new class_2499();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static class_2487 readPayload(DataInput in, int depth) throws IOException {
        class_2487 c = new class_2487();
        byte type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            c.entries.put(key, class_2520.read(type, in, depth + 1));
        }
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        // Every key is written bare, even one with spaces or other characters that the game's SNBT
        // text would put in quotes.
        return entries.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
