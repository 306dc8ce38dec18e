// Stand-in for the host: com.cinemamod.mcef.MCEFBrowser
package com.cinemamod.mcef;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefQueryCallback;

import standin.Output;

/**
 * A browser without a page engine: it keeps its URL, prints each script it is asked to run
 * as `[page <menuId or URL>] <script>`, and lets the host send the page's window.cefQuery. Focus, size,
 * mouse and key input reach no page here and are dropped.
 */
public class MCEFBrowser implements CefBrowser {
    private final MCEFClient client;
    private final String url;
    private final MCEFRenderer renderer = new MCEFRenderer();
    private boolean closed;

    MCEFBrowser(MCEFClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public String getURL() {
        return url;
    }

    /** The menu id from the URL's "#menuId=" fragment, else the URL. */
    public String pageName() {
        int i = url.indexOf("#menuId=");
        return i < 0 ? url : url.substring(i + "#menuId=".length());
    }

    public MCEFRenderer getRenderer() {
        return renderer;
    }

    public void executeJavaScript(String code, String scriptUrl, int line) {
        if (closed) return;
        Output.line("[page " + pageName() + "] " + code);
    }

    /** The page calls window.cefQuery({request}); the answer is printed when it comes. */
    public boolean query(String request) {
        if (closed) return false;
        return client.getHandle().sendQuery(this, request, new CefQueryCallback() {
            @Override
            public void success(String response) {
                Output.line("[page " + pageName() + "] reply " + oneLine(response));
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                Output.line("[page " + pageName() + "] reply-failure " + errorCode + " " + oneLine(errorMessage));
            }
        });
    }

    private static String oneLine(String text) {
        return String.valueOf(text).replaceAll("\\s*\\R\\s*", " ");
    }

    public void setFocus(boolean focus) {
    }

    public void resize(int width, int height) {
    }

    public void close() {
        closed = true;
        renderer.cleanup();
        MCEF.closed(this);
    }

    public void sendMouseMove(int x, int y) {
    }

    public void sendMousePress(int x, int y, int button) {
    }

    public void sendMouseRelease(int x, int y, int button) {
    }

    public void sendMouseWheel(int x, int y, double amount, int modifiers) {
    }

    public void sendKeyPress(int keyCode, long scanCode, int modifiers) {
    }

    public void sendKeyRelease(int keyCode, long scanCode, int modifiers) {
    }

    public void sendKeyTyped(char c, int modifiers) {
    }
}
