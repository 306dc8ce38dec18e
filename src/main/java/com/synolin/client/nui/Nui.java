/*
 * Keeps a registry of web menus keyed by id and drives their MCEF browsers from the tick and HUD
 * callbacks that init registers once. Nothing happens until MCEF is initialized; the next tick
 * then runs setupCef. Setup adds the query router and the load and crash handlers once, extracts
 * the UI assets and creates a browser for each menu still lacking one. Page queries arrive as JSON
 * and are answered on the game thread by a menu handler or a built-in type. SIZES and
 * LAST_RECREATE are shared by tick, setup, recreate and rendering.
 */
package com.synolin.client.nui;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.google.gson.Gson;
import com.synolin.client.shop.icon.ItemIconCache;

import java.nio.file.Path;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.cef.handler.CefRequestHandler;
import org.cef.handler.CefRequestHandlerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side registry + lifecycle for synolin NUIs (MCEF/CEF-backed web menus).
 * Each {@link NuiMenu} owns one MCEF browser that loads a bundled web page.
 * JS -> Java calls use cefQuery; Java -> JS uses postMessage. A menu renders as a
 * fullscreen NuiScreen and/or a HUD overlay.
 */
@Environment(EnvType.CLIENT)
public final class Nui {
    private static final Logger LOG = LoggerFactory.getLogger("SynoLin/Nui");
    private static final Gson GSON = new Gson();

    /**
     * routeQuery and menuOf read this map from CEF callbacks before any work is handed to the game
     * thread, hence the concurrent map.
     */
    private static final Map<String, NuiMenu> MENUS = new ConcurrentHashMap<>();
    /**
     * Holds the last width and height in pixels given to each browser, keyed by reference.
     * resizeToWindow compares against it to skip redundant resizes. Every access sits inside
     * synchronized(SIZES).
     */
    private static final IdentityHashMap<MCEFBrowser, long[]> SIZES = new IdentityHashMap<>();
    /**
     * Holds the millisecond time of the last recreate for each menu id and drives the 8000 ms
     * cooldown.
     */
    private static final Map<String, Long> LAST_RECREATE = new ConcurrentHashMap<>();

    /**
     * Guard for init, so the tick and HUD callbacks are registered at most once.
     */
    private static volatile boolean eventsRegistered;
    /**
     * Set once setupCef runs to its end, even when asset extraction failed and no browser was
     * made. While it is false, tick retries setup and renderHud draws nothing.
     */
    private static volatile boolean cefSetupDone;
    /**
     * Kept separate from cefSetupDone so that a setup retried after a throw does not add the
     * router and handlers a second time.
     */
    private static volatile boolean cefHandlersRegistered;

    private Nui() {}

    public static synchronized void init() {
        if (eventsRegistered) return;
        eventsRegistered = true;
        ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
        HudRenderCallback.EVENT.register((ctx, tick) -> renderHud());
    }

    public static NuiMenu register(String id, String relIndex, boolean hud) {
        // computeIfAbsent returns the existing menu for a repeated id and ignores the new relIndex
        // and hud. Browsers come only from setupCef and recreate, so menus should be registered
        // before setup completes.
        return MENUS.computeIfAbsent(id, k -> new NuiMenu(id, relIndex, hud));
    }

    /** True once CEF is initialized and the browser setup has run. */
    public static boolean ready() {
        return MCEF.isInitialized() && cefSetupDone;
    }

    // ---- lifecycle --------------------------------------------------------------

    private static void tick() {
        if (!MCEF.isInitialized()) return;

        // A failed setup is logged, and because cefSetupDone stays false, it is retried on the
        // next tick.
        if (!cefSetupDone) {
            try {
                setupCef();
            } catch (Throwable t) {
                LOG.error("[Nui] CEF setup failed", t);
            }
        }

        // Runs every tick, so a window resize reaches each browser even when no NuiScreen is open,
        // as with HUD menus.
        for (NuiMenu m : MENUS.values()) {
            if (m.browser != null) resizeToWindow(m.browser);
        }
    }

    private static synchronized void setupCef() {
        if (cefSetupDone) return;

        if (!cefHandlersRegistered) {
            // cefQuery bridge: page JS fires a single JSON query; we route by {menuId,type}.
            CefMessageRouter router = CefMessageRouter.create();
            router.addHandler(new CefMessageRouterHandlerAdapter() {
                @Override
                public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId,
                                       String request, boolean persistent, CefQueryCallback callback) {
                    return routeQuery(request, callback);
                }
            }, true);
            // The router is attached to the underlying CEF client handle so that page calls to
            // cefQuery reach routeQuery.
            MCEF.getClient().getHandle().addMessageRouter(router);

            MCEF.getClient().addLoadHandler(new CefLoadHandlerAdapter() {
                @Override
                public void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode,
                                        String errorText, String failedUrl) {
                    // ERR_ABORTED is not logged; every other error code is logged together with
                    // the owning menu id.
                    if (errorCode == ErrorCode.ERR_ABORTED) return;
                    LOG.warn("[Nui] load error in menu {} : {} ({}) url={}", menuIdOf(browser), errorText, errorCode, failedUrl);
                }
            });

