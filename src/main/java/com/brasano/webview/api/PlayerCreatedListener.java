package com.brasano.webview.api;

public interface PlayerCreatedListener {
    public void onPlayerCreated();
}
