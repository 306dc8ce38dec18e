package com.synolin.dungeon;

import com.synolin.dungeon.config.DungeonRunConfig;
import com.synolin.dungeon.gen.DungeonBuilder;
import com.synolin.dungeon.gen.DungeonPlan;
import com.synolin.dungeon.gen.DungeonPlanner;
import com.synolin.dungeon.gen.Rarity;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.dungeon.instance.DungeonInstanceManager;
import com.synolin.dungeon.instance.DungeonSlot;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Point d'entrée UNIQUE de lancement d'une run de donjon procédural.
 *
 * Orchestre la chaîne complète :
 * allocateSlot → DungeonPlanner.plan → bindPlayer (chaque joueur) → DungeonBuilder.start.
 *
 * Comportements :
 *  - les joueurs ne sont jamais téléportés avant la FIN du build ;
 *  - en cas d'échec synchrone du planner, le slot est libéré — aucune
 *    instance ni binding ne fuit ;
 *  - l'état de l'instance passe à READY à la fin du build.
 */
public final class DungeonLauncher {
    private DungeonLauncher() {}

    /** Échec de lancement. */
    public static final class LaunchException extends RuntimeException {
        public LaunchException(String message) { super(message); }
    }

    /**
     * Alloue un slot, planifie le donjon, lie les joueurs puis lance le build ; les joueurs
     * sont téléportés au spawn une fois le build terminé.
     */
    public static DungeonInstance launch(
        MinecraftServer server,
        Rarity rarity,
        List<class_3222> players,
        DungeonRunConfig runConfig,
        int timeLimitSeconds,
        String dungeonSlug
    ) {
        class_3218 dungeon = DungeonDimensions.world(server);
        // This check runs before any slot is allocated, so a failure here has nothing to release.
        if (dungeon == null) {
            throw new LaunchException("Dimension de donjon introuvable.");
        }

        DungeonInstanceManager mgr = DungeonModule.instances();
        DungeonSlot slot = mgr.allocateSlot();

        DungeonPlan plan;
        try {
            // The nanoTime seed gives each launch a different layout.
            plan = DungeonPlanner.plan(slot, rarity, dungeonSlug, System.nanoTime());
        } catch (RuntimeException e) {
            // The slot is released before rethrowing, so a failed plan does not keep it reserved.
            mgr.freeSlot(slot);
            throw e;
        }

        DungeonInstance instance = new DungeonInstance(slot, plan);
        instance.setRunConfig(runConfig);
        instance.setTimeLimitSeconds(timeLimitSeconds);
        mgr.register(instance);
        for (class_3222 player : players) {
            // The return point is recorded only for players outside the dungeon dimension, so a
            // player already inside keeps their earlier point.
            mgr.bindPlayer(player.method_5667(), instance);
            // Mémorise le retour — les joueurs ne bougent qu'une fois le build terminé.
            if (!player.method_51469().method_27983().equals(DungeonDimensions.DUNGEON)) {
                DungeonReturnManager.remember(player);
            }
        }

        class_2338 spawn = plan.spawnPos();
        // Only UUIDs are captured. Players are looked up again when the build completes, and those
        // no longer online are skipped.
        List<UUID> ids = players.stream().map(class_1297::method_5667).toList();
        Runnable onComplete = () -> {
            instance.setState(DungeonInstance.State.READY);
            for (UUID id : ids) {
                class_3222 p = server.method_3760().method_14602(id);
                if (p != null) {
                    // Adding 0.5 centres the player on the spawn block. Each player keeps their
                    // current facing.
                    p.method_14251(dungeon, spawn.method_10263() + 0.5, spawn.method_10264(),
                        spawn.method_10260() + 0.5, p.method_36454(), p.method_36455());
                }
            }
        };

        // The instance becomes READY only through onComplete, never before it runs.
        DungeonBuilder.start(dungeon, plan, players, instance, onComplete);

        return instance;
    }
}
