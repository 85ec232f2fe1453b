package com.brasano.webview.exoplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bg.brasano.rc.tv.TestApp;
import bg.brasano.rc.tv.TvActivity;

import com.brasano.webview.wrapper.JavascriptBridge;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player.EventListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7 and 10: rcPlayer's playback through ExoPlayerController, its events, and replay on network return. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    static final String DASH = "http://127.0.0.1/live/news.mpd";
    private static final Pattern EVENT = Pattern.compile("(?:initEvent\\('|eventType = ')([^']+)'(?:, eventData = '([^']*)')?");
    private Activity activity;

    /** TvActivity started with the player's kept settings as at a first start, and its page loaded. */
    static Activity launch() {
        ReflectionHelpers.setStaticField(PlayerHolder.class, "drmScheme", "");
        ReflectionHelpers.setStaticField(PlayerHolder.class, "drmLicenseUrl", "");
        ReflectionHelpers.setStaticField(JavascriptBridge.class, "currentPlayerId", "");
        ReflectionHelpers.setStaticField(JavascriptBridge.class, "defaultPlayerId", "1");
        Activity activity = TestApp.start(TvActivity.class).get();
        TestApp.finishPageLoad(activity);
        return activity;
    }

    private JavascriptBridge start() {
        activity = launch();
        return TestApp.rcPlayer(activity);
    }

    /** Runs the main looper's work due within ms; the page's events in order, as "name" or "name:data". */
    static List<String> events(Activity activity, long ms) {
        ShadowWebView web = TestApp.web(activity);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        List<String> events = new ArrayList<>();
        ReflectionHelpers.setField(web, "lastUrl", null);
        while (!looper.isIdle() || looper.getNextScheduledTaskTime().toMillis() <= end && looper.getNextScheduledTaskTime().toMillis() > 0) {
            looper.runOneTask();
            String script = web.getLastLoadedUrl();
            Matcher event = EVENT.matcher(script == null ? "" : script);
            if (event.find()) events.add(event.group(1) + (event.group(2) == null ? "" : ":" + event.group(2)));
            ReflectionHelpers.setField(web, "lastUrl", null);
        }
        looper.idleFor(java.time.Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
        return events;
    }

    private List<String> events(long ms) {
        return events(activity, ms);
    }

    private static SimpleExoPlayer engine() {
        return ReflectionHelpers.getField(PlayerHolder.getPlayer(), "player");
    }

    private static Object source() {
        return ReflectionHelpers.getField(engine(), "mediaSource");
    }

    /** What the engine reports to its listeners (ExoPlayerController's among them). */
    private static void engineReports(Consumer<EventListener> report) {
        List<EventListener> listeners = ReflectionHelpers.getField(engine(), "listeners");
        listeners.forEach(report);
    }

    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // Job 10
    @Test
    public void rcPlayerPlaysAStreamThatThePageFollows() {
        JavascriptBridge rc = start();
        rc.play(DASH);
        assertEquals(asList("playbackResume", "playbackStart"), events(0));
        assertTrue(rc.isPlaying());
        assertEquals(1, rc.state());
        assertEquals(DASH, rc.getCurrentUrl());
        assertEquals("{\"ExoPlayer\" : \"1\"}", rc.getAvailablePlayers());
        rc.setCurrentPos(95);
        assertEquals(95, rc.getCurrentPos());
        rc.pause();
        assertEquals(asList("playbackResume"), events(0));   // the engine is ready, not playing
        assertFalse(rc.isPlaying());
        assertEquals(2, rc.state());
        rc.play();
        assertEquals(asList("playbackResume", "playbackStart"), events(0));
        assertTrue(rc.isPlaying());
        rc.stop();
        assertFalse(rc.isPlaying());
    }

    // Job 7
    @Test
    public void streamThatStalledIsPlayedAgainWhenTheNetworkIsBack() {
        JavascriptBridge rc = start();
        rc.play(DASH);
        events(0);
        Object stalled = source();
        network(null);
        assertEquals(asList("noConnection"), events(0));
        engine().stop();   // the engine gives up the stream it can no longer load
        assertFalse(rc.isPlaying());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(asList("wifiConnection", "playbackResume", "playbackStart"), events(0));
        assertNotSame(stalled, source());
        assertEquals(Uri.parse(DASH), ReflectionHelpers.getField(source(), "uri"));
        assertTrue(rc.isPlaying());
    }

    @Test
    public void pageSwitchesBetweenThePlayersTheBoxOffers() {
        ShadowBuild.setManufacturer("amlogic");
        ShadowBuild.setModel("nexbox-a95x");
        JavascriptBridge rc = start();
        assertEquals("{\"ExoPlayer\" : \"1\", \"RcPlayer\" : \"2\"}", rc.getAvailablePlayers());
        rc.setCurrentPlayer("2");
        assertTrue(PlayerHolder.getPlayer() instanceof VideoPlayer);
        rc.setCurrentPlayer("3");
        assertTrue(PlayerHolder.getPlayer() instanceof VideoPlayer);
        rc.setCurrentPlayer("1");
        rc.play(DASH);
        assertTrue(PlayerHolder.getPlayer() instanceof ExoPlayerController);
        assertEquals(asList("playbackResume", "playbackStart"), events(0));
    }

    @Test
    public void eachKindOfUrlGetsItsMediaSourceAndWidevineItsLicenseServer() {
        JavascriptBridge rc = start();
        Object[][] kinds = {{DASH, DashMediaSource.class}, {"http://127.0.0.1/vod/film.m3u8", HlsMediaSource.class},
                {"http://127.0.0.1/vod/film.ism/Manifest", SsMediaSource.class}, {"http://127.0.0.1/vod/film.mp4", ProgressiveMediaSource.class}};
        for (Object[] kind : kinds) {
            rc.play((String) kind[0]);
            assertEquals(kind[1], source().getClass());
            assertEquals(Uri.parse((String) kind[0]), ReflectionHelpers.getField(source(), "uri"));
            assertNull(ReflectionHelpers.getField(source(), "drmSessionManager"));
        }
        rc.play(DASH, "playready", "http://127.0.0.1/license");
        assertNull(ReflectionHelpers.getField(source(), "drmSessionManager"));
        rc.play(DASH, "widevine", "http://127.0.0.1/license");
        Object drm = ReflectionHelpers.getField(source(), "drmSessionManager");
        assertEquals(C.WIDEVINE_UUID, ReflectionHelpers.getField(drm, "uuid"));
        assertEquals("http://127.0.0.1/license", ReflectionHelpers.getField(ReflectionHelpers.getField(drm, "callback"), "defaultLicenseUrl"));
    }

    private static List<String> languages(DefaultTrackSelector selector) {
        DefaultTrackSelector.Parameters parameters = ReflectionHelpers.getField(selector, "parameters");
        return asList(parameters.preferredAudioLanguage, parameters.preferredTextLanguage);
    }

    @Test
    public void tracksTheEngineMapsAreOfferedByIndexAndPickedByTheirLanguage() {
        JavascriptBridge rc = start();
        rc.play(DASH + "?alng=eng&slng=ger");
        events(0);
        DefaultTrackSelector selector = ReflectionHelpers.getField(PlayerHolder.getPlayer(), "trackSelector");
        assertEquals(asList("eng", "ger"), languages(selector));
        selector.onSelectionActivated(new MappedTrackInfo(new int[] {2, 1, 3}, new TrackGroupArray[] {   // video, audio, text renderers
                new TrackGroupArray(new TrackGroup(new Format("v", "video/avc", null))),
                new TrackGroupArray(new TrackGroup(new Format("a1", "audio/mp4a-latm", "bul")), new TrackGroup(new Format("a2", "audio/ac3", "eng"))),
                new TrackGroupArray(new TrackGroup(new Format("t1", "text/vtt", "und"), new Format("t2", "text/vtt", "fre")))}));
        engineReports(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        assertEquals("[{ \"language\": \"bul\", \"index\": 1000, \"type\": \"audio\" },{ \"language\": \"eng\", \"index\": 1100, \"type\": \"audio\" },"
                + "{ \"language\": \"\", \"index\": 2000, \"type\": \"subtitle\" },{ \"language\": \"fre\", \"index\": 2010, \"type\": \"subtitle\" }]", rc.getMediaTracks());
        rc.setAudioTrackByIndex(1000);
        assertEquals(asList("bul", "ger"), languages(selector));
        rc.setSubtitleTrackByIndex(2010);
        assertEquals(asList("bul", "fre"), languages(selector));
    }

    @Test
    public void engineStatesReachThePageAsItsEvents() {
        JavascriptBridge rc = start();
        rc.play(DASH);
        assertEquals(asList("playbackResume", "playbackStart"), events(6000));   // past the start timeout
        engineReports(l -> l.onPlayerStateChanged(true, 2));   // buffering: the stream stalls
        assertEquals(asList(), events(5000));
        assertEquals(asList("bufferEmpty"), events(1000));
        engineReports(l -> l.onPlayerStateChanged(true, 3));
        assertEquals(asList("playbackResume"), events(0));
        engineReports(l -> l.onPlayerError(new ExoPlaybackException()));
        assertEquals(asList("androidError:null"), events(0));
        engineReports(l -> l.onPlayerStateChanged(true, 4));   // ended
        assertEquals(asList("playbackFinish"), events(0));
        assertFalse(rc.isPlaying());
    }

    @Test
    public void streamThatDoesNotStartInSixSecondsIsStoppedWithAnError() {
        JavascriptBridge rc = start();
        rc.play(DASH);
        ReflectionHelpers.<Handler>getField(engine(), "handler").removeCallbacksAndMessages(null);   // it never loads
        assertEquals(asList(), events(5900));
        assertEquals(asList("playbackFinish:unable to start playback"), events(100));
        assertFalse(rc.isPlaying());
    }

    @Test
    public void streamThatRebuffersSoonAfterItStartedIsNotStoppedAsUnstarted() {
        JavascriptBridge rc = start();
        rc.play(DASH);
        assertEquals(asList("playbackResume", "playbackStart"), events(0));
        engineReports(l -> l.onPlayerStateChanged(true, 2));   // buffering within the start timeout
        assertEquals(asList("bufferEmpty"), events(6000));
        assertTrue(rc.isPlaying());
    }

    @Test
    public void holderSetUpAfterClearTakesCallbacksReportsNewParamsAndBuildsWhileTheUiThreadAsks() throws Exception {
        start();
        PlayerHolder.clear();
        PlayerHolder.setup(activity, (ViewGroup) TestApp.webView(activity).getParent(), null);
        List<String> built = new ArrayList<>();
        PlayerHolder.addCallback(() -> built.add("built"));
        assertTrue(PlayerHolder.setParams("widevine", "http://127.0.0.1/license"));
        assertFalse(PlayerHolder.setParams("widevine", "http://127.0.0.1/license"));
        events(0);
        Thread page = new Thread(() -> PlayerHolder.createPlayer(3));   // holds the lock, waiting for the UI thread to build
        page.start();
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(1);
        AtomicBoolean hung = new AtomicBoolean();
        Thread watchdog = new Thread(() -> {
            try { Thread.sleep(5000); hung.set(true); page.interrupt(); } catch (InterruptedException e) { }
        });
        watchdog.start();
        assertTrue(PlayerHolder.getPlayer() instanceof ExoPlayerController);   // asked on the UI thread
        watchdog.interrupt();
        events(0);
        page.join();
        assertFalse(hung.get());
        assertTrue(PlayerHolder.getPlayer() instanceof VideoViewPlayer);
        assertEquals(asList("built", "built"), built);
    }

    @Test
    public void viewportLaysOutTheVideoAndCropsWhatLiesAboveOrLeftOfIt() {
        JavascriptBridge rc = start();
        SurfaceView surface = ReflectionHelpers.getField(PlayerHolder.getPlayer(), "surfaceView");
        rc.setViewport(100, 50, 640, 480, "letterbox");   // top, left, width, height on the 320x470 screen
        events(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(asList(640, 360, 50, 160, -370, -50), asList(params.width, params.height,
                params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        assertNull(surface.getClipBounds());
        rc.setViewport(-20, -10, 200, 100, "fit");
        events(0);
        params = (RelativeLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(asList(200, 100, 10, 20), asList(params.width, params.height, params.leftMargin, params.topMargin));
        assertEquals(new Rect(10, 20, 190, 80), surface.getClipBounds());
    }
}
