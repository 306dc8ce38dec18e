// Stand-in for the host: com.cinemamod.mcef.MCEFClient
package com.cinemamod.mcef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.CefClient;
import org.cef.handler.CefLoadHandler;

public class MCEFClient {
    private final CefClient handle = new CefClient();
    private final List<CefLoadHandler> loadHandlers = new CopyOnWriteArrayList<>();

    public CefClient getHandle() {
        return handle;
    }

    public void addLoadHandler(CefLoadHandler handler) {
        loadHandlers.add(handler);
    }

    /** Loads the browser's page: a file URL whose file is missing fails with ERR_FILE_NOT_FOUND. */
    void load(MCEFBrowser browser) {
        String url = browser.getURL();
        // Only a missing file reaches the load handlers here. Real CEF also reports load starts,
        // ends and network errors.
        if (!url.startsWith("file:")) return;
        int hash = url.indexOf('#');
        Path file = Path.of(java.net.URI.create(hash < 0 ? url : url.substring(0, hash)));
        if (Files.isRegularFile(file)) return;
        for (CefLoadHandler h : loadHandlers) {
            h.onLoadError(browser, null, CefLoadHandler.ErrorCode.ERR_FILE_NOT_FOUND, "ERR_FILE_NOT_FOUND", url);
        }
    }
}
