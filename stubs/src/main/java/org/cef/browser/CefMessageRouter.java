// Stand-in for the host: org.cef.browser.CefMessageRouter
package org.cef.browser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/** The window.cefQuery router: keeps its handlers and offers them each page query in order. */
public class CefMessageRouter {
    private final List<CefMessageRouterHandlerAdapter> handlers = new CopyOnWriteArrayList<>();

    public static CefMessageRouter create() {
        return new CefMessageRouter();
    }

    public boolean addHandler(CefMessageRouterHandlerAdapter handler, boolean first) {
        if (handlers.contains(handler)) return false;
        if (first) handlers.add(0, handler);
        else handlers.add(handler);
        return true;
    }

    /** A query as window.cefQuery sends it; true when a handler took it. */
    public boolean query(CefBrowser browser, long queryId, String request, CefQueryCallback callback) {
        for (CefMessageRouterHandlerAdapter h : handlers) {
            if (h.onQuery(browser, null, queryId, request, false, callback)) return true;
        }
        return false;
    }
}
