/*
 * Delivers native events to the page shown in a WebView by building small JavaScript snippets that
 * dispatch a window event, then loading them as javascript: URLs on the view's thread. Events are
 * dropped until onPageFinished sets pageFinished, so that call must come before any event that is
 * meant to arrive. Remote keys go through dispatchKey, which drops a quickly repeated play/pause
 * key and sends the rest as androidKeyDown events. Messages and errors travel as CustomEvents that
 * carry a string, and evaluateScript runs arbitrary script with an optional result callback.
 */
package com.brasano.webview.wrapper;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brasano.webview.enums.AppLifecycleEvent;
import com.brasano.webview.enums.RemoteKey;
import com.brasano.webview.api.HasValue;
import com.brasano.webview.api.PageListener;
import com.brasano.webview.api.WebBridge;
import com.brasano.webview.log.RemoteLogger;

/**
 * Sends event messages to the page rendered in the webView.
 *
 * It also filters media keys: a play/pause key that repeats the previous one
 * within a second is not passed to the page.
 */
public class JsEventDispatcher implements WebBridge, PageListener {
    private final String tag = JsEventDispatcher.class.getSimpleName();
    protected final String javascriptPrefix = "javascript:";
    /**
     * Both placeholders receive the event name: one is used for createEvent/initEvent, the other
     * for the Event constructor fallback.
     */
    private final String simpleEventScript = "(function() { var customEvent; if (document.createEvent) { customEvent = document.createEvent('Event'); customEvent.initEvent('%s', false, true); } else { customEvent = new Event('%s'); } window.dispatchEvent(customEvent); }());";
    private final String errorEventName = "androidError";
    /**
     * eventType and eventData are placed inside single quotes, which is why sendMessage escapes
     * both values first.
     */
    private final String eventScript = "(function() { var customEvent, eventType = '%s', eventData = '%s'; if (document.createEvent) { customEvent = document.createEvent('CustomEvent'); customEvent.initCustomEvent(eventType, false, true, eventData); } else { customEvent = new Event(eventType, eventData); } window.dispatchEvent(customEvent); }());";
    private final String keyDownEventName = "androidKeyDown";
    /**
     * keyCode is inserted with %d as a bare number, so the page receives it as a numeric property
     * of the event detail.
     */
    private final String keyDownScript = "(function() { var customEvent, eventType = '%s', eventData = { keyName: '%s', keyCode: %d }; if (document.createEvent) { customEvent = document.createEvent('CustomEvent'); customEvent.initCustomEvent(eventType, false, true, eventData); } else { customEvent = new Event(eventType, eventData); } window.dispatchEvent(customEvent); }());";

    protected WebView webView;
    protected boolean pageFinished;
    
    /**
     * Static, so the play/pause filter state is shared by every dispatcher instance in the
     * process.
     */
    static long lastMediaEventTime;
    static RemoteKey lastKey;

    public JsEventDispatcher(WebView webView) {
        this.webView = webView;
        pageFinished = false;
    }

    /** dispatches an 'androidKeyDown' event with the key name and code to the page **/
    private void dispatchKeyDown(final String keyName, final int keyCode) {
        if (!pageFinished) return;   // scripts are not ready yet
        RemoteLogger.getInstance().debug(tag, "dispatchEvent(" + keyName + ", " + keyCode + ")");
        loadJavascript(javascriptPrefix + String.format(keyDownScript, keyDownEventName, keyName, keyCode));
    }

    @Override
    public void sendError(String message) {
        sendMessage(errorEventName, message);
    }

    @Override
    public void sendMessage(final String eventType, final String eventData) {
        if (!pageFinished) return;   // scripts are not ready yet
        RemoteLogger.getInstance().debug(tag, "dispatchEvent(" + eventType + "): " + eventData);
        loadJavascript(javascriptPrefix + String.format(eventScript, escapeJs(eventType), escapeJs(eventData)));
    }

    /** escapes a value for a single-quoted JavaScript string literal **/
    private static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled first; doing this later would also double the backslashes added
        // for quotes and newlines. Example: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public String evaluateScript(final String script, final ValueCallback<String> callback) {
        // Below KitKat nothing runs and the callback is never called. The method returns null in
        // every case, so results arrive only through the callback.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (callback == null) {
                // A no-op callback is passed when the caller gives none.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                });
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(script, callback);
                    }
                });
            }
        }
        return null;
    }

    @Override
    public void dispatchEvent(HasValue eventType) {
        dispatchSimpleEvent(eventType.getValue());
    }

    @Override
    public void onPageFinished() {
        // The flag is set before dispatching; otherwise dispatchSimpleEvent would drop the
        // page-finished event itself.
        pageFinished = true;
        dispatchEvent(AppLifecycleEvent.ON_PAGE_FINISHED);
    }
    
    public void dispatchKey(RemoteKey key){
    	boolean sendKeyEvent = true;
    	// Example: play/pause is sent at 0 ms. A second press at 600 ms is skipped, and a third at
    	// 1300 ms is also skipped, because every call resets the time, whether the key was sent or
    	// not. Only play/pause following play/pause is filtered; other keys are never filtered
    	// here.
    	if(lastKey != null && lastMediaEventTime!=0){
			if(lastKey.equals(RemoteKey.MEDIA_PLAY_PAUSE)){
				if(lastKey.equals(key) && System.currentTimeMillis() - lastMediaEventTime < 1000){
					// skip the event
					sendKeyEvent = false;
				}
			}
		}
    	if(sendKeyEvent){
    		dispatchKeyDown(key.getValue(),key.getCode());
		}
    	// Updated even for skipped keys, so repeated presses keep extending the one-second window.
    	lastKey = key;
		lastMediaEventTime = System.currentTimeMillis();
    }

    /** events without data, e.g. the values of com.brasano.webview.enums.AppLifecycleEvent **/
    public void dispatchSimpleEvent(final String eventName) {
        if (!pageFinished) return;   // scripts are not ready yet
        RemoteLogger.getInstance().debug(tag, "dispatchEvent(" + eventName + ")");
        loadJavascript(javascriptPrefix + String.format(simpleEventScript, eventName, eventName));
    }

    protected void loadJavascript(final String javascript) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // loadUrl with the javascript: prefix runs the script in the current page instead
                // of navigating. Posting keeps the call on the view's thread, whatever thread the
                // caller uses.
                webView.loadUrl(javascript);
            }
        });
    }

}
