package com.brasano.webview.api;

public interface PageListener {
    void onPageFinished();
}
