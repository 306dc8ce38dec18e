/*
 * Spreads dungeon construction and teardown over server ticks. start queues a build job holding
 * the plan's connected modules followed by the boss module, and clear queues a list of boxes to
 * empty. The single END_SERVER_TICK listener installed by register advances every job by one step
 * per tick. Each build step pastes one module, feeds its chests, spawn points and exits into the
 * instance and updates the progress bar. Nothing moves until register has been called.
 */
package com.synolin.dungeon.gen;

import com.synolin.SynolinMod;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.dungeon.mob.DungeonMobSpawner;
import com.synolin.dungeon.objective.DungeonObjectives;
import com.synolin.dungeon.room.RoomPaster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Construction tick-paced d'un donjon. Place un module par tick derrière une BossBar de progression,
 * enregistre coffres, points de spawn et sorties dans l'instance, puis lance mobs et objectifs.
 * Callback {@code onComplete} une fois le dernier module posé.
 */
public final class DungeonBuilder {
    private DungeonBuilder() {}

    /**
     * Copy-on-write lists let the tick loops remove a finished job while iterating, because each
     * loop walks the snapshot taken when it started.
     */
    private static final CopyOnWriteArrayList<Job> JOBS = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ClearJob> CLEARS = new CopyOnWriteArrayList<>();
    /**
     * Keeps the tick listener from being added twice, which would advance every job two steps per
     * tick.
     */
    private static boolean registered = false;

    private static final class Job {
        final net.minecraft.class_3218 world;
        final java.util.Deque<PlacedModule> queue;
        /**
         * Captured once so progress can be computed while the queue shrinks.
         */
        final int total;
        int done;
        final net.minecraft.class_3213 bar;
        final Runnable onComplete;
        final DungeonInstance instance;

        Job(net.minecraft.class_3218 world, List<PlacedModule> modules, List<net.minecraft.class_3222> players,
                DungeonInstance instance, Runnable onComplete) {
            this.world = world;
            this.queue = new java.util.ArrayDeque<>(modules);
            this.total = modules.size();
            this.instance = instance;
            this.onComplete = onComplete;
            // The bar starts at zero progress and only the players passed in are added to it.
            this.bar = new net.minecraft.class_3213(net.minecraft.class_2561.method_43470("§bGénération du donjon…"),
                    net.minecraft.class_1259.class_1260.field_5780, net.minecraft.class_1259.class_1261.field_5795);
            this.bar.method_5408(0f);
            for (net.minecraft.class_3222 p : players)
                bar.method_14088(p);
        }
    }

    /** Travail de nettoyage progressif d'une liste de boîtes. */
    private static final class ClearJob {
        final net.minecraft.class_3218 world;
        final java.util.Deque<net.minecraft.class_3341> boxes;
        final Runnable onComplete;

        ClearJob(net.minecraft.class_3218 world, List<net.minecraft.class_3341> boxes, Runnable onComplete) {
            this.world = world;
            this.boxes = new java.util.ArrayDeque<>(boxes);
            this.onComplete = onComplete;
        }
    }

    public static void register() {
        if (registered)
            return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
    }

    public static void start(net.minecraft.class_3218 world, DungeonPlan plan, List<net.minecraft.class_3222> players,
            DungeonInstance instance, Runnable onComplete) {
        // A job added during a tick is picked up on the next one, since the running loop iterates
        // an earlier snapshot.
        JOBS.add(new Job(world, plan.allModules(), players, instance, onComplete));
    }

    /**
     * Nettoie progressivement (tick-paced, même discipline que la construction) une liste de
     * boîtes : une boîte est remplacée par de l'air à chaque tick. Appelle {@code onComplete} une fois
     * tout effacé. Traité dans {@link #tick()} aux côtés des constructions.
     */
    public static void clear(net.minecraft.class_3218 world, List<net.minecraft.class_3341> boxes, Runnable onComplete) {
        CLEARS.add(new ClearJob(world, boxes, onComplete));
    }

    private static void tick() {
        tickBuilds();
        tickClears();
    }

    /** Efface une boîte de chaque nettoyage en cours ; termine + callback quand vide. */
    private static void tickClears() {
        for (ClearJob job : CLEARS) {
            // An emptied job is removed and its callback run on the tick after its last box is
            // cleared, so an empty box list completes on the first tick.
            if (job.boxes.isEmpty()) {
                CLEARS.remove(job);
                // Callback errors are logged so that one failing job does not stop the rest of
                // this loop.
                try {
                    if (job.onComplete != null)
                        job.onComplete.run();
                } catch (Exception e) {
                    SynolinMod.LOGGER.error("[PokéTopia] Erreur post-nettoyage donjon", e);
                }
                continue;
            }
            net.minecraft.class_3341 box = job.boxes.poll();
            // Every position in the box is set to air within this single tick, so the cost of a
            // tick grows with the size of the box.
            for (net.minecraft.class_2338 p : net.minecraft.class_2338.method_10094(box.method_35415(),
                    box.method_35416(), box.method_35417(), box.method_35418(), box.method_35419(),
                    box.method_35420()))
                job.world.method_8652(p, net.minecraft.class_2246.field_10124.method_9564(), 2);
        }
    }

    /** Pose un module de chaque construction en cours. */
    private static void tickBuilds() {
        for (Job job : JOBS) {
            // Completion runs on the tick after the last paste, one tick before mobs and
            // objectives are set up.
            if (job.queue.isEmpty()) {
                finish(job);
                continue;
            }
            PlacedModule m = job.queue.poll();
            // A failed paste is logged and still counted as done, so the bar still reaches 100%
            // and the job still finishes.
            try {
                RoomPaster.PasteResult r = RoomPaster.paste(job.world, m.placement(), m.connected());
                if (job.instance != null) {
                    job.instance.addChests(r.chests());
                    job.instance.addPokemonSpawns(r.pokemonSpawns());
                    job.instance.addBossExits(r.bossExits());
                    job.instance.addEndExits(r.endExits());
                }
            } catch (Exception e) {
                SynolinMod.LOGGER.error("[PokéTopia] Échec du placement d'un module de donjon", e);
            }
            // With 12 modules, after the third paste the bar is at 0.25 and the title shows 3 *
            // 100 / 12 = 25%. Integer division truncates, so 1 of 3 shows 33%. total is at least 1
            // here, because a job with no modules finishes before any paste.
            job.done++;
            job.bar.method_5408(Math.min(1f, (float) job.done / job.total));
            job.bar.method_5413(net.minecraft.class_2561
                    .method_43470("§bGénération du donjon… §f" + (job.done * 100 / job.total) + "%"));
        }
    }

    private static void finish(Job job) {
        // Both bar calls run before removal and before the callback, so they take effect even if
        // the callback throws.
        job.bar.method_14091(false);
        job.bar.method_14094();
        JOBS.remove(job);
        // Mobs and objectives rely on the chests, spawns and exits gathered while pasting, so they
        // are set up only after every module is placed. A null instance skips them and only the
        // callback runs.
        if (job.instance != null) {
            DungeonMobSpawner.spawnAll(job.world, job.instance);
            DungeonObjectives.build(job.instance);
            DungeonObjectives.refresh(job.world.method_8503(), job.instance);
        }
        try {
            if (job.onComplete != null)
                job.onComplete.run();
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Erreur post-génération du donjon", e);
        }
    }
}
