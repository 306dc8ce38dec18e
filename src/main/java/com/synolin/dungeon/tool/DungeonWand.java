/*
 * Binds admin cuboid selection and the room menu to WAND_ITEM: hitting a block stores corner 1,
 * right-clicking a block with the main hand stores corner 2, and using the item in the main hand
 * opens the dungeon room menu. Corners go to SelectionManager keyed by player UUID, and each click
 * echoes the coordinates in chat.
 */
package com.synolin.dungeon.tool;

import com.synolin.dungeon.room.DungeonRoomMenuService;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DungeonWand {
    public static final class_1792 WAND_ITEM = class_1802.field_8894;

    private DungeonWand() {}

    public static void register() {
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // Any other click returns field_5811 and leaves the stored corners untouched.
            if (!isWand(player, world, hand)) return class_1269.field_5811;
            SelectionManager.setPos1(player.method_5667(), pos);
            feedback((class_3222) player, "§aCoin 1", pos);
            return class_1269.field_5812;
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Unlike the attack hook, only the main hand (field_5808) counts here.
            if (hand != class_1268.field_5808 || !isWand(player, world, hand)) return class_1269.field_5811;
            class_2338 pos = hit.method_17777();
            SelectionManager.setPos2(player.method_5667(), pos);
            feedback((class_3222) player, "§eCoin 2", pos);
            return class_1269.field_5812;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (world.method_8608() || hand != class_1268.field_5808) return class_1271.method_22430(stack);
            if (!isWand(player, world, hand)) return class_1271.method_22430(stack);
            DungeonRoomMenuService.openMenu((class_3222) player);
            return class_1271.method_29237(stack, false);
        });
    }

    /**
     * Gate shared by all three hooks: server side, a class_3222 passing method_5687(2), holding
     * WAND_ITEM in the given hand; the instanceof check is what makes the later (class_3222) casts
     * hold.
     */
    private static boolean isWand(class_1657 player, class_1937 world, class_1268 hand) {
        return !world.method_8608() && player instanceof class_3222 sp
                && sp.method_5687(2) && player.method_5998(hand).method_31574(WAND_ITEM);
    }

    private static void feedback(class_3222 player, String label, class_2338 pos) {
        player.method_7353(class_2561.method_43470("§6[Donjon] " + label + " §7→ §f"
                + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()), false);
    }
}
