// Stand-in for the host: Item (its id is its key in Registries.ITEM)
package net.minecraft;

import java.util.Locale;

public class class_1792 {
    private final int maxCount;

    public class_1792(int maxCount) {
        this.maxCount = maxCount;
    }

    public class_1792() {
        this(64);
    }

    public int method_7882() {
        return maxCount;
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName: the English name made from the id's path ("diamond_sword" gives "Diamond Sword"). */
    public class_2561 method_7848() {
        StringBuilder out = new StringBuilder();
        for (String word : class_7923.field_41178.method_10221(this).method_12832().split("[_/]")) {
            if (!word.isEmpty()) {
                out.append(out.length() == 0 ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
        }
        return class_2561.method_43470(out.toString());
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }
}
