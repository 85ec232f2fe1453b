package com.brasano.webview.api;

import android.webkit.ValueCallback;

public interface WebBridge {
    String evaluateScript(String script, ValueCallback<String> callback);
    void loadUrl(String url);
    void setConnectionType(HasValue type);
    void sendMessage(String event, String message);
}
