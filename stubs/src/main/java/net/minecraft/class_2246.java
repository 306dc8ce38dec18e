// Stand-in for the host: Blocks (the constants the mod names; any other id of the game's or Cobblemon's
// namespace is made on demand, its kind guessed from its path)
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248());
    public static final class_2248 field_10340 = register("stone", new class_2248());
    public static final class_2248 field_10316 = register("nether_portal", new class_2423());
    public static final class_2248 field_10034 = register("chest", new class_2281());
    public static final class_2248 field_10380 = register("trapped_chest", new class_2281());
    public static final class_2248 field_10146 = register("black_wool", new class_2248());
    /**
     * One property here; Minecraft's observer also has a powered state.
     */
    public static final class_2248 field_10282 = register("observer", new class_2248(class_2741.field_12525));
    public static final class_2248 field_23261 = register("lodestone", new class_2248());
    public static final class_2248 field_23152 = register("respawn_anchor", new class_2248());
    public static final class_2248 field_27171 = register("lightning_rod", new class_2248());
    public static final class_2248 field_37572 = register("ochre_froglight", new class_2248());
    public static final class_2248 field_10293 = register("wheat", new class_2248(class_2741.field_12550));
    public static final class_2248 field_10609 = register("carrots", new class_2248(class_2741.field_12550));
    public static final class_2248 field_10247 = register("potatoes", new class_2248(class_2741.field_12550));
    public static final class_2248 field_10341 = register("beetroots", new class_2248(class_2741.field_12497));
    /**
     * One property here; Minecraft's cocoa also faces a direction.
     */
    public static final class_2248 field_10302 = register("cocoa", new class_2248(class_2741.field_12556));
    public static final class_2248 field_16999 = register("sweet_berry_bush", new class_2248(class_2741.field_12497));
    /**
     * No age property here, unlike Minecraft's sugar cane.
     */
    public static final class_2248 field_10424 = register("sugar_cane", new class_2248());
    public static final class_2248 field_46282 = register("pumpkin", new class_2248());
    public static final class_2248 field_46283 = register("melon", new class_2248());
    public static final class_2248 field_10541 = register("nether_wart_block", new class_2248());
    public static final class_2248 field_22115 = register("warped_wart_block", new class_2248());
    public static final class_2248 field_10213 = register("nether_quartz_ore", new class_2248());
    public static final class_2248 field_22109 = register("ancient_debris", new class_2248());
    public static final class_2248 field_27161 = register("amethyst_cluster", new class_2248(class_2741.field_12525));
    public static final class_2248 field_20421 = register("bee_nest", new class_4481());
    public static final class_2248 field_20422 = register("beehive", new class_4481());

    private class_2246() {
    }

    /** Loads the constants (called by Registries). */
    static void bootstrap() {
    }

    private static class_2248 register(String path, class_2248 block) {
        return class_7923.field_41175.register(class_2960.method_60655("minecraft", path), block);
    }

    /** Registers a block under a full id (for content the constants do not name, such as a Cobblemon crop with its age). */
    public static <B extends class_2248> B register(class_2960 id, B block) {
        return class_7923.field_41175.register(id, block);
    }

    /** A block made on demand for an unnamed id: its class follows what its path says it is. */
    static class_2248 forId(class_2960 id) {
        // Minecraft makes no block on demand: an unregistered id gives air from its defaulted
        // registry.
        String p = id.method_12832();
        if (p.endsWith("_trapdoor")) {
            return new class_2533();
        } else if (p.endsWith("_door")) {
            return new class_2323();
        } else if (p.endsWith("_button")) {
            return new class_2269();
        } else if (p.endsWith("_pressure_plate")) {
            return new class_2440();
        } else if (p.equals("lever")) {
            return new class_2401();
        } else if (p.equals("redstone_wire")) {
            return new class_2457();
        } else if (p.equals("repeater") || p.equals("comparator")) {
            return new class_2312();
        } else if (p.endsWith("chest") && !p.contains("ender")) {
            return new class_2281();
        }
        return new class_2248();
    }
}
