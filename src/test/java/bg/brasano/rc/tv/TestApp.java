package bg.brasano.rc.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import bg.brasano.rntv.tv.R;

import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.wrapper.JavascriptBridge;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Starts an activity of the app under Robolectric the way the tests need it. */
public final class TestApp {
    private TestApp() {}

    /** Starts the activity (created, started, resumed); the GUID is kept and the remote log goes to this machine. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type) {
        return start(type, null);
    }

    /** Starts the activity as above with the intent that launches it. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        DeviceInfo.storeIds("test-guid", "test-id");
        ReflectionHelpers.setStaticField(DeviceInfo.class, "commandsReceiver", null);
        ReflectionHelpers.setStaticField(type, "logUrl", "http://127.0.0.1:9/log.aspx");
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    public static ShadowWebView web(Activity activity) {
        return shadowOf(webView(activity));
    }

    /** Plays the portal's page load as the browser finishes it, then runs what it posted. */
    public static void finishPageLoad(Activity activity) {
        ShadowWebView web = web(activity);
        web.getWebViewClient().onPageFinished(webView(activity), web.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The object the page reaches as rcPlayer. */
    public static JavascriptBridge rcPlayer(Activity activity) {
        return (JavascriptBridge) web(activity).getJavascriptInterface("rcPlayer");
    }

    /** An HTTP server on 127.0.0.1 that answers every request with body and keeps each request's path and query;
     *  stop it when done. Its URL: "http://127.0.0.1:" + server.getAddress().getPort(). */
    public static HttpServer serve(String body, BlockingQueue<String> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
