package com.synolin.client.nui;

import com.cinemamod.mcef.MCEFBrowser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One web menu. Register a page via {@link Nui#register(String, String, boolean)}, attach
 * JS-initiated handlers with {@link #on(String, Function)} and Java-initiated actions with
 * {@link #send(String, Object)}.
 */
@Environment(EnvType.CLIENT)
public final class NuiMenu {
    /**
     * Also the key in Nui's menu map and the menuId passed in the page URL fragment.
     */
    final String id;
    final String relIndex;
    final boolean hud;
    /**
     * Handler results are sent back to the page as JSON. A handler for a built-in type name
     * replaces the built-in behaviour.
     */
    final Map<String, Function<Object, Object>> handlers = new ConcurrentHashMap<>();
    /**
     * These fields are written on the game thread and read from the CEF query callback and from
     * tick/render code.
     */
    volatile Runnable onReady;
    volatile MCEFBrowser browser;
    volatile boolean ready;
    volatile boolean focused;

    NuiMenu(String id, String relIndex, boolean hud) {
        this.id = id;
        this.relIndex = relIndex;
        this.hud = hud;
    }

    /** Registers a JS-to-Java handler. {@code type} is the bridge message type. */
    public NuiMenu on(String type, Function<Object, Object> handler) {
        // A later handler for the same type replaces the earlier one.
        handlers.put(type, handler);
        return this;
    }

    public NuiMenu onReady(Runnable r) {
        // Runs each time the page sends bridge-loaded, including after the browser is recreated.
        this.onReady = r;
        return this;
    }

    /** Shows the menu fullscreen on the CEF canvas and focuses it for input. */
    public void focus() {
        Nui.focus(this);
    }

    public void unfocus() {
        Nui.unfocus(this);
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isReady() {
        return ready;
    }

    /** Sends {@code type} to this menu's page via window.postMessage. */
    public void send(String type, Object data) {
        Nui.send(this, type, data);
    }
}
