// Stand-in for the host: org.cef.handler.CefRequestHandlerAdapter
package org.cef.handler;

import org.cef.browser.CefBrowser;

public abstract class CefRequestHandlerAdapter implements CefRequestHandler {
    /**
     * Only onRenderProcessTerminated is kept; JCEF's adapter also gives defaults for the other
     * request callbacks.
     */
    @Override
    public void onRenderProcessTerminated(CefBrowser browser, TerminationStatus status) {
    }
}
