// Stand-in for the host: org.cef.browser.CefFrame
package org.cef.browser;

public interface CefFrame {
}
