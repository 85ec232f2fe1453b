/*
 * Lifecycle and page events sent to the web side through WebBridge.dispatchEvent. Each constant
 * carries the event name that getValue returns, which differs from its Java name.
 */
package com.brasano.webview.enums;

import com.brasano.webview.api.HasValue;

public enum AppLifecycleEvent implements HasValue {
    ON_APP_START("onAppStart"),
    ON_APP_RESUME("onAppResume"),
    ON_APP_PAUSE("onAppPause"),
    ON_APP_STOP("onAppStop"),
    ON_APP_DESTROY("onAppDestroy"),
    ON_PAGE_FINISHED("onPageFinished"),
    RESET_TIMERS("resetTimers");

    private String value;
    AppLifecycleEvent(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
