package bg.brasano.rc.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import bg.brasano.rntv.tv.R;

import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.wrapper.JavascriptBridge;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Starts an activity of the app under Robolectric the way the tests need it. */
public final class TestApp {
    private TestApp() {}

    /** Starts the activity (created, started, resumed); the GUID is kept and the remote log goes to this machine. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type) {
        DeviceInfo.storeIds("test-guid", "test-id");
        ReflectionHelpers.setStaticField(DeviceInfo.class, "commandsReceiver", null);
        ReflectionHelpers.setStaticField(type, "logUrl", "http://127.0.0.1:9/log.aspx");
        return Robolectric.buildActivity(type).setup();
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
}
