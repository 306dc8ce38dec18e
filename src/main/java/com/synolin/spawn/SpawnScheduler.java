package com.synolin.spawn;

import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;
import com.synolin.config.ConfigLoader;
import com.synolin.util.ChatUtil;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Tâche planificatrice appelée chaque tick.
 *
 * Logique :
 *  1. Parcourt tous les BossConfig chargés
 *  2. Pour chaque boss, vérifie si son heure de spawn est dans :
 *       → 10min  : message d'avertissement
 *       →  5min  : message d'avertissement
 *       →  1min  : message d'avertissement
 *       → 30sec  : avertissement final
 *       → 10sec  : compte à rebours
 *       →  5... à 1 : compte à rebours
 *       →  0     : spawn du boss !
 *  3. Si plusieurs boss ont le même spawn time → choix aléatoire
 *  4. Evite les déclenchements multiples avec un tracker "déjà envoyé"
 */
public class SpawnScheduler {

    private static final DateTimeFormatter HH_MM    = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter HH_MM_SS  = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** Clé = "timeKey:phase" → ne redéclenche pas la même étape deux fois */
    private static final Set<String> sentWarnings = new HashSet<>();
    private static final Random RANDOM = new Random();

    /** Boss dont le spawn approche */
    private static BossConfig pendingBoss = null;

    /** Compteur de ticks (pour réduire la fréquence à 1/seconde) */
    private static int tickCounter = 0;

    /** Seconde du jour du dernier contrôle (-1 avant le premier contrôle) */
    private static long lastCheckSecond = -1;

