/*
 * Contract for talking to the page: running scripts, reporting errors and messages, and
 * dispatching HasValue events.
 */
package com.brasano.webview.api;

import android.webkit.ValueCallback;

public interface WebBridge {
    String evaluateScript(String script, ValueCallback<String> callback);
    void sendError(String message);
    void dispatchEvent(HasValue event);
    void sendMessage(String event, String message);
}
