package com.synolin.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;
import com.synolin.raid.RaidSession;
import com.synolin.util.ChatUtil;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepte les messages Showdown pour détecter les dégâts sur le boss ET
 * appliquer les bans de moves du boss. Les PV connus par combat sont suivis
 * via getShowdownLastHp(battleId) / setShowdownLastHp(battleId, hp).
 * Le max HP naturel du boss est relevé dès qu'un message annonce un max > 100
 * et stocké via setNaturalMaxHp().
 */
@Mixin(value = ShowdownInterpreter.class, remap = false)
public abstract class ShowdownInterpreterMixin {

    // Format Showdown: "|-damage|p2a: BossName|XXX fnt" ou "|-damage|p2a: BossName|XXX/YYY"
    // Group 2 = PV actuels, group 3 = PV max (optionnel), group 4 = " fnt" (optionnel)
    private static final Pattern DAMAGE_PATTERN = Pattern.compile(
        "\\|-damage\\|([^|]+)\\|(\\d+)(?:/(\\d+))?(\\s*fnt)?(.*)"
    );

    // Format Showdown: "|move|p1a: Squirtle|Tackle|..." (move cast by active mon)
    private static final Pattern MOVE_PATTERN = Pattern.compile(
        "\\|move\\|([^|]+)\\|([^|]+)\\|.*"
    );

    /**
     * Normalise en minuscules alphanumeriques, comme Showdown pour generer un
     * moveid, pour comparer "Close Combat" (id "closecombat") avec closecombat.
     */
    private static String normalizeId(String s) {
        // Null becomes the empty string. "Close Combat" becomes "closecombat" and "U-turn" becomes
        // "uturn".
        if (s == null) return "";
        return s.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    @Inject(method = "interpret", at = @At("HEAD"))
    private void synolin_trackDamage(PokemonBattle battle, String rawMessage, CallbackInfo ci) {
        RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
        if (session == null) return;

        UUID battleId = battle.getBattleId();
        // Only battles registered in the active session are inspected. Every other battle passes
        // through untouched.
        if (!session.hasBattleId(battleId)) return;

        // The boss is recognised by this UUID appearing as a substring of the Showdown pokemon
        // field.
        String bossUuid = session.getBossPokemonUuid().toString();

        // Split the message by newlines so we process each Showdown command individually
        String[] lines = rawMessage.split("\n");

        // One interpret call may carry several Showdown commands separated by newlines.
        for (String line : lines) {
            // ── 1. Intercept |move| (Bans de Moves) ──────────────────────────────
            Matcher moveMatcher = MOVE_PATTERN.matcher(line);
            // matches() needs the whole line. A move line never falls through to damage parsing.
            if (moveMatcher.matches()) {
                String pokemonId = moveMatcher.group(1);
                String moveName = moveMatcher.group(2);

                // Ignore if it's the boss attacking the player
                if (pokemonId.contains(bossUuid)) continue;

                // Check if moveName is in bans.moves (case insensitive and robust)
                BossConfig.BansConfig bans = session.getConfig().bans;
                if (bans != null && bans.moves != null) {
                    String normMove = normalizeId(moveName);
                    boolean isBanned = false;

                    // Configured names are normalised the same way, so "Close Combat",
                    // "close-combat" and "closecombat" all match.
                    for (String bannedMove : bans.moves) {
                        if (normalizeId(bannedMove).equals(normMove)) {
                            isBanned = true;
                            break;
                        }
                    }

                    if (isBanned) {
                        UUID playerId = session.getPlayerForBattle(battleId);
                        MinecraftServer server = SynolinMod.RAID_MANAGER.getServer();
                        class_3222 player = null;

                        if (playerId != null && server != null) {
                            player = server.method_3760().method_14602(playerId);
                        }

                        if (player != null) {
                            ChatUtil.sendMessage(player,
                                    "§c[PokéTopia] §eL'attaque §b" + moveName +
                                    " §eest bannie sur ce Raid Boss ! Combat annulé.");
                        }

                        // Termine le combat et arrête le traitement du message.
                        try {
                            // The battle is ended even when the player is offline. A failure is
                            // logged.
                            battle.end();
                        } catch (Exception e) {
                            SynolinMod.LOGGER.warn("[PokéTopia] battle.end() failed on banned move", e);
                        }

                        // Return, not continue: no remaining line of this message is processed,
                        // including damage lines.
                        return;
                    }
                }
                continue;
            }

            // ── 2. Intercept |damage| (Tracking HP du boss) ──────────────────────
            Matcher matcher = DAMAGE_PATTERN.matcher(line);
            if (!matcher.matches()) continue;

            String pokemonId = matcher.group(1);
            // Only track damage dealt TO the boss entity
            if (!pokemonId.contains(bossUuid)) continue;

            int newHp = Integer.parseInt(matcher.group(2));

            // Détection du vrai max HP naturel du boss (message annonçant un max > 100)
            String maxHpStr = matcher.group(3); // null si le max n'est pas indiqué
            if (maxHpStr != null) {
                int maxHp = Integer.parseInt(maxHpStr);
                // Only capture if it looks like a boss HP (> 100), ignoring allies
                if (maxHp > 100) {
                    // Any reported max above 100 replaces the stored natural max, and the last one
                    // seen wins.
                    session.setNaturalMaxHp(maxHp);
                }
            }

            // The last-known HP is seeded with the boss's current HP when the battle is registered
            // (RaidManager.onBattleStarted), so a battle started late is credited its real drop.
            int naturalMaxHp = session.getNaturalMaxHp();
            int lastKnown = session.getShowdownLastHp(battleId);

            // Si lastKnown <= 0 (jamais initialisé), utiliser le max naturel si connu, sinon le max du config
            if (lastKnown <= 0) {
                // Fallback order is natural max, then config max.
                lastKnown = naturalMaxHp > 0 ? naturalMaxHp : session.getMaxHp();
            }

            // Ignore ally or weird transitional messages
            if (maxHpStr != null && Integer.parseInt(maxHpStr) <= 100 && naturalMaxHp > 100) {
                 // These lines are skipped before last HP is updated, so they never affect the
                 // next damage value.
                 continue;
            }

            // Damage is the drop since the previous line for this battle. A rise gives a negative
            // value, which is not reported but still updates last HP.
            int damage = lastKnown - newHp;

            if (damage > 0) {
                UUID playerId = session.getPlayerForBattle(battleId);
                if (playerId != null) {
                    SynolinMod.RAID_MANAGER.onDamageDealt(playerId, damage);
                }
                SynolinMod.LOGGER.info("[PokéTopia] Damage: {} HP (pool: {})",
                        damage, session.getCurrentHp());
            }

            // Stored per battle, so parallel battles against the same boss each measure their own
            // drops.
            session.setShowdownLastHp(battleId, newHp);
        }
    }
}
