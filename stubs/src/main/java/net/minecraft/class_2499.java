// Stand-in for the host: NbtList (elements all of one tag type)
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();
    private byte type;

    @Override
    public byte method_10711() {
        return LIST;
    }

    @Override
    public class_2520 method_10707() {
        class_2499 c = new class_2499();
        items.forEach(e -> c.add(e.method_10707()));
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? 0 : type);
        out.writeInt(items.size());
        for (class_2520 e : items) {
            e.write(out);
        }
    }

    public byte method_10601() {
        return type;
    }

    @Override
    public class_2520 get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int i, class_2520 e) {
        check(e);
        items.add(i, e);
    }

    @Override
    public class_2520 set(int i, class_2520 e) {
        check(e);
        return items.set(i, e);
    }

    @Override
    public class_2520 remove(int i) {
        // Leaves the held type set when the list empties, unlike Minecraft's NbtList, which resets
        // it to 0; add still retypes an empty list.
        return items.remove(i);
    }

    private void check(class_2520 e) {
        if (items.isEmpty()) {
            type = e.method_10711();
        } else if (e.method_10711() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + type);
        }
    }

    public class_2487 method_10602(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    static class_2520 readPayload(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        class_2499 list = new class_2499();
        for (int i = 0; i < n; i++) {
            list.add(class_2520.read(type, in, depth + 1));
        }
        return list;
    }
}
