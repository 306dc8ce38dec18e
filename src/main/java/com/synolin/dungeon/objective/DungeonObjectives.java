package com.synolin.dungeon.objective;

import com.synolin.dungeon.DungeonDimensions;
import com.synolin.dungeon.DungeonModule;
import com.synolin.dungeon.boss.DungeonBoss;
import com.synolin.dungeon.hud.DungeonHud;
import com.synolin.dungeon.hud.HudObjective;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Construit et fait progresser les objectifs d'une instance de donjon, et ouvre
 * la sortie vers le boss une fois TOUS les objectifs remplis.
 */
public final class DungeonObjectives {

    private DungeonObjectives() {}

    /** Construit la liste des objectifs depuis l'état de l'instance. */
    public static void build(DungeonInstance inst) {
        List<DungeonObjective> objs = new ArrayList<>();
        int mobs = inst.aliveMobs().size();
        if (mobs > 0) objs.add(new DungeonObjective(ObjectiveType.KILL, null, mobs));
        if (inst.chestCount() > 0) objs.add(new DungeonObjective(ObjectiveType.SECRETS, null, inst.chestCount()));
        inst.setObjectives(objs);
    }

    /** Appelé quand une progression est faite : rafraîchit le HUD et vérifie le déblocage du boss. */
    public static void onProgress(MinecraftServer server, DungeonInstance inst) {
        // The HUD is refreshed first, so players see the final counts before the unlock message.
        refresh(server, inst);
        // The notified flag makes the boss exit open once, even though every later kill or chest
        // calls this again.
        if (inst.allObjectivesComplete() && !inst.bossUnlockedNotified()) {
            // The flag is set before the exit opens. If the dungeon world is null, the exit is
            // skipped but is not retried later.
            inst.markBossUnlocked();
            class_3218 dungeon = DungeonDimensions.world(server);
            if (dungeon != null) DungeonBoss.openBossExit(dungeon, inst);
            for (UUID id : DungeonModule.instances().playersIn(inst)) {
                class_3222 p = server.method_3760().method_14602(id);
                // Players listed in the instance who are not online are skipped.
                if (p == null) continue;
                ChatUtil.sendMessage(p, "§6[Donjon] §aTous les objectifs sont remplis ! La sortie vers le boss s'ouvre.");
            }
        }
    }

    /** Pousse l'état courant aux joueurs (donjon + lobby). */
    public static void refresh(MinecraftServer server, DungeonInstance inst) {
        // The HUD list is built once and sent unchanged to every player in the instance.
        List<HudObjective> hud = inst.objectives().stream().map(DungeonObjective::toHud).toList();
        for (UUID id : DungeonModule.instances().playersIn(inst)) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) continue;
            DungeonHud.push(p, true, inst.plan().rarity().name(), null, null, hud);
            DungeonModule.lobby().pushIfInLobby(p);
        }
    }
}
