// Stand-in for the host: org.cef.handler.CefMessageRouterHandlerAdapter
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;

public abstract class CefMessageRouterHandlerAdapter {
    /** Returns true when the query was taken (the callback will be answered). */
    public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request,
                           boolean persistent, CefQueryCallback callback) {
        return false;
    }
}
