package com.brasano.webview.exoplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.drawable.Icon;
import android.hardware.hdmi.HdmiDeviceInfo;
import android.media.MediaPlayer;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.VideoView;

import bg.brasano.rc.tv.TestApp;

import com.brasano.webview.device.DvbChannel;
import com.brasano.webview.wrapper.JavascriptBridge;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 11: the vendor box's VideoPlayer, VideoViewPlayer and DvbPlayer, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private static final String VOD = "http://127.0.0.1/vod/film.mp4";
    private static final String TUNER = "com.example.tuner/.TunerService";
    private static final String HDMI = "com.example.tuner/.HdmiService";
    private Activity activity;

    private JavascriptBridge start() {
        activity = PlaybackTest.launch();
        return TestApp.rcPlayer(activity);
    }

    private List<String> events(long ms) {
        return PlaybackTest.events(activity, ms);
    }

    /** The box's DRM framework: a provisioned Widevine engine that grants what it is asked for. */
    @Implements(DrmManagerClient.class)
    public static class BoxDrm {
        static DrmInfoRequest rightsRequest;

        @Implementation
        protected boolean canHandle(String path, String mimeType) {
            return "video/wvm".equals(mimeType);
        }

        @Implementation
        protected DrmInfo acquireDrmInfo(DrmInfoRequest request) {
            return new DrmInfo(request.getInfoType(), new byte[1], request.getMimeType());
        }

        @Implementation
        protected int checkRightsStatus(String path) {
            return DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
        }

        @Implementation
        protected int acquireRights(DrmInfoRequest request) {
            rightsRequest = request;
            return DrmManagerClient.ERROR_NONE;
        }
    }

    @Test
    @Config(shadows = BoxDrm.class)
    public void vendorBoxPlaysThroughMediaPlayerWithSubtitleSurfaceAndWidevine() {
        ShadowBuild.setManufacturer("Selnelor");
        ShadowBuild.setModel("A312");
        JavascriptBridge rc = start();
        assertEquals("{\"RcPlayer\" : \"2\"}", rc.getAvailablePlayers());
        VideoPlayer player = (VideoPlayer) PlayerHolder.getPlayer();
        SurfaceView subtitles = ReflectionHelpers.getField(player, "subtitleView");
        Surface surface = new Surface();
        SurfaceHolder created = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (String view : asList("videoView", "subtitleView")) {   // the box gives the video and the subtitles a surface
            SurfaceView surfaceView = ReflectionHelpers.getField(player, view);
            shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(created));
        }
        ShadowMediaPlayer.MediaInfo film = new ShadowMediaPlayer.MediaInfo(10000, 100);
        film.scheduleBufferUnderrunAtOffset(2000, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOD), film);

        rc.play(VOD, "widevine", "http://127.0.0.1/license");
        assertEquals(VOD, BoxDrm.rightsRequest.get("WVAssetURIKey"));
        assertEquals("http://127.0.0.1/license", BoxDrm.rightsRequest.get("WVDRMServerKey"));
        assertEquals(asList("playbackStart"), events(1000));
        assertTrue(rc.isPlaying());
        assertEquals("[{ \"width\": 0, \"height\": 0, \"frameRate\": 25.00, \"aspect\": 0.00, \"type\": \"video\" }]", rc.getMediaTracks());   // the film has no picture
        assertEquals(1, rc.state());
        assertEquals(VOD, rc.getCurrentUrl());
        assertEquals(asList("bufferEmpty", "playbackResume"), events(2000));
        rc.setSubtitleTrackByIndex(-1);   // subtitles off: their surface leaves the screen
        assertEquals(-470f, subtitles.getY(), 0);
        rc.setSubtitleTrackByIndex(2);
        assertEquals(0f, subtitles.getY(), 0);
        assertEquals(asList("playbackFinish"), events(8000));
        assertFalse(rc.isPlaying());
        ShadowMediaPlayer.addException(DataSource.toDataSource(VOD + "?gone"), new IOException("unreachable"));
        rc.play(VOD + "?gone");
        assertEquals(asList("playbackFinish:unreachable"), events(0));
    }

    @Test
    public void videoViewPlayerPlaysThroughItsVideoView() throws Exception {
        JavascriptBridge rc = start();
        PlayerHolder.createPlayer(3);
        VideoView view = ReflectionHelpers.getField(PlayerHolder.getPlayer(), "videoView");
        rc.play(VOD);
        events(0);
        assertEquals(VOD, shadowOf(view).getVideoURIString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOD), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(VOD);
        media.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(media);   // the view's player is ready
        assertEquals(asList("playbackStart"), events(0));
        assertTrue(media.isPlaying());
        ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(view, "mOnInfoListener").onInfo(media, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(view).getOnCompletionListener().onCompletion(media);
        assertEquals(asList("bufferEmpty", "playbackFinish"), events(0));
    }

    /** The TV provider's channel table: two channels of the tuner, one of the HDMI input. */
    public static class TvProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String input = uri.getQueryParameter("input");
            if (!uri.getPath().equals("/channel") || !(TUNER.equals(input) || HDMI.equals(input))) return null;
            MatrixCursor channels = new MatrixCursor(new String[] {TvContract.Channels._ID, TvContract.Channels.COLUMN_INPUT_ID,
                    TvContract.Channels.COLUMN_DISPLAY_NUMBER, TvContract.Channels.COLUMN_DISPLAY_NAME,
                    TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID, TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID,
                    TvContract.Channels.COLUMN_SERVICE_ID, TvContract.Channels.COLUMN_TYPE, TvContract.Channels.COLUMN_VIDEO_FORMAT});
            if (HDMI.equals(input)) {
                channels.addRow(new Object[] {9, HDMI, "9", "HDMI 1", 0, 0, 0, TvContract.Channels.TYPE_OTHER, null});
                return channels;
            }
            channels.addRow(new Object[] {7, TUNER, "7", "News 24", 8916, 1, 103, TvContract.Channels.TYPE_DVB_T, TvContract.Channels.VIDEO_FORMAT_1080I});
            channels.addRow(new Object[] {8, TUNER, "8", "Sport News 24", 8916, 1, 104, TvContract.Channels.TYPE_DVB_T, TvContract.Channels.VIDEO_FORMAT_1080I});
            return channels;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The box's TV input service: a tuner input and an HDMI (passthrough) input. */
    private static TvInputManager tvInputs() {
        List<TvInputInfo> inputs = asList(input(TUNER, TvInputInfo.TYPE_TUNER), input(HDMI, TvInputInfo.TYPE_HDMI));
        ITvInputManager binder = (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                new Class<?>[] {ITvInputManager.class}, (proxy, method, args) -> method.getName().equals("getTvInputList")
                        ? inputs : method.getReturnType() == int.class ? 0 : null);
        return ReflectionHelpers.callConstructor(TvInputManager.class, from(ITvInputManager.class, binder), from(int.class, 0));
    }

    private static TvInputInfo input(String id, int type) {
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.tuner";
        service.serviceInfo.name = "com.example.tuner.TunerService";
        service.serviceInfo.applicationInfo = new ApplicationInfo();
        return ReflectionHelpers.callConstructor(TvInputInfo.class, from(ResolveInfo.class, service),
                from(String.class, id), from(int.class, type), from(boolean.class, false),
                from(CharSequence.class, "Tuner"), from(int.class, 0), from(Icon.class, null), from(Icon.class, null),
                from(Icon.class, null), from(String.class, null), from(boolean.class, true), from(boolean.class, true),
                from(int.class, 1), from(HdmiDeviceInfo.class, null), from(boolean.class, false), from(int.class, 0),
                from(String.class, null), from(Bundle.class, null));
    }

    @Test
    public void dvbPlayerTunesAChannelOfTheTvProviderAndTheAppSwitchesBackForAStream() {
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        Shadow.<ShadowContextImpl>extract(RuntimeEnvironment.getApplication().getBaseContext()).setSystemService(Context.TV_INPUT_SERVICE, tvInputs());
        ReflectionHelpers.setStaticField(DvbChannel.class, "inputManager", null);
        JavascriptBridge rc = start();
        ViewGroup container = (ViewGroup) TestApp.webView(activity).getParent();

        PlayerHolder.createPlayer(4);
        DvbPlayer dvb = (DvbPlayer) PlayerHolder.getPlayer();
        TvView tv = ReflectionHelpers.getField(dvb, "tvView");
        dvb.load("dvb:News 24");   // what rcPlayer.play("dvb:News 24") calls with DVB on; not "Sport News 24"
        Object session = ReflectionHelpers.getField(tv, "mSessionCallback");
        assertEquals(TUNER, ReflectionHelpers.getField(session, "mInputId"));
        assertEquals(TvContract.buildChannelUri(7), ReflectionHelpers.getField(session, "mChannelUri"));
        dvb.load("dvb:HDMI 1");   // a passthrough input's channel is tuned by the input's own URI
        assertEquals(TvContract.buildChannelUriForPassthroughInput(HDMI), ReflectionHelpers.getField(ReflectionHelpers.getField(tv, "mSessionCallback"), "mChannelUri"));
        dvb.load("dvb:News 24");

        TvView.TvInputCallback input = ReflectionHelpers.getField(tv, "mCallback");
        input.onVideoUnavailable(TUNER, TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);
        input.onVideoAvailable(TUNER);
        input.onTracksChanged(TUNER, new ArrayList<>(asList(new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "s1").setLanguage("eng").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a1").setLanguage("bul").build())));
        assertEquals(asList("playbackStart"), events(0));
        assertTrue(rc.isPlaying());
        assertEquals("[{ \"language\": \"bul\", \"index\": 1, \"type\": \"audio\" },"
                + "{ \"language\": \"eng\", \"index\": 2, \"type\": \"subtitle\" },"
                + "{ \"width\": 1920, \"height\": 1080, \"frameRate\": 0.00, \"aspect\": 1.00, \"type\": \"video\" }]", rc.getMediaTracks());
        TvView.TimeShiftPositionCallback shift = ReflectionHelpers.getField(tv, "mTimeShiftPositionCallback");
        shift.onTimeShiftCurrentPositionChanged(TUNER, 1000);
        shift.onTimeShiftCurrentPositionChanged(TUNER, 31000);
        assertEquals(30, rc.getCurrentPos());
        rc.pause();   // time-shift pause; stopped and played again, the channel is tuned afresh and plays
        rc.stop();
        rc.play();
        assertEquals(TvContract.buildChannelUri(7), ReflectionHelpers.getField(ReflectionHelpers.getField(tv, "mSessionCallback"), "mChannelUri"));
        input.onVideoAvailable(TUNER);
        assertTrue(rc.isPlaying());
        input.onVideoUnavailable(TUNER, TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL);
        assertEquals(asList("playbackFinish", "playbackFinish:WEAK_SIGNAL"), events(0));

        rc.play(PlaybackTest.DASH);   // a stream: back from the DVB player to ExoPlayer
        assertTrue(PlayerHolder.getPlayer() instanceof ExoPlayerController);
        assertEquals(-1, container.indexOfChild(tv));
        assertEquals(asList("playbackResume", "playbackStart"), events(0));
        dvb.setBounds(0, 0, 640, 360, "fit");   // a viewport that reaches the released player
    }
}
