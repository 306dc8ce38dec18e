// Stand-in for the host: LootTable (the stacks one roll gives; the host fills it)
package net.minecraft;

import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class class_52 {
    private final List<class_1799> entries;

    public class_52(List<class_1799> entries) {
        this.entries = List.copyOf(entries);
    }

    /** generateLoot: a fresh copy of each entry. */
    public ObjectArrayList<class_1799> method_51878(class_8567 parameters) {
        ObjectArrayList<class_1799> out = new ObjectArrayList<>();
        for (class_1799 stack : entries) {
            out.add(stack.method_7972());
        }
        return out;
    }
}
