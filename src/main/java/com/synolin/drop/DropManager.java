/*
 * Grants configured drops to players when Cobblemon battles are won or Pokémon are caught.
 * register subscribes two handlers: onVictory collects the winning players and the species on
 * losing wild actors, and onCapture uses the caught species. Both look up DropConfig entries by
 * dimension id, lowercase species, primary type id and a trigger string. Each entry is rolled
 * against its chance with one shared Random, and successes go to giveDrop. Each player then gets
 * one DropAnnouncePayload listing the granted labels. giveDrop runs a command when one is set and
 * otherwise inserts an item stack.
 */
package com.synolin.drop;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.synolin.SynolinMod;
import com.synolin.config.DropConfig;
import com.synolin.config.DropConfigLoader;
import com.synolin.network.DropAnnouncePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class DropManager {
    private DropManager() {}

    private static final Random RANDOM = new Random();

    public static void register() {
        // Kill drops
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> {
            try {
                // The server is taken from the first player in the battle; a battle with no
                // players passes null, which onVictory ignores. Throwables are caught and logged
                // so a failing drop never propagates out of the event callback.
                onVictory(event.getBattle().getPlayers().isEmpty() ? null : event.getBattle().getPlayers().get(0).method_5682(), event);
            } catch (Throwable t) {
                SynolinMod.LOGGER.error("[PokéTopia] DropManager onVictory failed", t);
            }
        });
        // Capture drops (catch event, séparé)
        CobblemonEvents.POKEMON_CAPTURED.subscribe(event -> {
            try {
                onCapture(event);
            } catch (Throwable t) {
                SynolinMod.LOGGER.error("[PokéTopia] DropManager onCapture failed", t);
            }
        });
        SynolinMod.LOGGER.info("[PokéTopia] DropManager registered (BATTLE_VICTORY + POKEMON_CAPTURED)");
    }

    private static void onVictory(MinecraftServer server, BattleVictoryEvent event) {
        if (server == null) return;
        // Ignore wild capture (déjà géré par onCapture)
        if (event.getWasWildCapture()) return;

        // 1) Winners players
        List<class_3222> winners = new ArrayList<>();
        // A player counts as a winner when the winning actor's UUID equals the player's UUID or
        // any Pokémon of that actor is owned by the player; the contains check keeps a player
        // listed once even if several winning actors match.
        for (BattleActor actor : event.getWinners()) {
            for (class_3222 p : event.getBattle().getPlayers()) {
                if (actor.getUuid().equals(p.method_5667()) ||
                    actor.getPokemonList().stream().anyMatch(pp -> pp.getEffectedPokemon().getOwnerPlayer() == p)) {
                    if (!winners.contains(p)) winners.add(p);
                }
            }
        }
        if (winners.isEmpty()) return;

        // 2) Defeated species (Pokémon des actors sauvages perdants)
        List<String[]> defeatedSpecies = new ArrayList<>(); // [speciesLower, typeId]
        for (BattleActor loserActor : event.getLosers()) {
            // Only PokemonBattleActor losers are read, so Pokémon on losing player or trainer
            // actors never yield drops.
            if (!(loserActor instanceof PokemonBattleActor)) continue;
            for (BattlePokemon bp : loserActor.getPokemonList()) {
                String sp = bp.getEffectedPokemon().getSpecies().getName();
                if (sp == null) continue;
                String type = bp.getEffectedPokemon().getPrimaryType().getShowdownId();
                // Each entry holds the lowercase species name and the primary type's Showdown id,
                // e.g. {"pikachu", "electric"}; a species defeated twice appears twice and is
                // rolled twice.
                defeatedSpecies.add(new String[]{sp.toLowerCase(Locale.ROOT), type});
            }
        }
        if (defeatedSpecies.isEmpty()) return;

        // 3) Roll drops par winner par species
        for (class_3222 player : winners) {
            // Lookups use each winner's own dimension id, so winners in different dimensions may
            // match different drop tables.
            String dim = player.method_51469().method_27983().method_29177().toString();
            List<String> labelsForToast = new ArrayList<>();
            String anyDefeatedDisplay = null;

            for (String[] s : defeatedSpecies) {
                List<DropConfig> drops = DropConfigLoader.findFor(dim, s[0], s[1], "defeat");
                if (drops.isEmpty()) continue;
                // The toast names the first defeated species that had any drop table for this
                // player, even if all its rolls miss while a later species succeeds.
                if (anyDefeatedDisplay == null) anyDefeatedDisplay = capitalize(s[0]);

                for (DropConfig drop : drops) {
                    // Skips unless the roll is below chance: chance 0.25 succeeds about one time
                    // in four, 1 or more always succeeds, 0 or less never does.
                    if (RANDOM.nextDouble() >= drop.chance) continue;
                    String label = giveDrop(server, player, drop);
                    if (label != null) labelsForToast.add(label);
                }
            }

            if (!labelsForToast.isEmpty() && anyDefeatedDisplay != null) {
                ServerPlayNetworking.send(player,
                    new DropAnnouncePayload(anyDefeatedDisplay, labelsForToast));
            }
        }
    }

    private static void onCapture(PokemonCapturedEvent event) {
        class_3222 player = event.getPlayer();
        if (player == null) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        String species = event.getPokemon().getSpecies().getName();
        if (species == null) return;
        String speciesLower = species.toLowerCase(Locale.ROOT);
        String type = event.getPokemon().getPrimaryType().getShowdownId();
        String dim = player.method_51469().method_27983().method_29177().toString();
        // Same lookup as onVictory but with the "capture" trigger, keyed to the catching player's
        // dimension.
        List<DropConfig> drops = DropConfigLoader.findFor(dim, speciesLower, type, "capture");
        if (drops.isEmpty()) return;
        List<String> labelsForToast = new ArrayList<>();
        for (DropConfig drop : drops) {
            if (RANDOM.nextDouble() >= drop.chance) continue;
            String label = giveDrop(server, player, drop);
            if (label != null) labelsForToast.add(label);
        }
        if (!labelsForToast.isEmpty()) {
            ServerPlayNetworking.send(player,
                new DropAnnouncePayload(capitalize(speciesLower), labelsForToast));
        }
    }

    /** Exécute le drop, retourne label lisible ou null si échec. */
    private static String giveDrop(MinecraftServer server, class_3222 player, DropConfig drop) {
        // A non-blank command takes precedence over item, so an entry with both only runs the
        // command.
        if (drop.command != null && !drop.command.isBlank()) {
            // Every %player% is replaced by the player's profile name; on success the label is the
            // configured one or else the expanded command text, and an exception is logged and
            // yields null, leaving it out of the toast.
            String cmd = drop.command.replace("%player%", player.method_7334().getName());
            try {
                server.method_3734().method_44252(server.method_3739(), cmd);
                return drop.label != null && !drop.label.isBlank() ? drop.label : cmd;
            } catch (Exception e) {
                SynolinMod.LOGGER.error("[PokéTopia] Drop command failed '{}' : {}", cmd, e.getMessage());
                return null;
            }
        }
        if (drop.item != null && !drop.item.isBlank()) {
            // Ids without a namespace are prefixed, so "rare_candy" becomes "cobblemon:rare_candy"
            // while "minecraft:diamond" is kept as is.
            String fullId = drop.item.contains(":") ? drop.item : "cobblemon:" + drop.item;
            class_2960 id = class_2960.method_12829(fullId);
            // A malformed id parses to null and the item is skipped with a warning.
            if (id == null) {
                SynolinMod.LOGGER.warn("[PokéTopia] Drop item id invalide : {}", drop.item);
                return null;
            }
            Optional<class_1792> item = class_7923.field_41178.method_17966(id);
            if (item.isEmpty()) {
                SynolinMod.LOGGER.warn("[PokéTopia] Drop item introuvable : {}", fullId);
                return null;
            }
            int count = drop.count > 0 ? drop.count : 1;
            class_1799 stack = new class_1799(item.get(), count);
            // Read before the insert, which empties the stack it takes.
            String itemName = stack.method_7964().getString();
            // When the inventory insert returns false, whatever remains of the stack is dropped
            // into the world at the player.
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            // Label example: count 3 with label "Candy" gives "3x Candy"; count 1 with that label
            // gives "Candy"; without a label the count and item name are always used, e.g. "1x
            // Potion".
            String label = drop.label != null && !drop.label.isBlank() ? drop.label
                : (count + "x " + itemName);
            return count > 1 && drop.label != null && !drop.label.isBlank()
                ? (count + "x " + drop.label) : label;
        }
        return null;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Only the first character is uppercased: "pikachu" becomes "Pikachu".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
