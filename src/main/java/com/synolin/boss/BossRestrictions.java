/*
 * Hooks Cobblemon events to enforce raid-boss rules while the raid manager has an active session.
 * Pokéball hits on the boss entity are cancelled. A battle involving the boss is cancelled if any
 * player's team holds a banned species or item. Battle start and end are reported to the raid
 * manager by battle id. A start is recorded only after a boss battle begins; an end is reported
 * when the boss faints, or when a recorded battle ends in victory or flight.
 */
package com.synolin.boss;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;
import com.synolin.raid.RaidSession;
import com.synolin.util.ChatUtil;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

public class BossRestrictions {

    public static void register() {
        registerAntiCapture();
        registerBattleStartedPre();
        registerBattleStartedPost();
        registerBattleFainted();
        registerBattleVictory();
        registerBattleFled();
    }

    private static void registerAntiCapture() {
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(event -> {
            RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
            if (session == null) return;

            // Capture checks compare the entity UUID, whereas the battle handlers compare the boss
            // Pokémon's UUID.
            if (!event.getPokemon().method_5667().equals(session.getBossEntityUuid())) return;

            // Cancelled for any thrower; the chat message below only reaches throwers that are
            // players.
            event.cancel();

            class_1309 thrower = (class_1309) event.getPokeBall().method_24921();
            if (thrower instanceof class_3222 player) {
                ChatUtil.sendMessage(player, "§c[PokéTopia] §eVous ne pouvez pas capturer le Boss !");
            }
        });
    }

    private static void registerBattleStartedPre() {
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(event -> {
            RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
            if (session == null) return;

            BossConfig config = session.getConfig();
            // A session whose config has no bans section skips every check.
            if (config.bans == null) return;

            if (!battleInvolvesBoss(event.getBattle(), session.getBossPokemonUuid())) return;

            for (BattleActor actor : event.getBattle().getActors()) {
                class_3222 player = resolvePlayer(actor);
                // Actors that are not players, such as the boss side, are never checked against
                // bans.
                if (player == null) continue;

                for (BattlePokemon bp : actor.getPokemonList()) {
                    if (config.bans.pokemon != null) {
                        // Both sides are normalized, so "Mr. Mime" and "mr_mime" both become
                        // "mrmime" and match.
                        String species = normalizeId(bp.getEffectedPokemon().getSpecies().getName());
                        for (String banned : config.bans.pokemon) {
                            if (normalizeId(banned).equals(species)) {
                                // The first banned Pokémon cancels the whole battle and returns,
                                // so only one message is sent.
                                event.cancel();
                                ChatUtil.sendMessage(player,
                                        "§c[PokéTopia] §b" + capitalize(banned) + " §eest banni pour ce Raid Boss !");
                                return;
                            }
                        }
                    }

                    if (config.bans.items != null) {
                        // Banned items are matched as substrings of the held item's translation key
                        String heldKey = bp.getEffectedPokemon().heldItem()
                                .method_7909().method_7876().toLowerCase();
                        for (String banned : config.bans.items) {
                            String n = normalizeId(banned);
                            // Blank or all-punctuation entries normalize to "" and are skipped,
                            // since "" is contained in every key and would ban every item. For
                            // example, "Leftovers" becomes "leftovers" and matches any normalized
                            // key containing that text.
                            if (!n.isEmpty() && normalizeId(heldKey).contains(n)) {
                                event.cancel();
                                ChatUtil.sendMessage(player,
                                        "§c[PokéTopia] §eL'item §b" + banned + " §eest banni pour ce Raid Boss !");
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    private static void registerBattleStartedPost() {
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(event -> {
            RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
            if (session == null) return;

            UUID bossPokemonUuid = session.getBossPokemonUuid();
            if (!battleInvolvesBoss(event.getBattle(), bossPokemonUuid)) return;

            // Each player actor overwrites this, so with several players the last one found is the
            // one recorded.
            UUID playerUuid = null;
            for (BattleActor actor : event.getBattle().getActors()) {
                class_3222 player = resolvePlayer(actor);
                if (player != null) {
                    playerUuid = player.method_5667();
                }
            }
            // A boss battle with no player actor is never reported as started.
            if (playerUuid == null) return;

            UUID battleId = event.getBattle().getBattleId();
            SynolinMod.RAID_MANAGER.onBattleStarted(battleId, playerUuid);

            // Only the recorded player gets the announcement.
            for (class_3222 player : event.getBattle().getPlayers()) {
                if (player.method_5667().equals(playerUuid)) {
                    ChatUtil.sendMessage(player,
                            "§6[PokéTopia] §eVous affrontez le Boss §b"
                                    + session.getConfig().getDisplayName() + " §e!");
                    break;
                }
            }
        });
    }

    private static void registerBattleFainted() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(event -> {
            RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
            if (session == null) return;

            UUID bossPokemonUuid = session.getBossPokemonUuid();
            // Ends the battle as soon as the boss Pokémon faints, whether or not this battle id
            // was recorded.
            if (!event.getKilled().getEffectedPokemon().getUuid().equals(bossPokemonUuid)) return;

            UUID battleId = event.getBattle().getBattleId();
            SynolinMod.RAID_MANAGER.onBattleEnded(battleId);
        });
    }

    private static void registerBattleVictory() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> {
            RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
            if (session == null) return;

            UUID battleId = event.getBattle().getBattleId();
            // Only battles recorded through onBattleStarted are ended here; other victories are
            // ignored.
            if (session.hasBattleId(battleId)) {
                SynolinMod.RAID_MANAGER.onBattleEnded(battleId);
            }
        });
    }

    private static void registerBattleFled() {
        CobblemonEvents.BATTLE_FLED.subscribe(event -> {
            RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
            if (session == null) return;

            UUID battleId = event.getBattle().getBattleId();
            // Same rule as victory: a flight ends only a recorded battle.
            if (session.hasBattleId(battleId)) {
                SynolinMod.RAID_MANAGER.onBattleEnded(battleId);
            }
        });
    }

    /**
     * A null boss UUID returns false, so the pre and post start handlers do nothing.
     */
    private static boolean battleInvolvesBoss(PokemonBattle battle, UUID bossPokemonUuid) {
        if (bossPokemonUuid == null) return false;
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon pokemon : actor.getPokemonList()) {
                if (pokemon.getEffectedPokemon().getUuid().equals(bossPokemonUuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for actors not backed by an entity, or whose entity is not a player.
     */
    private static class_3222 resolvePlayer(BattleActor actor) {
        if (actor instanceof EntityBackedBattleActor<?> backed) {
            class_1309 entity = backed.getEntity();
            if (entity instanceof class_3222 player) {
                return player;
            }
        }
        return null;
    }

    /**
     * Used only for the ban message; null and empty strings are returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Package-private. It lowercases, then removes every character outside a-z and 0-9, and null
     * becomes "".
     */
    static String normalizeId(String s) {
        if (s == null) return "";
        return s.toLowerCase().replaceAll("[^a-z0-9]", "");
    }
}
