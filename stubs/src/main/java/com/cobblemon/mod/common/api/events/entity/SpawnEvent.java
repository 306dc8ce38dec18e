// Stand-in for the host: com.cobblemon.mod.common.api.events.entity.SpawnEvent
package com.cobblemon.mod.common.api.events.entity;

import com.cobblemon.mod.common.api.spawning.SpawnablePosition;

import net.minecraft.class_1297;

/** An entity placed by the spawner at a spawnable position. */
public class SpawnEvent<T extends class_1297> {
    private final T entity;
    private final SpawnablePosition spawnablePosition;

    public SpawnEvent(T entity, SpawnablePosition spawnablePosition) {
        this.entity = entity;
        this.spawnablePosition = spawnablePosition;
    }

    public T getEntity() {
        return entity;
    }

    public SpawnablePosition getSpawnablePosition() {
        return spawnablePosition;
    }
}
