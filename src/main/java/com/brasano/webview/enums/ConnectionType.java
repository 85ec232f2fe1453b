/*
 * Connection states that NetworkChangeReceiver dispatches; getValue gives the event string, and
 * NONE stands for no connected network.
 */
package com.brasano.webview.enums;

import com.brasano.webview.api.HasValue;

public enum ConnectionType implements HasValue {
    WIFI("wifiConnection"),
    MOBILE("cellularConnection"),
    NONE("noConnection"),
    ETHERNET("ethernetConnection");

    private String value;
    ConnectionType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
