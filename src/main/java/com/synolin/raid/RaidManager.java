package com.synolin.raid;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.authlib.GameProfile;
import com.synolin.SynolinMod;
import com.synolin.boss.BossBarManager;
import com.synolin.config.BossConfig;
import com.synolin.network.SynolinNetworking;
import com.synolin.network.RaidLeaderboardPayload;
import com.synolin.network.RaidVictoryPayload;
import com.synolin.reward.RewardDistributor;
import com.synolin.util.ChatUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.server.MinecraftServer;

/**
 * <p>Gestion centrale du Raid Boss actif.</p>
 *
 * <p><b>Lifecycle :</b></p>
 * <pre>
 *   startRaid(config, entity, server)  → initialise la session du Raid Boss
 *   onServerTick(server)               → vérifie la durée (auto-fin si timer expiré)
 *   endRaid(victory)                   → distribue les récompenses, nettoie l'état
 * </pre>
 *
 * <p>Ne gère qu'<b>un seul</b> Raid Boss actif à la fois.
 * Si {@link #startRaid} est appelé alors qu'un raid est déjà actif, l'appel est ignoré.</p>
 */
public class RaidManager {

    /**
     * A non-null activeSession is what marks a raid as running. endRaid clears it before rewards
     * are handed out.
     */
    private RaidSession activeSession = null;
    private PokemonEntity bossEntity  = null;
    /** Référence au serveur, mise à jour depuis startRaid et onServerTick. */
    private MinecraftServer server    = null;
    /** Compteur de ticks pour le throttle du leaderboard sync (toutes les ~1s). */
    private int leaderboardSyncTick  = 0;
    /**
     * 20 ticks make about one second at the standard 20 ticks per second. The counter resets in
     * startRaid and endRaid.
     */
    private static final int SYNC_INTERVAL_TICKS = 20;
    /** Rayon en blocs pour considérer un joueur comme "sur le terrain". */
    private static final double PROXIMITY_RADIUS = 100.0;
    /** Garde de réentrance : empêche un double appel de endRaid. */
    private volatile boolean raidEnding = false;

    /**
     * Dungeon mode : quand true, aucun message n'est diffusé dans le chat
     * global au démarrage ni à la fin du raid, et aucune récompense n'est
     * distribuée. Remis à false à la fin du raid.
     */
    private volatile boolean dungeonMode = false;

    public void setDungeonMode(boolean enabled) {
        this.dungeonMode = enabled;
    }

    public boolean isDungeonMode() {
        return dungeonMode;
    }

    // =========================================================================
    // Getters
    // =========================================================================

    public boolean hasActiveRaid() {
        return activeSession != null;
    }

    public RaidSession getActiveSession() {
        return activeSession;
    }

