/*
 * Draws a browser's current texture as one quad from (0,0) to (w,h), using the default blend
 * function and the colour 255,255,255,255 on every vertex.
 */
package com.synolin.client.nui;

import com.cinemamod.mcef.MCEFBrowser;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_757;

/**
 * Blits an MCEF browser's texture to screen-space as a full-size textured quad.
 */
@Environment(EnvType.CLIENT)
final class NuiRenderer {
    private NuiRenderer() {}

    static void draw(MCEFBrowser browser, int w, int h) {
        int texId = browser.getRenderer().getTextureID();
        // A non-positive texture id means the browser has no texture yet, so nothing is drawn this
        // frame.
        if (texId <= 0) return;
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, texId);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        class_289 tess = class_289.method_1348();
        class_287 buf = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // Vertices run bottom-left, bottom-right, top-right, top-left. Texture v is 1 at y = h and
        // 0 at y = 0, so the page's first row lands at the top of the quad.
        buf.method_22912(0f, h, 0f).method_22913(0f, 1f).method_1336(255, 255, 255, 255);
        buf.method_22912(w, h, 0f).method_22913(1f, 1f).method_1336(255, 255, 255, 255);
        buf.method_22912(w, 0f, 0f).method_22913(1f, 0f).method_1336(255, 255, 255, 255);
        buf.method_22912(0f, 0f, 0f).method_22913(0f, 0f).method_1336(255, 255, 255, 255);
        class_286.method_43433(buf.method_60800());
        RenderSystem.disableBlend();
    }
}
