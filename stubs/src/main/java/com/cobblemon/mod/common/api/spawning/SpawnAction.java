// Stand-in for the host: com.cobblemon.mod.common.api.spawning.SpawnAction
package com.cobblemon.mod.common.api.spawning;

/** One spawn being carried out, drawn from a bucket. */
public class SpawnAction {
    private final SpawnBucket bucket;

    public SpawnAction(SpawnBucket bucket) {
        this.bucket = bucket;
    }

    public SpawnBucket getBucket() {
        return bucket;
    }
}
