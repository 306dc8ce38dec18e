// Stand-in for the host: com.cinemamod.mcef.MCEF
package com.cinemamod.mcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The browser mod: initialised by the host (when it has MCEF loaded); keeps the open browsers. */
public final class MCEF {
    private static MCEFClient client;
    private static final List<MCEFBrowser> BROWSERS = new CopyOnWriteArrayList<>();

    private MCEF() {
    }

    /** Brings CEF up (the real mod does this on its own at start-up). */
    public static synchronized void initialize() {
        if (client == null) client = new MCEFClient();
    }

    public static boolean isInitialized() {
        return client != null;
    }

    public static MCEFClient getClient() {
        if (client == null) throw new IllegalStateException("MCEF is not initialized");
        return client;
    }

    public static MCEFBrowser createBrowser(String url, boolean transparent, int width, int height) {
        MCEFBrowser browser = new MCEFBrowser(getClient(), url);
        BROWSERS.add(browser);
        getClient().load(browser);
        return browser;
    }

    /** The open browser whose page has this menu id (or this URL), or null. */
    public static MCEFBrowser browser(String menuIdOrUrl) {
        for (MCEFBrowser b : BROWSERS) {
            if (b.pageName().equals(menuIdOrUrl)) return b;
        }
        return null;
    }

    static void closed(MCEFBrowser browser) {
        BROWSERS.remove(browser);
    }
}