    public PokemonEntity getBossEntity() {
        return bossEntity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // =========================================================================
    // Start
    // =========================================================================

    /**
     * Démarre un nouveau Raid Boss.
     * Crée une {@link RaidSession} et émet un message broadcast (hors dungeon mode).
     *
     * @param config  la configuration du boss
     * @param entity  l'entité boss spawnée
     * @param server  le serveur Minecraft
     */
    public void startRaid(BossConfig config, PokemonEntity entity, MinecraftServer server) {
        // A second start is ignored and only logged. server, bossEntity and the tick counter keep
        // the running raid's values.
        if (hasActiveRaid()) {
            SynolinMod.LOGGER.warn("[PokéTopia] Tentative de démarrer un raid alors qu'un est déjà actif.");
            return;
        }

        this.server = server;
        this.bossEntity     = entity;
        this.activeSession  = new RaidSession(config);
        // The entity UUID and the Pokémon UUID are stored separately. The Pokémon one is what the
        // leaderboard payload carries.
        this.activeSession.setBossEntityUuid(entity.method_5667());
        this.activeSession.setBossPokemonUuid(entity.getPokemon().getUuid());
        this.leaderboardSyncTick = 0;
        BossBarManager.create(config.getDisplayName(), config.stats.hp);

        // dungeonMode must already be set before this call to silence the start message.
        if (!this.dungeonMode) {
            ChatUtil.broadcast(server,
                    "§6[PokéTopia] §eUn Raid Boss est apparu : §b"
                    + config.getDisplayName()
                    + " §e! §7(" + String.format("%,d", config.stats.hp) + " HP)");
        }
    }

    // =========================================================================
    // Damage attribution
    // =========================================================================

    /**
     * Applique des dégâts au boss actif et met à jour le leaderboard.
     * Termine le raid en victoire si le boss est vaincu.
     *
     * @param attackerUuid  UUID du joueur qui a infligé les dégâts
     * @param damage        valeur des dégâts
     */
    public void onDamageDealt(UUID attackerUuid, int damage) {
        // Zero or negative damage is dropped. Damage that leaves the session defeated ends the
        // raid at once, and endRaid moves itself to the server thread if needed.
        if (activeSession == null || damage <= 0) return;
        activeSession.applyDamage(attackerUuid, damage);
        BossBarManager.update(activeSession.getConfig().getDisplayName(), activeSession.getCurrentHp(), activeSession.getMaxHp());

        // Vérifier si le boss est vaincu
        if (activeSession.isDefeated()) {
            endRaid(true);
        }
    }

    // =========================================================================
    // Battle Tracking
    // =========================================================================

    /**
     * Enregistre une battle active associée à un joueur.
     */
    public void onBattleStarted(UUID battleId, UUID playerUuid) {
        // Battles started with no raid running are never tracked, so forceEndAllBattles will not
        // end them.
        if (activeSession == null) return;
        activeSession.registerBattle(battleId, playerUuid);
        // The battle's first Showdown line measures its drop from the boss's HP at this moment.
        activeSession.setShowdownLastHp(battleId, activeSession.getCurrentHp());
        class_3222 fighter = server != null ? server.method_3760().method_14602(playerUuid) : null;
        if (fighter != null) BossBarManager.addPlayer(fighter);
        SynolinMod.LOGGER.info("[PokéTopia] Battle enregistrée {} → joueur {}", battleId, playerUuid);
    }

    /**
     * Retire une battle terminée du suivi.
     */
    public void onBattleEnded(UUID battleId) {
        if (activeSession == null) return;
        activeSession.unregisterBattle(battleId);
        SynolinMod.LOGGER.info("[PokéTopia] Battle terminée : {}", battleId);
    }

    // =========================================================================
    // Tick
    // =========================================================================

    /**
     * Appelé chaque tick serveur.
     * Vérifie si le temps du raid est écoulé (auto-fin si timer > 0).
     * Sync périodique du leaderboard vers les clients (toutes les ~1s).
     *
     * @param server  le serveur Minecraft
     */
    public void onServerTick(MinecraftServer server) {
        // The server reference is refreshed even when no raid is active.
        this.server = server;
        if (activeSession == null) return;

        // Entité du boss retirée du monde : fin du raid comptée comme victoire
        if (bossEntity != null && bossEntity.method_31481()) {
            // Any removal of the boss entity counts as a victory, so rewards are distributed.
            endRaid(true);
            return;
        }

        // Vérifier le timer si duration_minutes > 0
        int durationMin = activeSession.getConfig().duration_minutes;
        if (durationMin > 0) {
            // The cast before multiplying keeps this in long. In int the product would overflow
            // past 35,791 minutes. For example, 30 min gives 1,800,000 ms.
            long durationMs = (long) durationMin * 60_000L;
            if (activeSession.getElapsedMs() >= durationMs) {
                if (!this.dungeonMode) {
                    ChatUtil.broadcast(server,
                            "§e[PokéTopia] §cTemps écoulé ! Le Raid Boss §b"
                            + activeSession.getConfig().getDisplayName()
                            + " §cs'enfuit...");
                }
                // Outside dungeon mode the timeout message has already been broadcast. endRaid(false)
                // then announces too, so outside dungeon mode players also see the forced-stop line.
                endRaid(false);
                return;
            }
        }

        // Sync leaderboard vers les joueurs sur le terrain (toutes les SYNC_INTERVAL_TICKS)
        leaderboardSyncTick++;
        // Ticks only count while a raid is active, so the first sync comes 20 ticks after start.
        if (leaderboardSyncTick >= SYNC_INTERVAL_TICKS) {
            leaderboardSyncTick = 0;
            tickLeaderboardSync();
        }
    }

    /**
     * Construit le {@link RaidLeaderboardPayload} et l'envoie à tous les joueurs
     * dans un rayon de {@link #PROXIMITY_RADIUS} blocs autour du boss.
     */
    private void tickLeaderboardSync() {
        if (activeSession == null || bossEntity == null || server == null) return;

        double bx = bossEntity.method_23317();
        double by = bossEntity.method_23318();
        double bz = bossEntity.method_23321();
        // Comparing squared distances avoids a square root. A 100-block radius gives 10,000.
        double radiusSq = PROXIMITY_RADIUS * PROXIMITY_RADIUS;

        // Construire le payload
        List<Map.Entry<UUID, Integer>> lb = activeSession.getLeaderboard();
        String bossName = activeSession.getConfig().getDisplayName();
        int bossHp = activeSession.getCurrentHp();
        int bossMaxHp = activeSession.getMaxHp();

        String t1Name = "", t2Name = "", t3Name = "";
        int t1Damage = 0, t2Damage = 0, t3Damage = 0;
        // With fewer than three entries, the remaining slots stay "" and 0.
        for (int i = 0; i < Math.min(3, lb.size()); i++) {
            var entry = lb.get(i);
            String name = resolvePlayerName(entry.getKey());
            int damage = entry.getValue();
            switch (i) {
                case 0 -> { t1Name = name; t1Damage = damage; }
                case 1 -> { t2Name = name; t2Damage = damage; }
                case 2 -> { t3Name = name; t3Damage = damage; }
            }
        }

        // Envoyer à chaque joueur dans le rayon
        for (class_3222 player : server.method_3760().method_14571()) {
            double dx = player.method_23317() - bx;
            double dy = player.method_23318() - by;
            double dz = player.method_23321() - bz;
            boolean inRange = (dx * dx + dy * dy + dz * dz) <= radiusSq;
            // A player in another world is excluded even if the coordinates alone fall within the
            // radius.
            if (!player.method_51469().equals(bossEntity.method_37908())) inRange = false;

            if (inRange) {
                BossBarManager.addPlayer(player);
                // Calculer le rang du joueur
                int playerRank = 0;
                int playerDamage  = 0;
                UUID pid = player.method_5667();
                for (int i = 0; i < lb.size(); i++) {
                    if (lb.get(i).getKey().equals(pid)) {
                        playerRank = i + 1;
                        playerDamage  = lb.get(i).getValue();
                        break;
                    }
                }

                RaidLeaderboardPayload payload = new RaidLeaderboardPayload(
                        t1Name, t1Damage, t2Name, t2Damage, t3Name, t3Damage,
                        playerRank, playerDamage, bossHp, bossMaxHp, bossName,
                        activeSession.getBossPokemonUuid()
                );
                SynolinNetworking.sendLeaderboard(player, payload);
            }
        }
    }

    /**
     * Résout un UUID joueur en pseudo affichable.
     * Essaie d'abord le serveur (joueur en ligne), puis le cache des profils du serveur.
     */
    private String resolvePlayerName(UUID uuid) {
        // "???" is returned whenever the name cannot be resolved, including when no server is
        // known yet.
        if (server == null) return "???";
        class_3222 player = server.method_3760().method_14602(uuid);
        if (player != null) return player.method_5477().getString();
        class_3312 userCache = server.method_3793();
        if (userCache != null) {
            Optional<GameProfile> gp = userCache.method_14512(uuid);
            if (gp.isPresent()) return gp.get().getName();
        }
        return "???";
    }

    /**
     * Envoie un paquet Raid Leaderboard de test au joueur spécifié,
     * sans raid actif.
     */
    public void sendTestPayload(class_3222 player) {
        // Fixed sample values sent to one player only. No session state is read or changed.
        UUID fakeNullUuid = new UUID(0L, 0L);
        RaidLeaderboardPayload testPayload = new RaidLeaderboardPayload(
            "AlphaPlayer", 210_000,
            "BetaPlayer",  180_000,
            "GammaPlayer", 120_000,
            23, 12_500,
            350_000, 500_000,
            "Palkia",
            fakeNullUuid
        );
        SynolinNetworking.sendLeaderboard(player, testPayload);
    }

    /**
     * Termine TOUTES les battles actives de la session courante.
     *
     * <p>Doit être appelé sur le thread serveur.</p>
     */
    private void forceEndAllBattles() {
        if (activeSession == null) return;
        for (UUID battleId : activeSession.getActiveBattleIds()) {
            PokemonBattle battle = BattleRegistry.getBattle(battleId);
            // Unknown battle ids are skipped. A failure ending one battle is logged and the others
            // still get ended.
            if (battle == null) continue;
            try {
                battle.end();
            } catch (Exception e) {
                SynolinMod.LOGGER.warn("[PokéTopia] Failed to end battle {}: {}", battleId, e.getMessage());
            }
        }
    }

    // =========================================================================
    // End
    // =========================================================================

    /**
     * Termine le raid.
     * Distribue les récompenses si victoire, puis nettoie l'état.
     *
     * <p>Si appelé hors du thread serveur, l'exécution y est reprogrammée.</p>
     *
     * @param defeated {@code true} si le boss a été vaincu (victoire),
     *                 {@code false} sinon (timer expiré ou arrêt forcé)
     */
    public void endRaid(boolean defeated) {
        endRaid(defeated, true);
    }

    /**
     * Ferme le Raid : termine les battles, retire l'entité du boss,
     * envoie les messages de résultat, nettoie l'état.
     *
     * @param defeated {@code true} si victoire
     * @param announce {@code false} pour les appels "silencieux"
     *                 — aucun message broadcast en cas d'échec.
     */
    public void endRaid(boolean defeated, boolean announce) {
        // Both guards run before any rescheduling, and raidEnding is only set on the server
        // thread.
        if (activeSession == null) return;
        if (raidEnding) return;

        // Calls from other threads are queued onto the server thread. If two are queued, the
        // second stops at the activeSession null check once the first has run.
        if (server != null && !server.method_18854()) {
            server.execute(() -> endRaid(defeated, announce));
            return;
        }

        // Blocks re-entrant calls made while this one runs. It is cleared again at the end of the
        // method.
        raidEnding = true;

        // 1. Terminer proprement tous les combats en cours.
        try { forceEndAllBattles(); } catch (Exception e) { SynolinMod.LOGGER.warn("[PokéTopia] forceEndAllBattles failed", e); }

        final RaidSession session = activeSession;
        final var config = session.getConfig();

        // 3) Nettoyer la session AVANT de diffuser les récompenses
        final PokemonEntity entityRef = bossEntity;
        // Clearing before discard and rewards means ticks or damage arriving meanwhile see no
        // active raid and cannot trigger a second end.
        activeSession = null;
        bossEntity    = null;
        leaderboardSyncTick = 0;
        BossBarManager.remove();
        // Skipped when the entity is already removed, which is the case that ended the raid in
        // onServerTick.
        if (entityRef != null && !entityRef.method_31481()) {
            try { entityRef.method_31472(); } catch (Exception e) { SynolinMod.LOGGER.warn("[PokéTopia] discard() failed", e); }
        }

        // 4) Récompenses calculées depuis la session (snapshot fait au-dessus)
        var leaderboard = session.getLeaderboard();

        // Dungeon mode takes precedence over victory: no chat, no rewards and no victory payloads.
        if (this.dungeonMode) {
            SynolinMod.LOGGER.info("[PokéTopia] Raid donjon {} terminé (victoire={}) — silencieux.",
                    config.species, defeated);
        } else if (defeated) {
            ChatUtil.broadcastRaidResults(server, config.getDisplayName(), leaderboard);
            var rewardedPlayers = RewardDistributor.distribute(server, leaderboard, config.loot);
            sendVictoryPayloads(config.getDisplayName(), leaderboard, rewardedPlayers);
        } else if (announce) {
            ChatUtil.broadcast(server,
                    "§c[PokéTopia] §eRaid arrêté de force. Aucune récompense.");
        }

        // Reset dungeon flag
        this.dungeonMode = false;
        raidEnding = false;

        SynolinMod.LOGGER.info("[PokéTopia] Raid {} terminé (victoire={})",
                config.species, defeated);
    }

    /**
     * Construit et envoie un {@link RaidVictoryPayload} à chaque joueur en ligne.
     * Les données TOP 3 sont identiques pour tout le monde ; seuls le rang, les
     * dégâts et les récompenses du joueur local diffèrent.
     *
     * @param bossName       nom d'affichage du boss
     * @param leaderboard    leaderboard complet (trié par dégâts décroissants)
     * @param rewardedPlayers map UUID joueur → items reçus ("" si absent)
     */
    private void sendVictoryPayloads(
            String bossName,
            java.util.List<java.util.Map.Entry<UUID, Integer>> leaderboard,
            java.util.Map<UUID, java.util.List<String>> rewardedPlayers) {

        // Sent to every online player, not only those near the boss. Non-participants get rank 0,
        // 0 damage and "" rewards.
        if (server == null) return;

        // Pré-calculer les données TOP 3 (communes à tous les joueurs)
        String t1Name = "", t1Rewards = "", t2Name = "", t2Rewards = "", t3Name = "", t3Rewards = "";
        int t1Damage = 0, t2Damage = 0, t3Damage = 0;

        for (int i = 0; i < Math.min(3, leaderboard.size()); i++) {
            var entry  = leaderboard.get(i);
            String name = resolvePlayerName(entry.getKey());
            int damage = entry.getValue();
            java.util.List<String> items = rewardedPlayers.get(entry.getKey());
            // Items are joined with ", ". For example, ["4x Rare Candy", "2x Ultra Ball"] becomes
            // "4x Rare Candy, 2x Ultra Ball". A top player with no map entry gets "".
            String rewards = items != null ? String.join(", ", items) : "";
            switch (i) {
                case 0 -> { t1Name = name; t1Damage = damage; t1Rewards = rewards; }
                case 1 -> { t2Name = name; t2Damage = damage; t2Rewards = rewards; }
                case 2 -> { t3Name = name; t3Damage = damage; t3Rewards = rewards; }
            }
        }

        // Envoyer le payload à chaque joueur
        for (class_3222 player : server.method_3760().method_14571()) {
            // Trouver le rang du joueur dans le leaderboard
            int playerRank = 0;
            int playerDamage  = 0;
            // A linear scan per player, so the cost grows with online players times leaderboard
            // size.
            for (int i = 0; i < leaderboard.size(); i++) {
                if (leaderboard.get(i).getKey().equals(player.method_5667())) {
                    playerRank = i + 1;
                    playerDamage  = leaderboard.get(i).getValue();
                    break;
                }
            }

            // Items du joueur local
            java.util.List<String> playerItems = rewardedPlayers.get(player.method_5667());
            String playerRewards = playerItems != null ? String.join(", ", playerItems) : "";

            RaidVictoryPayload payload = new RaidVictoryPayload(
                    bossName,
                    t1Name, t1Damage, t1Rewards,
                    t2Name, t2Damage, t2Rewards,
                    t3Name, t3Damage, t3Rewards,
                    playerRank, playerDamage, playerRewards
            );

            SynolinNetworking.sendVictory(player, payload);
        }
    }
}
