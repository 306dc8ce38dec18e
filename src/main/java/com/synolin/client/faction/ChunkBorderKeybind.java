/*
 * Registers a client key binding, default GLFW key 66, and polls it at the end of every client
 * tick. Each press flips the claim-border renderer's enabled flag and shows the new state in the
 * action bar.
 */
package com.synolin.client.faction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Keybind toggling the claim border rendering. Default key is B.
 */
@Environment(EnvType.CLIENT)
public final class ChunkBorderKeybind {

    private static final class_304 TOGGLE = new class_304(
        "key.synolin.toggle_chunk_borders",
        class_3675.class_307.field_1668,
        // GLFW key code for B.
        66,
        "category.synolin.faction"
    );

    private ChunkBorderKeybind() {}

    public static void register() {
        KeyBindingHelper.registerKeyBinding(TOGGLE);
        ClientTickEvents.END_CLIENT_TICK.register(ChunkBorderKeybind::tick);
    }

    private static void tick(class_310 client) {
        // Without a local player the binding is not polled at all, because the feedback message is
        // sent through that player.
        if (client.field_1724 == null) {
            return;
        }
        // The loop handles every press queued since the last tick, so two presses in one tick
        // toggle twice and end on the starting state.
        while (TOGGLE.method_1436()) {
            // toggle returns the state after flipping, and that state picks the shown or hidden
            // message.
            boolean now = ChunkBorderRenderer.toggle();
            // Echo the toggle state via the action-bar text so the player knows.
            client.field_1724.method_7353(
                class_2561.method_43470(now ? "Bords de claim : §aaffichés"
                                            : "Bords de claim : §7masqués")
                    .method_27692(class_124.field_1054),
                true);
        }
    }
}
