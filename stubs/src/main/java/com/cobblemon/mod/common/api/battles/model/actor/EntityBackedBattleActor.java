// Stand-in for the host: com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor
package com.cobblemon.mod.common.api.battles.model.actor;

import net.minecraft.class_1309;

/** An actor that stands for a living entity in the world (a player, a wild Pokémon). */
public interface EntityBackedBattleActor<T extends class_1309> {
    T getEntity();
}