            MCEF.getClient().getHandle().addRequestHandler(new CefRequestHandlerAdapter() {
                @Override
                public void onRenderProcessTerminated(CefBrowser browser, org.cef.handler.CefRequestHandler.TerminationStatus status) {
                    NuiMenu m = menuOf(browser);
                    LOG.error("[Nui] render process terminated (status={}) for menu {} — recreating browser", status, m == null ? "?" : m.id);
                    // recreate is posted to the game thread via execute. m may be null when no
                    // menu owns the browser, and recreate returns at once in that case.
                    class_310.method_1551().execute(() -> recreate(m));
                }
            });
            cefHandlersRegistered = true;
        }

        Path base = UiAssets.ensureExtracted();
        // With no assets there is no page to load. Setup is still marked done so it is not retried
        // each tick, and no browsers are created.
        if (base == null) {
            cefSetupDone = true;
            return;
        }

        class_1041 window = class_310.method_1551().method_22683();
        // Sizes are clamped to at least 1, so a 0 by 0 report becomes a 1 by 1 browser.
        int w = Math.max(1, window.method_4489());
        int h = Math.max(1, window.method_4506());
        for (NuiMenu m : MENUS.values()) {
            // Menus that already own a browser are skipped, so a setup retried after a throw does
            // not create duplicates.
            if (m.browser != null) continue;
            String url = UiAssets.pageUrl(base, m.relIndex, m.id);
            MCEFBrowser b = MCEF.createBrowser(url, true, w, h);
            synchronized (SIZES) {
                // Recording the creation size lets the first resizeToWindow call skip resize while
                // the window is unchanged.
                SIZES.put(b, new long[]{w, h});
            }
            m.browser = b;
            LOG.info("[Nui] browser created for {} → {}", m.id, url);
        }
        cefSetupDone = true;
    }

    /** Returns the menu that owns this browser. */
    private static NuiMenu menuOf(CefBrowser browser) {
        // Linear scan that compares by reference and returns null when no menu owns the browser.
        for (NuiMenu m : MENUS.values()) if (m.browser == browser) return m;
        return null;
    }

    private static String menuIdOf(CefBrowser browser) {
        NuiMenu m = menuOf(browser);
        return m == null ? "?" : m.id;
    }

    /**
     * Re-creates a menu's browser after its CEF render process died. The new browser is
     * created first, then the old one is closed.
     *
     * <p><b>Cooldown:</b> per menuId, recreations are throttled to once every 8s.
     */
    private static synchronized void recreate(NuiMenu m) {
        // Example: a second crash 5 s after the last recreate is only logged, while one at 8 s or
        // later recreates again. The timestamp is written before the asset lookup, so a failed
        // attempt also starts the cooldown.
        if (m == null || !cefSetupDone) return;
        long now = System.currentTimeMillis();
        Long last = LAST_RECREATE.get(m.id);
        if (last != null && now - last < 8_000L) {
            LOG.warn("[Nui] skip recreate for {} (cooldown)", m.id);
            return;
        }
        LAST_RECREATE.put(m.id, now);
        Path base = UiAssets.ensureExtracted();
        if (base == null) {
            LOG.error("[Nui] recreate aborted for {}: UI assets missing", m.id);
            return;
        }
        class_1041 window = class_310.method_1551().method_22683();
        int w = Math.max(1, window.method_4489());
        int h = Math.max(1, window.method_4506());
        MCEFBrowser old = m.browser;
        String url = UiAssets.pageUrl(base, m.relIndex, m.id);
        MCEFBrowser b = MCEF.createBrowser(url, true, w, h);
        synchronized (SIZES) { SIZES.put(b, new long[]{w, h}); }
        m.browser = b;
        // ready is cleared so the new page counts as ready only after it sends bridge-loaded
        // again. Focus is restored if the menu was focused.
        m.ready = false;
        if (m.focused) b.setFocus(true);
        if (old != null) {
            // Close the old browser only after the new one is wired into SIZES.
            synchronized (SIZES) { SIZES.remove(old); }
            try { old.close(); } catch (Throwable ignored) {}
        }
        LOG.info("[Nui] recreated browser for {} → {}", m.id, url);
    }

    // ---- cefQuery routing -------------------------------------------------------

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean routeQuery(String request, CefQueryCallback callback) {
        Map<String, Object> req;
        String menuId;
        String type;
        Object data;
        NuiMenu menu;
        try {
            // Expects a JSON object such as {menuId, type, data}. A parse error replies with
            // failure code -1, and a literal null body leaves req null.
            req = GSON.fromJson(request, Map.class);
            // String.valueOf turns a missing menuId into the text "null", which then matches no
            // menu unless one has that id.
            menuId = req == null ? null : String.valueOf(req.get("menuId"));
            type = req == null ? null : (String) req.get("type");
            data = req == null ? null : req.get("data");
            menu = menuId == null ? null : MENUS.get(menuId);
        } catch (Throwable t) {
            callback.failure(-1, "bad request: " + t);
            return true;
        }

        // A query without a type is acknowledged with an empty success.
        if (type == null) {
            callback.success("");
            return true;
        }

        // icon requests are answered on the game thread
        if ("icon".equals(type)) {
            // Icon lookups bypass menu handlers and work even with no matching menu. The reply is
            // a PNG data URL or an empty string.
            class_310.method_1551().execute(() -> callback.success(iconDataUrl(data)));
            return true;
        }

        // The handler is looked up on the CEF thread, but it and the built-ins run on the game
        // thread. The reply is the handler's result as JSON, an empty string for null or for
        // built-ins, or failure -1 with the exception text.
        Function<Object, Object> handler = menu == null ? null : menu.handlers.get(type);
        class_310.method_1551().execute(() -> {
            try {
                Object result = null;
                if (handler != null) result = handler.apply(data);
                else handleBuiltin(menu, type, data);
                callback.success(result == null ? "" : GSON.toJson(result));
            } catch (Throwable t) {
                callback.failure(-1, String.valueOf(t));
            }
        });
        return true;
    }

    private static void handleBuiltin(NuiMenu menu, String type, Object data) {
        switch (type) {
            case "bridge-loaded" -> {
                if (menu != null) {
                    // Marks the page ready and runs the onReady hook each time the page reports
                    // bridge-loaded, including after a recreate.
                    menu.ready = true;
                    if (menu.onReady != null) menu.onReady.run();
                }
            }
            case "hide-request" -> {
                if (menu != null) unfocus(menu);
            }
            // These types are accepted and ignored, as is any unknown type.
            case "iife-progress", "react-progress", "bridge-msg-seen", "edit-key-ack", "debug-keydown" -> {}
            default -> {}
        }
    }

    private static String iconDataUrl(Object data) {
        try {
            String id = null;
            // Accepts either a map with an id or a bare value, so data {id: "abc"} and data "abc"
            // both look up abc. Any exception or missing icon yields an empty string.
            if (data instanceof Map<?, ?> m && m.get("id") != null) id = String.valueOf(m.get("id"));
            else if (data != null) id = String.valueOf(data);
            if (id == null || id.isEmpty()) return "";
            byte[] png = ItemIconCache.get(id);
            if (png == null) return "";
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
        } catch (Throwable t) {
            return "";
        }
    }

    // ---- Java -> JS -------------------------------------------------------------

    static void send(NuiMenu menu, String type, Object data) {
        MCEFBrowser b = menu.browser;
        if (b == null) return;
        // Null data is sent as an empty object because Map.of rejects null values. The __devthat
        // flag travels next to type and data in the envelope.
        Map<String, Object> env = Map.of("__devthat", true, "type", type, "data", data == null ? Map.of() : data);
        String js = "window.postMessage(" + GSON.toJson(env) + ",'*');";
        b.executeJavaScript(js, b.getURL(), 0);
    }

    // ---- focus / lifecycle ------------------------------------------------------

    static void focus(NuiMenu menu) {
        if (menu.browser == null) return;
        class_310 mc = class_310.method_1551();
        menu.focused = true;
        // A new NuiScreen is opened only if the current screen is not already this menu's screen,
        // so repeated focus calls keep the existing one.
        if (!(mc.field_1755 instanceof NuiScreen ns) || ns.menu() != menu) {
            mc.method_1507(new NuiScreen(menu));
        }
        menu.browser.setFocus(true);
        send(menu, "visibility", Map.of("visible", true));
    }

    static void unfocus(NuiMenu menu) {
        class_310 mc = class_310.method_1551();
        // If this menu's screen is showing, it is replaced with no screen. Otherwise
        // onScreenClosed is called directly to clear focus and tell the page it is hidden.
        if (mc.field_1755 instanceof NuiScreen ns && ns.menu() == menu) {
            mc.method_1507(null);
        } else {
            onScreenClosed(menu);
        }
    }

    static void onScreenClosed(NuiMenu menu) {
        menu.focused = false;
        if (menu.browser != null) menu.browser.setFocus(false);
        send(menu, "visibility", Map.of("visible", false));
    }

    // ---- per-frame rendering ----------------------------------------------------

    private static void renderHud() {
        if (!cefSetupDone) return;
        class_1041 window = class_310.method_1551().method_22683();
        int w = window.method_4486();
        int h = window.method_4502();
        for (NuiMenu m : MENUS.values()) {
            // Only HUD menus that are not focused are drawn here; a focused menu is drawn by its
            // NuiScreen instead.
            if (!m.hud || m.focused || m.browser == null) continue;
            NuiRenderer.draw(m.browser, w, h);
        }
    }

    static void resizeToWindow(MCEFBrowser browser) {
        class_1041 window = class_310.method_1551().method_22683();
        int w = Math.max(1, window.method_4489());
        int h = Math.max(1, window.method_4506());
        synchronized (SIZES) {
            long[] last = SIZES.get(browser);
            // Example: if 1920x1080 is stored and reported, nothing happens. If 1280x720 is then
            // reported, SIZES is updated under the lock and resize runs outside it.
            if (last != null && last[0] == w && last[1] == h) return;
            SIZES.put(browser, new long[]{w, h});
        }
        browser.resize(w, h);
    }
}
