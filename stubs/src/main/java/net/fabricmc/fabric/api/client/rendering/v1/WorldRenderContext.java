// Stand-in for the host: net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

/**
 * Only two accessors; Fabric's interface offers many more.
 */
public interface WorldRenderContext {
    class_4184 camera();

    class_4587 matrixStack();
}
