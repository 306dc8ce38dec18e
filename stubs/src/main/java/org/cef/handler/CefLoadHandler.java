// Stand-in for the host: org.cef.handler.CefLoadHandler
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLoadHandler {
    /**
     * JCEF's ErrorCode has many more constants than these two.
     */
    enum ErrorCode {
        ERR_ABORTED,
        ERR_FILE_NOT_FOUND
    }

    void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
