// Stand-in for the host: com.cobblemon.mod.common.api.spawning.SpawnCause
package com.cobblemon.mod.common.api.spawning;

import net.minecraft.class_1297;

/** What caused a spawn: the entity (usually a player) the spawner ran around, or null. */
public class SpawnCause {
    private final class_1297 entity;

    public SpawnCause(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 getEntity() {
        return entity;
    }
}
