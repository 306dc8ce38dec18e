// Stand-in for the host: Items (the constants the mod names; any other id of the game's or Cobblemon's namespace
// is made on demand: a block item when that block exists, a bucket for "*_bucket", else a plain item)
package net.minecraft;

import java.util.regex.Pattern;

public final class class_1802 {
    private static final Pattern SINGLE = Pattern.compile(
            ".*(_sword|_pickaxe|_axe|_shovel|_hoe|_helmet|_chestplate|_leggings|_boots|_bucket|potion|_stew|_soup)$");

    public static final class_1792 field_8162 = register("air", new class_1792());
    public static final class_1792 field_8894 = register("blaze_rod", new class_1792());
    public static final class_1792 field_8574 = register("potion", new class_1792(1));
    public static final class_1792 field_8469 = register("glass_bottle", new class_1792());
    public static final class_1792 field_8868 = register("shears", new class_1792(1));
    public static final class_1792 field_8102 = register("bow", new class_1792(1));
    public static final class_1792 field_8598 = register("enchanted_book", new class_1792(1));
    public static final class_1792 field_8378 = register("fishing_rod", new class_1792(1));
    public static final class_1792 field_8448 = register("name_tag", new class_1792());
    public static final class_1792 field_8864 = register("nautilus_shell", new class_1792());
    public static final class_1792 field_8175 = register("saddle", new class_1792(1));

    private class_1802() {
    }

    /** Loads the constants (called by Registries). */
    static void bootstrap() {
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_7923.field_41178.register(class_2960.method_60655("minecraft", path), item);
    }

    static class_1792 forId(class_2960 id) {
        String p = id.method_12832();
        int max = SINGLE.matcher(p).matches() ? 1 : 64;
        if (class_7923.field_41175.isMade(id)) {
            return new class_1747();
        }
        if (p.equals("bucket") || p.endsWith("_bucket") && !p.equals("milk_bucket")) {
            return new class_1755(p.equals("bucket") ? 16 : 1);
        }
        return new class_1792(max);
    }
}
