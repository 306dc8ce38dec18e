/*
 * Registers four Fabric player-event listeners that refuse actions in the DUNGEON dimension unless
 * bypass holds (method_7337 or method_7325). The refused actions are breaking blocks, using
 * cobblemon PC or healing blocks, placing with class_1747 or class_1755 items, attacking
 * class_1657 entities, and using a cobblemon link_cable item on an entity. Toggles are read from
 * DungeonRestrictionsConfig on every event, so a reload changes behaviour without registering
 * again. commandRoot reduces a command string to the form
 * DungeonRestrictionsConfig.isForbiddenCommand looks up.
 */
package com.synolin.dungeon.restrict;

import com.synolin.dungeon.DungeonDimensions;

import java.util.Locale;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Restrictions comportementales DANS la dimension donjon : casser/poser des
 * blocs, PC/soins, PvP, trade-cable — sauf en créatif/spectateur. Chaque
 * restriction est activable via la configuration.
 */
public final class DungeonRestrictions {

    private DungeonRestrictions() {}

    public static boolean isDungeonWorld(class_1937 world) {
        return world.method_27983().equals(DungeonDimensions.DUNGEON);
    }

    public static boolean isInDungeon(class_3222 player) {
        return isDungeonWorld(player.method_51469());
    }

    private static boolean bypass(class_1657 player) {
        return player.method_7337() || player.method_7325();
    }

    /** Racine d'une commande, normalisée (sans "/" initial, sans "namespace:" éventuel). */
    public static String commandRoot(String command) {
        // Null yields an empty string. For example, "/minecraft:TP Steve" is trimmed, loses its
        // slash, keeps "minecraft:TP" as the first word, drops the namespace, and ends as "tp".
        if (command == null) return "";
        String c = command.trim();
        if (c.startsWith("/")) c = c.substring(1);
        // Only a space ends the first word, and only one leading slash is removed.
        int sp = c.indexOf(' ');
        String first = sp < 0 ? c : c.substring(0, sp);
        int colon = first.indexOf(':');
        // The cut is at the first colon, so "a:b:c" becomes "b:c".
        if (colon >= 0) first = first.substring(colon + 1);
        return first.toLowerCase(Locale.ROOT);
    }

    public static void register() {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            // With breaking allowed, every world returns true and the break goes ahead.
            if (!DungeonRestrictionsConfig.blockBreak()) return true;
            if (!world.method_8608() && !bypass(player) && isDungeonWorld(world)) {
                deny(player);
                // Returning false cancels the break after the message is sent.
                return false;
            }
            return true;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // World and bypass are checked before any toggle here, because this listener combines
            // three toggles.
            if (world.method_8608() || bypass(player) || !isDungeonWorld(world)) return class_1269.field_5811;

            class_2960 blockId = class_7923.field_41175.method_10221(world.method_8320(hit.method_17777()).method_26204());
            // Only the cobblemon namespace is matched: the PC path must equal "pc", while any path
            // containing "healing" counts as a healing block.
            if ("cobblemon".equals(blockId.method_12836())) {
                String path = blockId.method_12832();
                if (DungeonRestrictionsConfig.blockPc() && path.equals("pc")) {
                    deny(player);
                    return class_1269.field_5814;
                }
                if (DungeonRestrictionsConfig.blockHealing() && path.contains("healing")) {
                    deny(player);
                    return class_1269.field_5814;
                }
            }

            // Placement is judged by the item held in the used hand, not by the target block. It
            // is checked after the cobblemon block checks, so clicking a PC with a block in hand
            // gets the PC refusal first.
            if (DungeonRestrictionsConfig.blockPlace()) {
                class_1792 item = player.method_5998(hand).method_7909();
                if (item instanceof class_1747 || item instanceof class_1755) {
                    deny(player);
                    return class_1269.field_5814;
                }
            }
            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!DungeonRestrictionsConfig.blockPvp()) return class_1269.field_5811;
            if (world.method_8608() || bypass(player) || !isDungeonWorld(world)) return class_1269.field_5811;
            // Only attacks on class_1657 entities are refused; attacks on any other entity pass.
            if (entity instanceof class_1657) {
                deny(player);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!DungeonRestrictionsConfig.blockTrade()) return class_1269.field_5811;
            if (world.method_8608() || bypass(player) || !isDungeonWorld(world)) return class_1269.field_5811;

            class_2960 itemId = class_7923.field_41178.method_10221(player.method_5998(hand).method_7909());
            // Refused on any entity, as long as the held item is in the cobblemon namespace and
            // its path contains "link_cable".
            if ("cobblemon".equals(itemId.method_12836()) && itemId.method_12832().contains("link_cable")) {
                deny(player);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }

    private static void deny(class_1297 player) {
        // Only class_3222 players get the message; the caller refuses the action either way.
        if (player instanceof class_3222 sp) {
            sp.method_7353(class_2561.method_43470("§c⛔ Action interdite dans le donjon."), true);
        }
    }
}
