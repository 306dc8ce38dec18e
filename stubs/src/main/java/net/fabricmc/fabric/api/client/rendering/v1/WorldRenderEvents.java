// Stand-in for the host: net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/**
 * Fabric defines many more world render events.
 */
public final class WorldRenderEvents {
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = new Event<>(listeners -> ctx -> {
        for (AfterTranslucent l : listeners) l.afterTranslucent(ctx);
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }
}
