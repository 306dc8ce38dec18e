// Stand-in for the host: net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Makes the binding known to the client (the console's `key` verb finds it by its translation key). */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_304.register(keyBinding);
        return keyBinding;
    }
}
