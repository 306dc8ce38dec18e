// Stand-in for the host: com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent
package com.cobblemon.mod.common.api.events.farming;

import net.minecraft.class_3222;

public class ApricornHarvestEvent {
    private final class_3222 player;

    public ApricornHarvestEvent(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
