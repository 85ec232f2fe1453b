package com.brasano.webview.api;

public interface PlayerReadyCallback {
    void onReady();
}
