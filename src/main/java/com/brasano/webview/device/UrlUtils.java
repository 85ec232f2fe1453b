/*
 * Extracts the host, and from it a domain of the last two labels, out of URL strings; getDomain
 * builds on getHost.
 */
package com.brasano.webview.device;

public final class UrlUtils {
    // Keeps the last two labels of the host
    public static String getDomain(String url) {
        String host = getHost(url);
        int firstDot = host.indexOf('.');
        int lastDot = host.lastIndexOf('.');
        int pos = 0;
        while (firstDot < lastDot) {
            pos = firstDot + 1;
            firstDot = host.indexOf('.', pos);
        }
        if (pos > 0) {
            return host.substring(pos);
        }
        return host;
    }

    public static String getHost(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        int doubleslash = url.indexOf("//");
        int start = doubleslash == -1 ? 0 : doubleslash + 2;
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        int start_port = url.indexOf(':', start);
        if (start_port > 0 && start_port < end) {
            end = start_port;
        }
        return url.substring(start, end);
    }
}
