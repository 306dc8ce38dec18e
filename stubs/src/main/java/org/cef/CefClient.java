// Stand-in for the host: org.cef.CefClient
package org.cef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefRequestHandler;

/** Keeps its message routers; the host sends page queries through it. */
public class CefClient {
    private final List<CefMessageRouter> routers = new CopyOnWriteArrayList<>();
    private final AtomicLong nextQueryId = new AtomicLong(1);

    public void addMessageRouter(CefMessageRouter router) {
        routers.add(router);
    }

    /** The page's render process never dies here, so the handler is not kept. */
    public CefClient addRequestHandler(CefRequestHandler handler) {
        return this;
    }

    /** window.cefQuery({request}) from the page in this browser; false when no router took it. */
    public boolean sendQuery(CefBrowser browser, String request, CefQueryCallback callback) {
        long id = nextQueryId.getAndIncrement();
        for (CefMessageRouter r : routers) {
            if (r.query(browser, id, request, callback)) return true;
        }
        return false;
    }

}
