// Stand-in for the host: org.cef.browser.CefBrowser
package org.cef.browser;

public interface CefBrowser {
    String getURL();
}
