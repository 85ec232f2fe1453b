/*
 * Gives an event or key the string that WebBridge.dispatchEvent sends.
 */
package com.brasano.webview.api;

public interface HasValue {
    String getValue();
}
