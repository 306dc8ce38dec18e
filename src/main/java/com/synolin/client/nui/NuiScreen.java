/*
 * Shows one NuiMenu's browser over the whole window and forwards input to it. Each frame it
 * resizes the browser if the window changed and draws its texture at the screen's width and
 * height. Mouse positions are multiplied by the window scale factor before reaching the browser.
 * Key, release and typed-character events pass through unchanged, except key 256. Closing calls
 * Nui.onScreenClosed before the base close logic.
 */
package com.synolin.client.nui;

import com.cinemamod.mcef.MCEFBrowser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Fullscreen screen for an interactive web menu. The MCEF browser texture is blitted
 * edge-to-edge, the game is not paused, and mouse/keyboard events are forwarded into
 * the browser. Closing releases the screen back to gameplay.
 */
@Environment(EnvType.CLIENT)
public final class NuiScreen extends class_437 {
    private final NuiMenu menu;

    NuiScreen(NuiMenu menu) {
        super(class_2561.method_43470(menu.id));
        this.menu = menu;
    }

    NuiMenu menu() {
        return menu;
    }

    private MCEFBrowser browser() {
        return menu.browser;
    }

    /** Converts GUI-scaled mouse coordinates to the browser's native pixel size. */
    private int scale(double v) {
        // Example: with a scale factor of 2, a GUI x of 100.4 becomes 200.8 and is truncated by
        // the cast to browser x 200.
        return (int) (v * class_310.method_1551().method_22683().method_4495());
    }

    @Override
    protected void method_25426() {
        MCEFBrowser b = browser();
        if (b != null) {
            // Resizing before focusing makes the browser match the current window as soon as the
            // screen opens.
            Nui.resizeToWindow(b);
            b.setFocus(true);
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        MCEFBrowser b = browser();
        if (b == null) return;
        // Runs every frame, but browser.resize only happens when SIZES holds a different size, so
        // a window resize is picked up on the next frame.
        Nui.resizeToWindow(b);
        NuiRenderer.draw(b, this.field_22789, this.field_22790);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // skip — the browser paints the entire screen
    }

    @Override
    public void method_25432() {
        // Clears the menu's focus flag and sends visible=false to the page before the base class
        // finishes closing.
        Nui.onScreenClosed(menu);
        super.method_25432();
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        MCEFBrowser b = browser();
        if (b != null) b.sendMouseMove(scale(mouseX), scale(mouseY));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        MCEFBrowser b = browser();
        if (b != null) b.sendMousePress(scale(mouseX), scale(mouseY), button);
        // Returning true marks every click as consumed, even when no browser exists.
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        MCEFBrowser b = browser();
        if (b != null) b.sendMouseRelease(scale(mouseX), scale(mouseY), button);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        MCEFBrowser b = browser();
        // Only the vertical amount is forwarded; horizontal scrolling is dropped.
        if (b != null) b.sendMouseWheel(scale(mouseX), scale(mouseY), verticalAmount, 0);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ESC (GLFW key 256) closes the menu
        if (keyCode == 256) return super.method_25404(keyCode, scanCode, modifiers);
        MCEFBrowser b = browser();
        if (b != null) b.sendKeyPress(keyCode, scanCode, modifiers);
        return true;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        MCEFBrowser b = browser();
        if (b != null) b.sendKeyRelease(keyCode, scanCode, modifiers);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        MCEFBrowser b = browser();
        if (b != null) b.sendKeyTyped(chr, modifiers);
        return true;
    }
}
