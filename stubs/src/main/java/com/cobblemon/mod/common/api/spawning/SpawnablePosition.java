// Stand-in for the host: com.cobblemon.mod.common.api.spawning.SpawnablePosition
package com.cobblemon.mod.common.api.spawning;

/** The place a spawn happens, with its cause. */
public class SpawnablePosition {
    private final SpawnCause cause;

    public SpawnablePosition(SpawnCause cause) {
        this.cause = cause;
    }

    public SpawnCause getCause() {
        return cause;
    }
}
