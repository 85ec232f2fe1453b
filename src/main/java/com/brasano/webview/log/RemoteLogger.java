/*
 * Singleton that sends log lines to a remote endpoint as HTTP GET requests queued through
 * RequestManager. Nothing is sent until init supplies the manager and the base URL. The public
 * level methods check the enabled switch and then the minimum-level gate in logAtLevel. forceError
 * skips both checks, and forceInfo skips only the level gate. sendLog suppresses runs of identical
 * messages and builds the query string.
 */
package com.brasano.webview.log;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RemoteLogger {
    public static boolean enabled = true;

    private static RemoteLogger instance;

    private RequestManager requestManager;
    private String baseUrl, token, extra = "0";

    private SimpleDateFormat dateFormat;

    public String logUrl = "";

    private String lastMessage = "";
    private int repeatCount = 0;

    /**
     * This is the only assignment, so logAtLevel passes error and filters out info, debug and
     * verbose.
     */
    private int minLevel = Log.ERROR;

    // Constructor is private for the sake of this singleton
    private RemoteLogger() {

    }

    public static synchronized RemoteLogger getInstance() {
        if (instance == null) {
            instance = new RemoteLogger();
        }
        return instance;
    }

    private void logAtLevel(String tag, String message, int level) {
        if(requestManager != null && minLevel <= level) {
            sendLog(tag, message, level);
        }
    }

    private void sendLog(String tag, String message, int level) {
        if (requestManager == null) return;
        if (message == null) message = "null";

        // Identical consecutive messages are marked after three repeats and dropped after four
        if (lastMessage.equals(message)) {
            // A new message resets the count to 0, and copies two to four raise it to 3 and are
            // sent unchanged. The fifth copy gets the prefix and its level drops one step, such as
            // ERROR to WARN, and the sixth copy onward is dropped. lastMessage keeps the
            // unprefixed text, so the count carries on.
            repeatCount++;
            if (repeatCount > 4) {
                return;
            } else if (repeatCount > 3) {
                message = "Repeat silence: " + message;
                level--;
                if (level < Log.VERBOSE) level = Log.VERBOSE;
            }
        } else {
            lastMessage = message;
            repeatCount = 0;
        }

        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        }
        String dateTime = dateFormat.format(new Date());

        // Parameters are joined with '&', so baseUrl must already open the query string. The tag
        // and message are joined by an encoded colon.
        String url = String.format("%s&message=%s%s%s", baseUrl, URLEncoder.encode(tag), URLEncoder.encode(":"), URLEncoder.encode(message));
        // The date pattern holds only digits, dashes, an underscore and dots, so it is appended
        // unencoded.
        url += String.format("&datetime=%s", dateTime);
        url += String.format("&type=%s", levelName(level));
        // setExtra(null) leaves the bb parameter out; it defaults to "0".
        if(extra != null) {
            url += String.format("&bb=%s", extra);
        }

        StringRequest request = RequestManager.newRequest(url);
        requestManager.addRequest(request);
    }

    public void forceError(String tag, String message) {
        sendLog(tag, message, Log.ERROR);
    }

    public void error(String tag, String message) {
        logAtLevel(tag, message, Log.ERROR);
    }

    public void forceInfo(String tag, String message) {
        if(!enabled) return;
        sendLog(tag, message, Log.INFO);
    }

    public void info(String tag, String message) {
        if(!enabled) return;
        logAtLevel(tag, message, Log.INFO);
    }

    public void debug(String tag, String message) {
        if(!enabled) return;
        logAtLevel(tag, message, Log.DEBUG);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void init(RequestManager manager, String uri) {
        requestManager = manager;
        baseUrl = uri;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
    }

    public void verbose(String tag, String message) {
        if(!enabled) return;
        logAtLevel(tag, message, Log.VERBOSE);
    }

    private String levelName(int level) {
        switch (level) {
            case Log.ASSERT:
                return "assert";
            case Log.VERBOSE:
                return "verbose";
            case Log.DEBUG:
                return "debug";
            case Log.INFO:
                return "info";
            case Log.WARN:
                return "warn";
            case Log.ERROR:
                return "error";
            // Any level without a name of its own, such as a value outside the Log constants, is
            // reported as error.
            default:
                return "error";
        }
    }
}
