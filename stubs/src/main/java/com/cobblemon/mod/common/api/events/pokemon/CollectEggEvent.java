// Stand-in for the host: com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent
package com.cobblemon.mod.common.api.events.pokemon;

import net.minecraft.class_3222;

public class CollectEggEvent {
    private final class_3222 player;

    public CollectEggEvent(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
