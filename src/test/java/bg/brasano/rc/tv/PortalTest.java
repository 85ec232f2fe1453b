package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;


import bg.brasano.rntv.tv.R;

import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.wrapper.JsEventDispatcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-6 (start, page errors, links, back, keys, lifecycle), run alike in TvActivity and MainActivity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = PortalTest.DebugFlag.class)
public class PortalTest {
    /** WebView's shadow that keeps whether remote debugging of its pages was turned on. */
    @Implements(WebView.class)
    public static class DebugFlag extends ShadowWebView {
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Parameters(name = "{0}")
    public static Collection<Object[]> activities() {
        return Arrays.asList(new Object[][] {{TvActivity.class}, {MainActivity.class}});
    }

    private final Class<? extends Activity> type;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private WebView webView;
    private String portal;

    public PortalTest(Class<? extends Activity> type) {
        this.type = type;
    }

    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(JsEventDispatcher.class, "lastKey", null);
        ReflectionHelpers.setStaticField(com.brasano.webview.commandsReceiver.class, "lastPongTime", 0L);
        ReflectionHelpers.setStaticField(type, "keyMappings", null);
    }

    private void start() {
        controller = TestApp.start(type);
        activity = controller.get();
        webView = TestApp.webView(activity);
        portal = ReflectionHelpers.getStaticField(type, "portalUrl");
    }

    private void startLoaded() {
        start();
        TestApp.finishPageLoad(activity);
    }

