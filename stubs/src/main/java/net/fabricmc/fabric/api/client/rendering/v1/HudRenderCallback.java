// Stand-in for the host: net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (ctx, tickCounter) -> {
        for (HudRenderCallback l : listeners) l.onHudRender(ctx, tickCounter);
    });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
