// Stand-in for the host: com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent
package com.cobblemon.mod.common.api.events.pokemon;

import net.minecraft.class_3222;

public final class HatchEggEvent {
    private HatchEggEvent() {
    }

    /** Fired once the egg has hatched. */
    public static class Post {
        private final class_3222 player;

        public Post(class_3222 player) {
            this.player = player;
        }

        public class_3222 getPlayer() {
            return player;
        }
    }
}