    /** Runs what is posted (advancing the clock by ms) and answers the page's last URL or event. */
    private String page(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return TestApp.web(activity).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return TestApp.web(activity).getWebViewClient();
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : null;
    }

    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    // Job 1
    @Test
    public void startLoadsPortalAndPageFinishHidesLoadingAndSchedulesHubConnect() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertTrue(portal.endsWith("/bb/prod"));
        assertEquals(portal, TestApp.web(activity).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
        assertFalse(DebugFlag.enabled);   // a release build's page is not open to remote debugging
        List<String> located = new ArrayList<>();
        for (String origin : new String[] {portal.replace("/bb/prod", "/"), "https://ads.example.org/"}) {
            TestApp.web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> located.add(o + " " + allow));
        }
        assertEquals(Arrays.asList(portal.replace("/bb/prod", "/") + " true", "https://ads.example.org/ false"), located);
        TestApp.finishPageLoad(activity);
        assertNull(activity.findViewById(R.id.loadingView));
        assertTrue(page(0).contains("initEvent('onPageFinished'"));
        page(5000);
        assertTrue(TestApp.web(activity).getLastEvaluatedJavascript().contains("rcmw.connectToMessagingHub()"));
    }

    @Test
    public void noNetworkShowsErrorDialogAndRetriesEveryThreeSeconds() {
        setConnected(false);
        start();
        assertNull(TestApp.web(activity).getLastLoadedUrl());
        assertEquals("Няма връзка с интернет: Свържете устройството към мрежата.", dialogMessage());
        page(3000);
        assertNull(TestApp.web(activity).getLastLoadedUrl());
        setConnected(true);
        assertEquals(portal, page(3000));
        assertNull(dialogMessage());
    }

    // Job 2
    @Test
    public void loadErrorShowsDialogAndReloadsAndRedirectLoopLoadsLogout() {
        startLoaded();
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", portal);
        assertEquals("Грешка при връзката: WebClient received host lookup error with code[-2]. Try again later.",
                dialogMessage());
        webView.loadUrl("about:blank");
        assertEquals(portal, page(3000));
        client().onReceivedError(webView, WebViewClient.ERROR_REDIRECT_LOOP, "loop", portal);
        assertEquals(portal.replace("/prod", "/logout"), page(0));
    }

    @Test
    public void eachSslErrorShowsItsDialogThenReloads() {
        startLoaded();
        int[] errors = {SslError.SSL_NOTYETVALID, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH,
                SslError.SSL_UNTRUSTED, SslError.SSL_DATE_INVALID, SslError.SSL_INVALID};
        String[] texts = {"Сертификатът още не е валиден.", "Сертификатът е изтекъл.", "Името в сертификата не съвпада.",
                "Сертификатът не е от доверен издател.", "Датата на сертификата е невалидна.", "Грешка в SSL връзката."};
        SslCertificate certificate = new SslCertificate("portal", "ca", (Date) null, (Date) null);
        for (int i = 0; i < errors.length; i++) {
            webView.loadUrl("about:blank");
            client().onReceivedSslError(webView, null, new SslError(errors[i], certificate, portal));
            assertEquals("Грешка при връзката: WebClient received SSL error. Try again later. " + texts[i], dialogMessage());
            assertEquals(portal, page(3000));
            assertNull(dialogMessage());
        }
        // a thumbnail's SSL error is passed over
        client().onReceivedSslError(webView, null, new SslError(SslError.SSL_EXPIRED, certificate, portal + "/ts-thumbnail/1.jpg"));
        assertNull(dialogMessage());
    }

    @Test
    public void errorNamesStandForCodesAndUnknownCodesKeepTheDescription() {
        startLoaded();
        int[] codes = {WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, -99};
        String[] names = {"connect", "timeout", "failed ssl handshake", "net::ERR_X"};
        for (int i = 0; i < codes.length; i++) {
            client().onReceivedError(webView, codes[i], "net::ERR_X", portal);
            assertEquals("Грешка при връзката: WebClient received " + names[i] + " error with code[" + codes[i]
                    + "]. Try again later.", dialogMessage());
        }
    }

    // Job 3
    @Test
    public void linksStayOpenSettingsGoToLauncherLaunchAppsOrView() throws Exception {
        startLoaded();
        assertFalse(client().shouldOverrideUrlLoading(webView, portal.replace("/prod", "/movies")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client().shouldOverrideUrlLoading(webView, "open://com.android.settings"));
        page(200);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client().shouldOverrideUrlLoading(webView, "open://launcher"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName tvApp = new ComponentName("com.example.tv", "com.example.tv.Main");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tvApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tvApp, main);
        assertTrue(client().shouldOverrideUrlLoading(webView, "launchapp://com.example.tv"));
        page(200);
        assertEquals(tvApp, shadowOf(app).getNextStartedActivity().getComponent());
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "bg.brasano.rc.launcher";
        shadowOf(app.getPackageManager()).installPackage(launcher);
        assertTrue(client().shouldOverrideUrlLoading(webView, "launchapp://com.example.tv"));
        page(200);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent run = broadcasts.get(broadcasts.size() - 1);
        assertEquals("bg.brasano.launcher.RUN_APP", run.getAction());
        assertEquals("com.example.tv", run.getStringExtra("packageName"));

        assertTrue(client().shouldOverrideUrlLoading(webView, "https://news.example.org/a"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example.org/a", view.getDataString());
    }

    // Job 4
    @Test
    public void backShowsToastThenSecondPressLeavesAndFullscreenViewClosesFirst() {
        startLoaded();
        FrameLayout fullscreen = activity.findViewById(R.id.target_view);
        WebChromeClient chrome = TestApp.web(activity).getWebChromeClient();
        chrome.onShowCustomView(new View(activity), null);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onBackPressed();
        assertEquals("Натиснете Back отново.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        page(2000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Job 5
    @Test
    public void remoteKeysReachPageAsAndroidKeyDownWithNameAndCode() {
        startLoaded();
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_PROG_RED,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD};
        String[] events = {"mediaPlayPause', keyCode: 10006", "info', keyCode: 73", "redsony', keyCode: 183",
                "volumeUp', keyCode: 10001", "backKey', keyCode: 10004", "mediaPlayNextTrack', keyCode: 10008"};
        for (int i = 0; i < keys.length; i++) {
            webView.loadUrl("about:blank");
            key(keys[i]);
            assertTrue(page(1000).contains("eventType = 'androidKeyDown', eventData = { keyName: '" + events[i]));
        }
        assertTrue(((List<?>) ReflectionHelpers.getStaticField(type, "keyMappings")).isEmpty());
    }

    @Test
    public void playPauseRepeatedWithinOneSecondIsDropped() throws InterruptedException {
        startLoaded();
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        page(0);
        webView.loadUrl("about:blank");
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("about:blank", page(0));
        Thread.sleep(1000); // the filter reads the wall clock
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(page(0).contains("mediaPlayPause"));
        // another key in between lets the next play/pause through at once
        key(KeyEvent.KEYCODE_INFO);
        webView.loadUrl("about:blank");
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(page(0).contains("mediaPlayPause"));
    }

    @Test
    public void liveTvMediaSessionPlayPauseReachesPage() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LIVE_TV, true);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "mediaSession", null);
        startLoaded();
        Object session = ReflectionHelpers.getStaticField(DeviceInfo.class, "mediaSession");
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(page(0).contains("keyName: 'mediaPlayPause', keyCode: 10006"));
        ReflectionHelpers.setStaticField(DeviceInfo.class, "mediaSession", null);
    }

    // Job 6
    @Test
    public void lifecycleEventsStandByBroadcastsAndRestartAfterStopReloads() throws InterruptedException {
        startLoaded();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent standBy = broadcasts.get(0);
        assertEquals("bg.brasano.rc.tv.STAND_BY_MODE", standBy.getAction());
        assertFalse(standBy.getBooleanExtra("state", true));
        controller.pause();
        assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("state", false));
        controller.stop();
        assertTrue(page(0).contains("initEvent('onAppPause'"));
        Thread.sleep(5); // the restart comes later on the wall clock
        controller.restart();
        assertEquals(portal, page(0));
        controller.resume();
        assertFalse(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("state", true));
        controller.pause().stop().destroy();
        assertTrue(page(0).contains("initEvent('onAppDestroy'"));
    }
}
