package com.synolin.champions.permission;

import com.synolin.util.PermHelper;

import java.util.function.Predicate;

import net.minecraft.class_2168;

/** Central permission-node registry. Player-facing nodes fall back to OP 0,
 *  admin nodes to OP 2. */
public final class Permissions {

    // Accès (utilisation et défi).
    public static final String USE = "champions.use";
    public static final String CHALLENGE = "champions.challenge";
    // Titre : combat de titre.
    public static final String TITLE = "champions.title";
    // Champion : état Champion.
    public static final String CHAMPION = "champions.champion";
    public static final String SHOP = "champions.shop";
    public static final String TOP = "champions.top";
    // Admin au niveau module.
    public static final String ADMIN = "champions.admin";

    // Admin au niveau commande.
    public static final String ADMIN_SET = "champions.admin.set";
    public static final String ADMIN_POINTS = "champions.admin.points";
    public static final String ADMIN_RELOAD = "champions.admin.reload";

    /**
     * Player-facing nodes pass 0 and admin nodes pass 2 as their fallback, per the class contract.
     */
    public static final int PLAYER_FALLBACK = 0;
    public static final int ADMIN_FALLBACK = 2;

    private Permissions() {}

    /** Permission for one shop item: {@code champions.shop.item.<id>}. */
    public static String shopItem(String itemId) {
        // The item id is appended without changing its case, so the node must match the id
        // exactly.
        return "champions.shop.item." + itemId;
    }

    public static boolean check(class_2168 src, String node, int fallback) {
        return PermHelper.check(src, node, fallback);
    }

    /** Brigadier predicate requiring the given player-fallback node. */
    public static Predicate<class_2168> requirePlayer(String node) {
        // Use this for every player-facing node so they all share the same fallback.
        return PermHelper.require(node, PLAYER_FALLBACK);
    }

    /** Brigadier predicate requiring an admin node (OP fallback). */
    public static Predicate<class_2168> requireAdmin(String node) {
        // Admin commands must use this, not requirePlayer, to keep the level-2 fallback.
        return PermHelper.require(node, ADMIN_FALLBACK);
    }
}
