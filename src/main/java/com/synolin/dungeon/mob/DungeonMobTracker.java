package com.synolin.dungeon.mob;

import com.synolin.SynolinMod;
import com.synolin.dungeon.DungeonDimensions;
import com.synolin.dungeon.DungeonModule;
import com.synolin.dungeon.DungeonRun;
import com.synolin.dungeon.boss.DungeonBoss;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.dungeon.objective.DungeonObjectives;
import com.synolin.util.ChatUtil;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Tick (1 s) gérant le cycle de vie des instances actives :
 * <ul>
 *   <li>recompte les ennemis vivants et signale la progression aux objectifs,</li>
 *   <li>déclenche le boss quand un joueur entre dans l'arène,</li>
 *   <li>détecte la mort du boss → ouvre la sortie retour + récompenses,</li>
 *   <li>limite de temps : à l'expiration, donjon fermé,</li>
 *   <li>ferme l'instance si elle est vide depuis {@value #EMPTY_CLOSE_SECONDS}s
 *       (sécurité anti-orphelin).</li>
 * </ul>
 */
public final class DungeonMobTracker {

    /** Rayon de détection pour déclencher le boss ou utiliser une sortie. */
    private static final double TRIGGER_RADIUS = 2.2;
    /**
     * This counter is shared by every instance. The work below runs once every 20 server ticks.
     */
    private static int tick = 0;

    private DungeonMobTracker() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++tick % 20 != 0) return;
            class_3218 dungeon = DungeonDimensions.world(server);
            if (dungeon == null) return;
            for (DungeonInstance instance : DungeonModule.instances().allInstances()) {
                tickInstance(server, dungeon, instance);
            }
        });
    }

    private static void tickInstance(MinecraftServer server, class_3218 dungeon, DungeonInstance instance) {
        // Instances that are being cleared get no timer, boss or closing logic at all.
        if (instance.state() == DungeonInstance.State.CLEARING) return;

        List<UUID> bound = DungeonModule.instances().playersIn(instance);
        boolean anyOnline = false;
        // A player only needs to be online to count, even if they are outside the dungeon
        // dimension.
        for (UUID id : bound) {
            if (server.method_3760().method_14602(id) != null) { anyOnline = true; break; }
        }
        // This is called before the checks below so the age and empty time include this second.
        instance.tickSecond(anyOnline);

        // Limite de temps écoulée → fermeture.
        if (instance.timeLimitSeconds() > 0 && instance.ageSeconds() >= instance.timeLimitSeconds()) {
            for (UUID id : bound) {
                class_3222 p = server.method_3760().method_14602(id);
                if (p != null) ChatUtil.sendMessage(p, "§c[Donjon] ⏰ Temps écoulé — le donjon se ferme.");
            }
            DungeonRun.close(server, instance);
            return;
        }

        if (instance.emptySeconds() >= EMPTY_CLOSE_SECONDS) {
            DungeonRun.close(server, instance);
            return;
        }

        boolean changed = false;
        // A mob that cannot be found, whether unloaded or removed, counts as defeated just like a
        // dead one.
        for (UUID id : instance.aliveMobs()) {
            class_1297 e = dungeon.method_14190(id);
            if (e != null && e.method_5805()) continue;
            if (instance.defeatMob(id)) changed = true;
        }
        if (changed) {
            // Objectives are notified at most once per second, and only when a mob was actually
            // removed.
            DungeonObjectives.onProgress(server, instance);
        }

        // ── Déclenchement du boss quand un joueur entre dans l'arène ──
        if (instance.bossUnlockedNotified() && !instance.bossStarted()
                && anyPlayerNear(server, instance, instance.bossExits())) {
            DungeonBoss.start(server, instance);
            // Returning here leaves the defeat check for the next second, once the boss exists.
            return;
        }

        // ── Détection de la mort du boss → sortie retour + récompenses ──
        if (instance.bossStarted() && !instance.bossDefeated()) {
            boolean defeated;
            if (instance.usesRaid()) {
                // Raid : terminé quand plus aucun raid actif en cours.
                defeated = !SynolinMod.RAID_MANAGER.hasActiveRaid();
            } else {
                java.util.UUID bid = instance.bossMobId();
                class_1297 boss = bid == null ? null : dungeon.method_14190(bid);
                if (boss instanceof class_1309 alive && alive.method_5805()) {
                    instance.markBossSeenAlive();
                }
                // The boss must have been seen alive once. Otherwise a boss not yet loaded would
                // read as dead right after the start.
                defeated = bid != null && instance.bossSeenAlive()
                        && (boss == null || !boss.method_5805());
                // Barre de vie en direct (proportion restante).
                if (!defeated && boss instanceof class_1309 living
                        && instance.bossBar() != null) {
                    // Remaining health ratio, for example 150 out of 200 gives 0.75. A zero
                    // denominator gives 0, and the result is clamped to the range 0 to 1.
                    float pct = living.method_6063() > 0
                            ? living.method_6032() / living.method_6063() : 0f;
                    instance.bossBar().method_5408(Math.max(0f, Math.min(1f, pct)));
                }
            }
            if (defeated) {
                // The instance is marked defeated first, so the exit and rewards happen exactly
                // once.
                instance.markBossDefeated();
                instance.clearBossBar();
                DungeonBoss.openEndExit(dungeon, instance);
                DungeonBoss.awardCompletion(server, instance);
            }
        }

        // Fermeture propre quand le joueur utilise la sortie de retour.
        if (instance.bossDefeated() && anyPlayerNear(server, instance, instance.endExits())) {
            DungeonRun.close(server, instance);
        }
    }

    /** true si un joueur de l'instance est à moins de TRIGGER_RADIUS de l'un des blocs-cibles. */
    private static boolean anyPlayerNear(MinecraftServer server, DungeonInstance instance, List<class_2338> targets) {
        // With no target blocks, nothing can trigger.
        if (targets.isEmpty()) return false;
        double triggerRadiusSq = TRIGGER_RADIUS * TRIGGER_RADIUS;
        for (UUID id : DungeonModule.instances().playersIn(instance)) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) continue;
            // Only players inside the dungeon dimension count, since the same coordinates in
            // another world must not trigger.
            if (!p.method_51469().method_27983().equals(DungeonDimensions.DUNGEON)) continue;
            for (class_2338 t : targets) {
                // The squared distance to the block centre is compared against 2.2 × 2.2 = 4.84.
                if (p.method_5649(t.method_10263() + 0.5, t.method_10264() + 0.5, t.method_10260() + 0.5) <= triggerRadiusSq) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Délai sans joueur avant fermeture (anti-instance orpheline). */
    private static final int EMPTY_CLOSE_SECONDS = 60;
}
