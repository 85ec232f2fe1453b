package bg.brasano.rc.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import bg.brasano.rntv.tv.R;

import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.exoplayer.PlayerHolder;

import java.lang.reflect.Method;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts TvActivity (or, with -Dactivity=MainActivity, MainActivity) under Robolectric and prints
 * what it shows: mvn -q test-compile exec:exec@start [-Dactivity=MainActivity]. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Class<? extends Activity> type = "MainActivity".equals(System.getProperty("activity"))
                ? MainActivity.class : TvActivity.class;
        // A kept device GUID needs no registration; the remote log goes to this machine.
        DeviceInfo.storeIds("starter-guid", "starter-id");
        ReflectionHelpers.setStaticField(type, "logUrl", "http://127.0.0.1:9/bb/android/log.aspx");

        Activity activity = Robolectric.buildActivity(type).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        System.out.println(type.getSimpleName() + " started");
        System.out.println("WebView loads:  " + web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("rcPlayer");
        TreeSet<String> calls = new TreeSet<>();
        for (Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) calls.add(method.getName());
        }
        System.out.println("rcPlayer:       " + bridge.getClass().getName() + " " + calls);
        System.out.println("player:         " + PlayerHolder.getPlayer().getClass().getSimpleName());
        View loading = activity.findViewById(R.id.loadingView);
        System.out.println("loading view:   " + (loading != null && loading.getVisibility() == View.VISIBLE ? "shown" : "gone"));

        System.out.println("-- page load finished --");
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        loading = activity.findViewById(R.id.loadingView);
        System.out.println("loading view:   " + (loading != null && loading.getVisibility() == View.VISIBLE ? "shown" : "gone"));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String lastUrl = web.getLastLoadedUrl();
        String lastScript = null;
        Pattern event = Pattern.compile("(?:initEvent\\(|eventType = )'([^']+)'");
        long end = SystemClock.uptimeMillis() + 6000;
        for (int i = 0; i < 200; i++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) break;
            looper.runOneTask();
            if (!web.getLastLoadedUrl().equals(lastUrl)) {
                lastUrl = web.getLastLoadedUrl();
                Matcher m = event.matcher(lastUrl);
                System.out.println("page event:     " + (m.find() ? m.group(1) : lastUrl));
            }
            if (web.getLastEvaluatedJavascript() != null && !web.getLastEvaluatedJavascript().equals(lastScript)) {
                lastScript = web.getLastEvaluatedJavascript();
                System.out.println("page script:    " + lastScript);
            }
        }
    }
}
