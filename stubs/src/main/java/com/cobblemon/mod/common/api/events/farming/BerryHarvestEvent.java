// Stand-in for the host: com.cobblemon.mod.common.api.events.farming.BerryHarvestEvent
package com.cobblemon.mod.common.api.events.farming;

import net.minecraft.class_3222;

public class BerryHarvestEvent {
    private final class_3222 player;

    public BerryHarvestEvent(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
