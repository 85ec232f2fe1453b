package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import bg.brasano.rntv.tv.R;

import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.exoplayer.ExoPlayerController;
import com.brasano.webview.exoplayer.PlayerHolder;
import com.brasano.webview.wrapper.JavascriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    private ShadowWebView start(Class<? extends Activity> type) {
        DeviceInfo.storeIds("test-guid", "test-id");
        ReflectionHelpers.setStaticField(type, "logUrl", "http://127.0.0.1:9/log.aspx");
        Activity activity = Robolectric.buildActivity(type).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void tvActivityLoadsPortalWithBridgeAndExoPlayer() {
        ShadowWebView web = start(TvActivity.class);
        assertEquals("https://provision.portal.example/bb/prod", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("rcPlayer") instanceof JavascriptBridge);
        assertTrue(PlayerHolder.getPlayer() instanceof ExoPlayerController);
    }

    @Test
    public void mainActivityLoadsPortalWithBridgeAndExoPlayer() {
        ShadowWebView web = start(MainActivity.class);
        assertEquals("https://provision.rn-tv.com/bb/prod", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("rcPlayer") instanceof JavascriptBridge);
        assertTrue(PlayerHolder.getPlayer() instanceof ExoPlayerController);
    }
}
