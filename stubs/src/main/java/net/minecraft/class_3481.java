// Stand-in for the host: BlockTags (the ones the mod asks about, each a rule on the block's path)
package net.minecraft;

import java.util.function.Predicate;

public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = tag("logs",
            p -> p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae"));
    public static final class_6862<class_2248> field_15503 = tag("leaves", p -> p.endsWith("_leaves"));
    public static final class_6862<class_2248> field_29193 = ores("coal");
    public static final class_6862<class_2248> field_28988 = ores("iron");
    public static final class_6862<class_2248> field_28989 = ores("diamond");
    public static final class_6862<class_2248> field_23062 = ores("gold");
    public static final class_6862<class_2248> field_29195 = ores("copper");
    public static final class_6862<class_2248> field_28990 = ores("redstone");
    public static final class_6862<class_2248> field_28991 = ores("lapis");
    public static final class_6862<class_2248> field_29194 = ores("emerald");

    private class_3481() {
    }

    /** "<metal>_ores": the plain ore and its variants (deepslate_, nether_...). */
    private static class_6862<class_2248> ores(String metal) {
        return tag(metal + "_ores", p -> p.equals(metal + "_ore") || p.endsWith("_" + metal + "_ore"));
    }

    private static class_6862<class_2248> tag(String name, Predicate<String> path) {
        // Membership tests only the id's path, so a block from any namespace with a matching path
        // counts, while the game's tags are lists loaded from data.
        return new class_6862<>(class_2960.method_60655("minecraft", name), id -> path.test(id.method_12832()));
    }
}
