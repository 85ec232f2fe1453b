/*
 * Moves a page's full-screen video view into a separate container and back, and answers the page's
 * geolocation prompts. onShowCustomView attaches the view to the full-screen container and hides
 * the content container; onHideCustomView reverses this. The customView field is the shared state:
 * isCustomViewShowing reports it, and a hide call while it is null does nothing. Geolocation is
 * granted only when the origin's domain matches the domain given at construction, which
 * WebViewWrapper.init passes as the portal's domain.
 */
package com.brasano.webview.wrapper;

import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.brasano.webview.device.UrlUtils;

/**
 * Handles full screen playing and picking geo location.
 */
class FullscreenChromeClient extends WebChromeClient {
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private FrameLayout contentContainer;
    private String portalDomain;

    public FullscreenChromeClient(FrameLayout fullScreen, FrameLayout content, String domain) {
        super();
        fullscreenContainer = fullScreen;
        contentContainer = content;
        portalDomain = domain;
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * The third argument, false, means the answer is not retained, so this prompt runs again for
     * each later request.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // permit the portal's own domain to get geo location automatically
        callback.invoke(origin, UrlUtils.getDomain(origin).equals(portalDomain), false);
    }

    @Override
    public void onHideCustomView() {
        // Makes repeated hide calls harmless, for example a back press after the view has already
        // been removed.
        if (customView == null)
            return;

        contentContainer.setVisibility(View.VISIBLE);
        customView.setVisibility(View.GONE);
        fullscreenContainer.setVisibility(View.GONE);
        fullscreenContainer.removeView(customView);

        if (customViewCallback != null) {
            String callbackClassName = customViewCallback.getClass().getName();
            // Chromium callbacks are not notified here
            if (!callbackClassName.contains(".chromium.")) {
                // Tells WebView that the custom view has been dismissed.
                customViewCallback.onCustomViewHidden();
            }
        }

        customView = null;
        super.onHideCustomView();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customViewCallback = callback;
        // MATCH_PARENT in both directions makes the video fill the whole full-screen container.
        fullscreenContainer.addView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        customView = view;
        contentContainer.setVisibility(View.GONE);
        fullscreenContainer.setVisibility(View.VISIBLE);
        // Raises the container above its siblings so views drawn later do not cover the video.
        fullscreenContainer.bringToFront();
        super.onShowCustomView(view, callback);
    }
}
