// Stand-in for the host: org.cef.handler.CefLoadHandlerAdapter
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLoadHandlerAdapter implements CefLoadHandler {
    /**
     * Only onLoadError is here; JCEF's adapter also has empty onLoadingStateChange, onLoadStart
     * and onLoadEnd methods.
     */
    @Override
    public void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl) {
    }
}
