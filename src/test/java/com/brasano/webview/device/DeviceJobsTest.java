package com.brasano.webview.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Pair;

import bg.brasano.rc.tv.TestApp;
import bg.brasano.rc.tv.TvActivity;
import bg.brasano.rc.tv.VendorBox;
import bg.brasano.rntv.tv.R;

import com.brasano.webview.wrapper.JavascriptBridge;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12-16 and 19 as the page and the box run them: device facts, sound and screen, settings, system calls,
 *  recommendations and the device's registration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void androidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void deviceFactsReachThePage() throws Exception {
        ShadowSystemProperties.override("ro.serialno", "SN42");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.hisi.audio.decoder.aac").setIsVendor(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2)).build()).build());
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ethernet);
        VendorBox.start(VendorBox.sink());
        JavascriptBridge rcPlayer = TestApp.rcPlayer(TestApp.start(TvActivity.class).get());

        JSONObject info = new JSONObject(rcPlayer.getDeviceInfo());
        assertEquals("Selnelor", info.getString("manufacturer"));
        assertEquals("test-guid", info.getString("deviceguid"));
        assertEquals("SN42", info.getString("serialNumber"));
        assertTrue(info.getString("extra").startsWith("<display><HDCPstate>19</HDCPstate>"));
        assertTrue(info.getString("extra").contains("<SinkName>KD-55X</SinkName><Size>121/68</Size>"));
        assertEquals(rcPlayer.getDeviceId(), info.getString("mac"));
        assertEquals(rcPlayer.getLocalIpAddress(rcPlayer.getDeviceId()), info.getString("ipaddress"));
        assertEquals("0123456789abcdef", rcPlayer.getAndroidDeviceId());
        assertEquals("SN42", rcPlayer.getDeviceSerialNumber());
        assertEquals("[OMX.hisi.audio.decoder.aac,types=[audio/mp4a-latm],Vendor]", rcPlayer.getDeviceCodecs());
        assertEquals("ETHERNET", rcPlayer.getNetworkType());
        assertEquals("wifi", rcPlayer.connectionType());
        assertEquals("127.0.0.1", rcPlayer.getHostIPAddress("http://localhost:8080/bb/prod", true));
        assertEquals(320, rcPlayer.getScreenWidth());
        assertEquals(470, rcPlayer.getScreenHeight());
        assertEquals(4, rcPlayer.getApiVersion());
        assertEquals("TvActivity", rcPlayer.getLaunchingActivityTag());
        assertFalse(rcPlayer.getSettingsInstalled());
    }

    @Test
    public void soundAndScreenFollowThePage() {
        Activity activity = TestApp.start(TvActivity.class).get();
        JavascriptBridge rcPlayer = TestApp.rcPlayer(activity);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        rcPlayer.setVolume(40);
        assertEquals(Math.round(40 * max / 100.0), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(40, rcPlayer.getVolume());
        assertEquals(100f / max, rcPlayer.getVolumeStep(), 0.001);
        rcPlayer.mute(1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(rcPlayer.isMute());
        rcPlayer.mute(0);
        assertEquals(Math.round(40 * max / 100.0), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        rcPlayer.setBrightness(30);
        rcPlayer.setScreenOrientation("portrait");
        rcPlayer.setBackgroundColor("#ff0000");
        rcPlayer.setBackgroundColor("rgb(0, 0, 255)");   // a notation the platform does not read: the colour stays
        rcPlayer.showToast("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30f, rcPlayer.getBrightness(), 0.01);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyValuesAreKeptAndSentToTheSettingsApp() {
        JavascriptBridge rcPlayer = TestApp.rcPlayer(TestApp.start(TvActivity.class).get());
        rcPlayer.setKeyValue("ParentalPin", "1234");
        assertEquals("1234", rcPlayer.getKeyValue("ParentalPin", "none"));
        Intent sent = lastBroadcast();
        assertEquals("bg.brasano.settings.SET_KEY_VALUE", sent.getAction());
        assertEquals("ParentalPin", sent.getStringExtra("key_name"));
        assertEquals("1234", sent.getStringExtra("key_value"));

        // the same value again is not sent again; the settings app's own keys are not the page's to keep
        int count = shadowOf(app).getBroadcastIntents().size();
        rcPlayer.setKeyValue("ParentalPin", "1234");
        rcPlayer.setKeyValue("DeviceGUID", "other");
        assertEquals("none", rcPlayer.getKeyValue("DeviceGUID", "none"));
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());

        // the web's messaging hub is on until the hub itself calls
        SettingsStore.enabled = true;
        assertTrue(rcPlayer.getMessagingHubWebEnabled());
        app.sendBroadcast(new Intent("bg.brasano.MessagingHubCmd").putExtra("packageName", "bg.brasano.launcher")
                .putExtra("sender", "bg.brasano.launcher").putExtra("message", "pong"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rcPlayer.getMessagingHubWebEnabled());
    }

    @Test
    public void systemCallsReachTheBoxAndTheApp() {
        Activity activity = TestApp.start(TvActivity.class).get();
        JavascriptBridge rcPlayer = TestApp.rcPlayer(activity);
        rcPlayer.rebootDevice();
        assertEquals("bg.brasano.updater.REBOOT_DEVICE", lastBroadcast().getAction());
        for (String change : Arrays.asList("enter", "cancel", "exit")) {
            rcPlayer.onStandByModeChange(change);
            assertEquals("bg.brasano.rc.tv.STAND_BY_MODE", lastBroadcast().getAction());
            assertEquals(change.equals("enter"), lastBroadcast().getBooleanExtra("state", false));
        }

        TestApp.webView(activity).loadUrl("https://provision.portal.example/bb/prod/epg");
        rcPlayer.reloadHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://provision.portal.example/bb/prod", TestApp.web(activity).getLastLoadedUrl());

        rcPlayer.exit();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // reloadApp starts the app anew in a new task and ends this process
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission permission) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            rcPlayer.reloadApp();
        } finally {
            System.setSecurityManager(system);
        }
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eventInfoPostsARecommendationThatOpensTheAppWithItsCommand() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LIVE_TV, true);
        ActivityController<TvActivity> running = TestApp.start(TvActivity.class);
        JavascriptBridge rcPlayer = TestApp.rcPlayer(running.get());
        rcPlayer.sendEventInfo("{\"channelName\": \"BNT 1\", \"eventTitle\": \"News\", \"eventDescr\": \"Evening news\", "
                + "\"eventStart\": \"1700000000000\", \"command\": \"open-channel:12\"}");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification recommendation = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("News", recommendation.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Evening news", recommendation.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.CATEGORY_RECOMMENDATION, recommendation.category);

        Intent picked = shadowOf(recommendation.contentIntent).getSavedIntent();
        assertEquals(TvActivity.class.getName(), picked.getComponent().getClassName());
        running.pause().stop();
        running.newIntent(picked).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(\"open-channel\", \"12\")",
                TestApp.web(running.get()).getLastEvaluatedJavascript());
    }

    @Test
    public void deviceGuidIsAskedForOnceThenKept() throws Exception {
        Activity activity = TestApp.start(TvActivity.class).get();
        BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        HttpServer server = TestApp.serve("{\"DeviceGuid\": \"guid-1\"}", asked);
        String portal = "http://127.0.0.1:" + server.getAddress().getPort() + "/bb/prod";
        try {
            DeviceInfo.storeIds("no_value", "no_value");
            DeviceInfo.resolveDeviceGuid(activity, portal);
            String request = asked.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.matches("/bb/prod/\\.\\./android/DeviceRegister\\.aspx\\?.*"));
            assertTrue(request, request.contains("aIDD=0f%3A67%3A89%3Aab%3Acd%3Aef"));
            for (long end = System.currentTimeMillis() + 10000; DeviceInfo.getDeviceGuid().equals("no_value")
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("guid-1", DeviceInfo.getDeviceGuid());
            assertEquals("guid-1", activity.getPreferences(0).getString("DeviceGUID", null));

            DeviceInfo.storeIds("no_value", "no_value");
            assertEquals("guid-1", DeviceInfo.resolveDeviceGuid(activity, portal));
            assertNull(asked.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void buildQueryEncodesNamesAndValuesAndNamesMissingValuesNull() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(new Pair<>("client", "rn tv&co"));
        pairs.add(new Pair<>("apk version", null));
        assertEquals("?client=rn+tv%26co&apk+version=null", DeviceInfo.buildQuery(pairs));
        assertEquals("", DeviceInfo.buildQuery(new ArrayList<>()));
    }

    @Test
    public void resolveHostGivesAnIpv4HostOnlyWhenIpv4IsAskedFor() {
        assertEquals("127.0.0.1", DeviceInfo.resolveHost("http://127.0.0.1:8080/bb/prod", true));
        assertEquals("127.0.0.1", DeviceInfo.resolveHost(" 127.0.0.1 ", true));
        assertNull(DeviceInfo.resolveHost("http://127.0.0.1:8080/bb/prod", false));
    }
}
