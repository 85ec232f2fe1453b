package com.brasano.webview.api;

public interface Listener {
    public void onEvent();
}
