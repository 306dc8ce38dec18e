// Stand-in for the host: com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;

public final class CobblemonSpawnPools {
    public static final CobblemonSpawnPools INSTANCE = new CobblemonSpawnPools();

    /**
     * Starts empty, and this stub loads no spawn data into it, unlike Cobblemon, which fills the
     * world pool from spawn files.
     */
    private final SpawnPool worldSpawnPool = new SpawnPool("world");

    private CobblemonSpawnPools() {
    }

    public SpawnPool getWORLD_SPAWN_POOL() {
        return worldSpawnPool;
    }
}
