package com.synolin.dungeon.gen;

import com.synolin.dungeon.instance.DungeonSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

/**
 * Plan d'un donjon : slot, rareté, modules choisis (salles reliées + salle boss) et points de spawn.
 * Consommé par {@link DungeonBuilder}.
 */
public record DungeonPlan(DungeonSlot slot, Rarity rarity, List<PlacedModule> connectedModules,
        PlacedModule bossModule, class_2338 spawnPos, class_2338 bossSpawnPos) {
    /**
     * Builds a new list on each call with the boss module last. The builder pastes in this order,
     * so the boss room comes after all connected rooms.
     */
    public List<PlacedModule> allModules() {
        ArrayList<PlacedModule> list = new ArrayList<>(connectedModules);
        list.add(bossModule);
        return list;
    }
}
