// Stand-in for the host: org.cef.handler.CefRequestHandler
package org.cef.handler;

import org.cef.browser.CefBrowser;

public interface CefRequestHandler {
    enum TerminationStatus {
        TS_ABNORMAL_TERMINATION,
        TS_PROCESS_WAS_KILLED,
        TS_PROCESS_CRASHED
    }

    /**
     * JCEF's CefRequestHandler declares many more request callbacks than this one.
     */
    void onRenderProcessTerminated(CefBrowser browser, TerminationStatus status);
}