    /**
     * Call this once only. Each call adds another END_SERVER_TICK listener, and each listener runs
     * onTick again.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(SpawnScheduler::onTick);
    }

    public static BossConfig getPendingBoss() { return pendingBoss; }

    // ── Tick principal ────────────────────────────────────────────────────────

    private static void onTick(MinecraftServer server) {
        // Tick du raid — appelé chaque tick
        SynolinMod.RAID_MANAGER.onServerTick(server);

        // Scheduler boss — réduit à 1x/seconde (20 ticks)
        if (++tickCounter < 20) return;
        // The raid manager above is ticked on every tick. Everything below runs on every 20th tick
        // only, which is once per second at the normal 20 ticks per second.
        tickCounter = 0;

        // Pas de nouveau boss si un raid est en cours
        if (SynolinMod.RAID_MANAGER.hasActiveRaid()) {
            // This keeps getPendingBoss() returning null for as long as a raid is active.
            pendingBoss = null;
            lastCheckSecond = LocalTime.now().toSecondOfDay();
            return;
        }

        LocalTime now = LocalTime.now();
        long nowSec = now.toSecondOfDay();
        // Spawns whose second lies in (prevSec, nowSec] are due, so a skipped or repeated second
        // neither loses nor repeats a spawn.
        long prevSec = lastCheckSecond < 0 ? nowSec - 1 : (lastCheckSecond > nowSec ? -1 : lastCheckSecond);
        lastCheckSecond = nowSec;
        // If no boss is in the window, this stays Long.MAX_VALUE and pass 2 is skipped.
        long closestSeconds = Long.MAX_VALUE;
        List<BossConfig> candidatesForSpawn = new ArrayList<>();

        // ── Passe 1 : trouver le prochain spawn le plus proche ────────────────
        for (BossConfig boss : ConfigLoader.getAll()) {
            if (boss.spawn == null || boss.spawn.time == null) continue;

            LocalTime spawnTime = parseTime(boss.spawn.time);
            if (spawnTime == null) continue;

            // There is no wrap past midnight. A spawn at 00:05 (300) seen at 23:58 (86280) gives
            // -85980, so it is out of the window until after midnight.
            long secondsUntil = secondsUntil(now, spawnTime);
            boolean reached = secondsUntil <= 0 && spawnTime.toSecondOfDay() > prevSec
                    && !sentWarnings.contains(boss.species + ":spawn");

            // Garder uniquement les spawns dans les 11 prochaines minutes (max 10min warn + marge)
            if (secondsUntil > 660 || (secondsUntil < 0 && !reached)) {
                // Nettoyer les warnings obsolètes pour ce boss
                clearWarnings(boss.species, spawnTime);
                if (secondsUntil < 0) pendingBoss = null;
                continue;
            }

            if (secondsUntil < closestSeconds) {
                closestSeconds = secondsUntil;
            }

            // Candidat pour spawn immédiat (seconde du spawn atteinte)
            if (reached) {
                // Only a spawn whose second was reached since the previous check, and not yet
                // marked as spawned, gets here.
                candidatesForSpawn.add(boss);
            }
        }

        // ── Passe 2 : envoyer les avertissements ─────────────────────────────
        if (closestSeconds <= 660 && closestSeconds > 0) {
            // Le premier boss à l'échéance la plus proche devient le boss en attente
            for (BossConfig boss : ConfigLoader.getAll()) {
                if (boss.spawn == null || boss.spawn.time == null) continue;
                LocalTime t = parseTime(boss.spawn.time);
                // On a tie, the first boss in config order becomes pending. The spawn pick below
                // is random instead.
                if (t != null && secondsUntil(now, t) == closestSeconds) {
                    pendingBoss = boss;
                    break;
                }
            }

            // The spawn's second of the day: a spawn at 14:00 gives "time_50400". Together with the
            // phase, this forms the dedup key that sendWarning uses, so each warning of a spawn is
            // sent once.
            String timeKey = "time_" + (now.toSecondOfDay() + closestSeconds);

            // 10 minutes
            if (closestSeconds <= 600 && closestSeconds > 595) {
                sendWarning(server, timeKey, "10min",
                    "§6[PokéTopia] §eUn Raid Boss apparaîtra dans §c10 minutes§e ! Tapez §a/synolin tp §epour vous téléporter.");
            }
            // 5 minutes
            if (closestSeconds <= 300 && closestSeconds > 295) {
                sendWarning(server, timeKey, "5min",
                    "§6[PokéTopia] §eUn Raid Boss apparaîtra dans §c5 minutes§e ! Tapez §a/synolin tp §epour vous téléporter.");
            }
            // 1 minute
            if (closestSeconds <= 60 && closestSeconds > 55) {
                sendWarning(server, timeKey, "1min",
                    "§6[PokéTopia] §eUn Raid Boss apparaîtra dans §c1 minute§e ! Tapez §a/synolin tp §epour vous téléporter.");
            }
            // 30 secondes
            if (closestSeconds <= 30 && closestSeconds > 25) {
                sendWarning(server, timeKey, "30sec",
                    "§6[PokéTopia] §eUn Raid Boss apparaîtra dans §c30 secondes§e !");
            }
            // 10 secondes
            if (closestSeconds <= 10 && closestSeconds > 5) {
                sendWarning(server, timeKey, "10sec",
                    "§6[PokéTopia] §eUn Raid Boss apparaîtra dans §c10 secondes§e !");
            }
            // Compte à rebours 5-4-3-2-1
            for (int i = 5; i >= 1; i--) {
                // Seconds are whole numbers, so this matches only closestSeconds == i. That gives
                // one countdown line per second, from 5 down to 1.
                if (closestSeconds <= i && closestSeconds > i - 1) {
                    final int n = i;
                    sendWarning(server, timeKey, "countdown_" + n,
                        "§6[PokéTopia] §c" + n + "...");
                }
            }
        }

        // ── Passe 3 : spawn si temps = 0 ─────────────────────────────────────
        if (!candidatesForSpawn.isEmpty()) {
            // When several bosses reach 0 in the same check, one is picked uniformly at random.
            BossConfig chosen = candidatesForSpawn.get(RANDOM.nextInt(candidatesForSpawn.size()));

            // Marquer les candidats comme spawnés
            for (BossConfig b : candidatesForSpawn) {
                // These ":spawn" keys are removed by clearWarnings once the species leaves the
                // window.
                sentWarnings.add(b.species + ":spawn");
            }
            pendingBoss = null;

            SynolinMod.LOGGER.info("[PokéTopia] Spawn automatique de {} (choisi parmi {} candidats)",
                chosen.species, candidatesForSpawn.size());

            // The boss spawns at the chosen boss's own configured coordinates.
            BossSpawner.spawnBoss(server, chosen, chosen.spawn.x, chosen.spawn.y, chosen.spawn.z);
        }
    }

    // ── Utilitaires ───────────────────────────────────────────────────────────

    private static void sendWarning(MinecraftServer server, String timeKey, String phase, String message) {
        // The key is recorded before the empty-message test, so an empty message still blocks
        // later sends under the same key.
        String fullKey = timeKey + ":" + phase;
        if (sentWarnings.contains(fullKey)) return;
        sentWarnings.add(fullKey);
        if (!message.isEmpty()) ChatUtil.broadcast(server, message);
    }

    private static void clearWarnings(String species, LocalTime spawnTime) {
        // Removes the species-prefixed keys and the "time_" keys of this boss's spawn time only.
        sentWarnings.removeIf(k -> k.startsWith(species + ":")
                || k.startsWith("time_" + spawnTime.toSecondOfDay() + ":"));
    }

    /** Secondes jusqu'à targetTime depuis now (peut être négatif si déjà passé). */
    private static long secondsUntil(LocalTime now, LocalTime target) {
        // toSecondOfDay ranges from 0 to 86399, so the difference lies between -86399 and 86399.
        long nowSec    = now.toSecondOfDay();
        long targetSec = target.toSecondOfDay();
        return targetSec - nowSec;
    }

    private static LocalTime parseTime(String timeStr) {
        try {
            // Config times must be "HH:mm". "14:30" becomes 14:30:00, while "14:30:15" fails, logs
            // a warning and returns null, so that boss is skipped. The warning is logged again on
            // each check.
            return LocalTime.parse(timeStr + ":00", HH_MM_SS);
        } catch (Exception e) {
            SynolinMod.LOGGER.warn("[PokéTopia] Format de temps invalide : {}", timeStr);
            return null;
        }
    }
}
