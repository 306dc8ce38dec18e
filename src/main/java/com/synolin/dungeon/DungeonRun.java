package com.synolin.dungeon;

import com.synolin.SynolinMod;
import com.synolin.dungeon.gen.DungeonBuilder;
import com.synolin.dungeon.hud.DungeonHud;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.dungeon.mob.DungeonMobSpawner;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Fermeture d'une instance de donjon. */
public final class DungeonRun {

    private DungeonRun() {}

    /** Ferme un donjon : renvoie les joueurs, vide la dimension puis libère le slot. */
    public static void close(MinecraftServer server, DungeonInstance instance) {
        // The players below are returned even when this is null. Mob removal, boss removal and the
        // slot release only run when the dungeon world exists.
        class_3218 dungeon = DungeonDimensions.world(server);
        instance.clearBossBar();
        SynolinMod.LOGGER.info("[PokéTopia] Donjon close (slot #{}) : {} joueur(s) à renvoyer.",
                instance.slot().index(), DungeonModule.instances().playersIn(instance).size());

        // Loops over a copy, so the loop is unaffected if sending a player back changes the
        // instance's player list.
        for (UUID id : new ArrayList<>(DungeonModule.instances().playersIn(instance))) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) continue;
            DungeonHud.hide(p);
            DungeonReturnManager.sendBack(p);     // retour sur le monde normal
            DungeonModule.lobby().markWaitingFor(p);
        }

        if (dungeon != null) {
            // Retire les mobs du donjon
            DungeonMobSpawner.despawn(dungeon, instance);
            if (instance.usesRaid()) {
                // Boss en mode raid : fin du raid sans victoire
                if (SynolinMod.RAID_MANAGER.hasActiveRaid()) {
                    // Ends the raid only if one is still active.
                    SynolinMod.RAID_MANAGER.endRaid(false, false);
                }
            } else if (instance.bossMobId() != null) {
                class_1297 boss = dungeon.method_14190(instance.bossMobId());
                if (boss != null) boss.method_31472();
            }
            // Démolit la structure du donjon puis remet le slot à disposition
            // une fois la destruction terminée.
            instance.setState(DungeonInstance.State.CLEARING);
            DungeonBuilder.clear(dungeon, instance.moduleBoxes(),
                    () -> DungeonModule.instances().release(instance));
        }
    }
}
