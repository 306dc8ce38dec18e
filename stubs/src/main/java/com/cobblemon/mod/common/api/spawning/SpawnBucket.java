// Stand-in for the host: com.cobblemon.mod.common.api.spawning.SpawnBucket
package com.cobblemon.mod.common.api.spawning;

/** A rarity bucket ("common", "rare", "ultra-rare", ...), named as the spawn files name it. */
public class SpawnBucket {
    private final String name;

    public SpawnBucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
