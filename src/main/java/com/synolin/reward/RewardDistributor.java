/*
 * Hands out boss loot by rank: each leaderboard position picks a loot tier, and each entry in that
 * tier is rolled on its own against its percent chance. A winning entry either runs a server
 * command or gives one item. distribute drives the loop, resolveEntries maps position to tier, and
 * giveRewards calls executeCommand or giveItem for each winning entry. The result maps every
 * player who received at least one reward to the display names of what they got.
 */
package com.synolin.reward;

import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class RewardDistributor {

    private static final Random RANDOM = new Random();

    /**
     * Rank is the list index, so the caller's order decides who gets top1. A player the lookup
     * does not find is skipped but still uses up the rank: if position 0 is missing, the player at
     * position 1 still receives top2. Null loot, a null server or an empty leaderboard give an
     * empty map.
     */
    public static Map<UUID, List<String>> distribute(
            MinecraftServer server,
            List<Map.Entry<UUID, Integer>> leaderboard,
            BossConfig.LootConfig loot) {

        Map<UUID, List<String>> rewardMap = new HashMap<>();
        if (loot == null || server == null || leaderboard.isEmpty()) return rewardMap;

        for (int i = 0; i < leaderboard.size(); i++) {
            UUID playerId = leaderboard.get(i).getKey();
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null) continue;

            List<BossConfig.LootEntry> entries = resolveEntries(loot, i);
            if (entries == null || entries.isEmpty()) continue;

            List<String> given = giveRewards(server, player, entries);
            if (!given.isEmpty()) rewardMap.put(playerId, given);
        }
        return rewardMap;
    }

    /**
     * Positions 0, 1 and 2 map to top1, top2 and top3; every later position gets participation.
     */
    private static List<BossConfig.LootEntry> resolveEntries(BossConfig.LootConfig loot, int rank) {
        return switch (rank) {
            case 0 -> loot.top1;
            case 1 -> loot.top2;
            case 2 -> loot.top3;
            default -> loot.participation;
        };
    }

    private static List<String> giveRewards(
            MinecraftServer server, class_3222 player, List<BossConfig.LootEntry> entries) {

        List<String> given = new ArrayList<>();
        for (BossConfig.LootEntry entry : entries) {
            // The roll is uniform in [0, 100), so chance 25 hits about one time in four, chance
            // 100 or more always hits, and 0 or less never does.
            double roll = RANDOM.nextDouble() * 100.0;
            if (roll >= entry.chance) continue;

            // Command entries take precedence over the item field. A failing command is left out
            // of the returned names, and the loop moves on to the next entry.
            if (entry.isCommand()) {
                try {
                    executeCommand(server, player, entry);
                    given.add(entry.getDisplayName());
                } catch (RuntimeException e) {
                    // Already logged by executeCommand; the reward was not given.
                }
            } else if (entry.item != null) {
                if (giveItem(player, entry)) given.add(entry.getDisplayName());
            }
        }
        return given;
    }

    /**
     * Every %player% occurrence is replaced with the player's name before dispatch. Failures are
     * logged here and rethrown so giveRewards can leave the entry out.
     */
    private static void executeCommand(MinecraftServer server, class_3222 player, BossConfig.LootEntry entry) {
        String cmd = entry.command.replace("%player%", player.method_5477().getString());
        try {
            server.method_3734().method_44252(server.method_3739(), cmd);
            SynolinMod.LOGGER.info("[PokéTopia] Commande exécutée pour {} : {}", player.method_5477().getString(), cmd);
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Erreur commande '{}' pour {} : {}", cmd, player.method_5477().getString(), e.getMessage());
            throw e;
        }
    }

    private static boolean giveItem(class_3222 player, BossConfig.LootEntry entry) {
        // An id without a namespace gets the cobblemon prefix: "rare_candy" becomes
        // "cobblemon:rare_candy", while "minecraft:diamond" stays as is.
        String fullId = entry.item.contains(":") ? entry.item : "cobblemon:" + entry.item;
        class_2960 id = class_2960.method_12829(fullId);
        // A null id is logged and counted as not given, as is an id with no registered item.
        if (id == null) {
            SynolinMod.LOGGER.warn("[PokéTopia] Identifiant invalide : {}", entry.item);
            return false;
        }
        Optional<class_1792> itemOpt = class_7923.field_41178.method_17966(id);
        if (itemOpt.isEmpty()) {
            SynolinMod.LOGGER.warn("[PokéTopia] Item introuvable : {}", fullId);
            return false;
        }
        // Always one item per entry. If the insert call reports failure, the stack goes to
        // method_7328 instead, and the entry still counts as given.
        class_1799 stack = new class_1799(itemOpt.get(), 1);
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
        return true;
    }
}
