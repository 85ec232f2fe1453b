/*
 * Wraps an ExoPlayer instance behind the app's Player interface and draws into a SurfaceView and a
 * SubtitleView that it adds to a given container. Public calls may come from any thread: player
 * access is posted through runOnUi, and callers block on a semaphore until the result is ready.
 * load stops the previous stream and sets language preferences from the URL query. It then
 * optionally sets up Widevine DRM, builds a media source for the content type and prepares it.
 * ExoPlayer callbacks then fill the track lists and update the shared flags (prepared,
 * playbackState, pending timers) that decide when listeners fire. Handler timers report long
 * buffering as onBufferingStart and turn a first start that stays stuck in buffering into an
 * error.
 */
package com.brasano.webview.exoplayer;

import android.app.Activity;
import android.graphics.Rect;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player.EventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;
import com.brasano.webview.api.Player;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.ScreenSize;
import com.brasano.webview.device.TrackListBuilder;
import com.brasano.webview.device.VideoRect;
import com.brasano.webview.log.RemoteLogger;
import com.brasano.webview.wrapper.JsEventDispatcher;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import static com.google.android.exoplayer2.Player.STATE_BUFFERING;
import static com.google.android.exoplayer2.Player.STATE_ENDED;
import static com.google.android.exoplayer2.Player.STATE_IDLE;
import static com.google.android.exoplayer2.Player.STATE_READY;

/**
 * Called by ExoPlayer for player events, by the network receiver for connectivity changes, and by
 * the host through the Player methods; most public methods block until the main-thread work
 * finishes.
 */
public class ExoPlayerController extends BasePlayer implements Player, com.google.android.exoplayer2.text.TextOutput, NetworkChangeReceiver.NetworkChangeListener {

    private static final String TAG = ExoPlayerController.class.getSimpleName();

    private final String userAgent;

    private SimpleExoPlayer player;
    /**
     * Last state seen by onPlayerStateChanged; it is written at the end of that handler, so inside
     * the switch it still holds the previous state.
     */
    private int playbackState = STATE_IDLE;

    /**
     * Set by the SurfaceHolder callbacks; stop() only clears the surface when it is true, since a
     * destroyed surface has nothing to clear.
     */
    private boolean surfaceReady = false;
    /**
     * Video size and pixel ratio stay null until onVideoSizeChanged reports them; load resets them
     * so getAspectRatio falls back to the base class for a new stream.
     */
    private Integer videoWidth;
    private Integer videoHeight;
    private Float pixelRatio;
    private DefaultTrackSelector trackSelector;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * this controller; it runs the buffering and start-up timers.
     */
    private Handler handler;

    private ViewGroup container;
    private SurfaceView surfaceView;
    private SubtitleView subtitleView;

    private Player.BufferingListener bufferingListener;
    private Player.PreparedListener playingListener;
    private Player.CompletionListener completionListener;
    private Player.ErrorListener errorListener;

    DefaultBandwidthMeter bandwidthMeter;

    private DataSource.Factory dataSourceFactory;

    private Timeline.Window window = new Timeline.Window();

    /**
     * True while the matching runnable is posted; the clear methods only remove a callback when
     * its flag is set.
     */
    private boolean bufferingCallbackPending;
    private boolean playbackStartCallbackPending;

    /**
     * Guards pendingRelayout, which setBounds sets and the READY handler consumes.
     */
    private final Object lock = new Object();
    /**
     * Set when bounds arrive before the first ready-with-play state, so the layout is applied
     * again once the stream is prepared.
     */
    private boolean pendingRelayout;

    private interface ResultTask<E> {
        E execute();
    }
    private interface MainThreadTask {
        void execute();
    }

    // Runs the task via the main thread and blocks the caller until it has finished.
    private <E> E runOnMainThreadForResult(ResultTask<E> task) {
        // The semaphore starts with zero permits, so acquire waits until the posted task has
        // stored its result and released it; if the wait is interrupted the trace is printed and
        // the reference may still be null.
        Semaphore semaphore = new Semaphore(0);
        AtomicReference<E> result = new AtomicReference<>();
        runOnUi(() -> {
            result.set(task.execute());
            semaphore.release();
        });
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result.get();
    }

    // Runs the task via the main thread and blocks the caller until it has finished.
    private void runOnMainThread(MainThreadTask task) {
        // Same handshake as runOnMainThreadForResult, without a result.
        Semaphore semaphore = new Semaphore(0);
        runOnUi(() -> {
            task.execute();
            semaphore.release();
        });
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or null language and ExoPlayer's "und" (undetermined) tag both map to "", so untagged
     * tracks share one label.
     */
    private static String getLanguageCode(Format format) {
        return (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) ? format.language : "";
    }

    /**
     * Packs the three indices into one key used by trackLabels and the track registry; for example
     * renderer 1, group 2, track 3 gives 1000 + 200 + 30 = 1230.
     */
    private int encodeTrackIndex(int rendererIndex, int groupIndex, int trackIndex) {
        return rendererIndex * 1000 + groupIndex * 100 + trackIndex * 10;
    }

    private TrackListBuilder trackRegistry;
    private DefaultTrackSelector.Parameters trackParameters;
    /**
     * Maps an encoded track index to its language code; onTracksChanged rewrites it while the
     * setXTrackByIndex methods read it.
     */
    private ConcurrentHashMap<Integer, String> trackLabels;
    /**
     * False from load or stop until the first READY with playWhenReady; it decides whether
     * BUFFERING arms the stall timer or the start-up timer.
     */
    private boolean prepared;
    private boolean paused = false;

    private JsEventDispatcher eventDispatcher;

    public ExoPlayerController(Activity activity, ViewGroup anchor, JsEventDispatcher eventDispatcher) {
        this(activity, anchor);
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * Builds the player right away, so the container must already exist; the initial track
     * parameters use the default language for both audio and text.
     */
    public ExoPlayerController(Activity activity, ViewGroup anchor) {
        super(activity);
        container = anchor;
        final String appLabel = DeviceInfo.getAppLabel(activity);
        userAgent = Util.getUserAgent(activity, appLabel);
        this.handler = new Handler();

        this.trackLabels = new ConcurrentHashMap<>();
        this.trackRegistry = new TrackListBuilder();
        this.trackParameters = buildTrackParameters(null, null);
        this.prepared = false;
        this.pendingRelayout = false;
        initPlayer();
    }

    /**
     * These getters read the player and are passed as tasks to runOnMainThreadForResult, so the
     * player is only queried inside the posted task.
     */
    private Integer getPlaybackState() {
        return player.getPlaybackState();
    }

    private Boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    private Integer getPlaybackStateCode() {
        return player.getPlaybackState();
    }

    private Integer getPlaybackStateId() {
        return player.getPlaybackState();
    }

    private Long getDurationValue() {
        return player.getDuration();
    }

    private Long getCurrentPositionValue() {
        return player.getCurrentPosition();
    }

    private Timeline getCurrentTimeline() {
        return player.getCurrentTimeline();
    }

    private Integer getCurrentWindowIndex() {
        return player.getCurrentWindowIndex();
    }

    @Override
    public void setOnPreparedListener(Player.PreparedListener listener) {
        this.playingListener = listener;
    }

    @Override
    public void setOnErrorListener(Player.ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnCompletionListener(Player.CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public String getStreamTracksJson() {
        return trackRegistry.toJson();
    }

    @Override
    public String getName() {
        return "ExoPlayer";
    }

    @Override
    public void load(String url) {
        load(url, null, null);
    }

    @Override
    public void load(String url, String drmScheme, String drmUrl) {
        stop();
        runOnMainThread(() -> setVideoSurface());

        prepared = false;
        this.url = url;
        Uri uri = Uri.parse(url);
        // The query parameter slng sets the text language and alng sets the audio language; a
        // missing parameter gives null, which buildTrackParameters turns into the default.
        DefaultTrackSelector.Parameters trackParameters = buildTrackParameters(uri.getQueryParameter("slng"), uri.getQueryParameter("alng"));

        this.trackParameters = trackParameters;
        trackSelector.setParameters(trackParameters);
        // Cleared here so getStreamTracksJson returns nothing stale until onTracksChanged fires
        // for the new stream.
        trackRegistry.clear();

        configureDrm(url, drmScheme, drmUrl);
        // An unknown content type throws here, before anything is prepared.
        MediaSource mediaSource = createMediaSource(uri);
        runOnMainThread(() -> prepareMediaSource(mediaSource));

        videoWidth = null;
        videoHeight = null;
        pixelRatio = null;

        DeviceInfo.setPlaybackState(PlaybackState.STATE_PLAYING);
    }

    @Override
    public void setReadyCallback(Runnable readyCallback) {
        this.readyCallback = readyCallback;
    }

    private Runnable readyCallback;

    @Override
    public void play() {
        if (player != null) {
            runOnMainThread(() -> resumePlayback());
        } else if(player == null) {
            initPlayer();
        }
        if (readyCallback != null) {
            readyCallback.run();
        }
    }

    @Override
    public void pause() {
        // Both timers are cleared so that neither a stall report nor a start-up error fires while
        // paused; the paused flag lets stop() reset the player later.
        runOnMainThread(() -> pausePlayback());

        clearBufferingCallback();
        clearPlaybackStartCallback();

        DeviceInfo.setPlaybackState(PlaybackState.STATE_PAUSED);
        paused = true;
    }

    @Override
    public boolean isPlaying() {
        // This makes two separate blocking round trips. BUFFERING with playWhenReady counts as
        // playing, so a stall in mid-stream still reports true.
        int playbackState = runOnMainThreadForResult(this::getPlaybackState);

        return (playbackState == STATE_READY || playbackState == STATE_BUFFERING)
                && runOnMainThreadForResult(this::getPlayWhenReady);
    }

    @Override
    public int getState() {
        // 1: playing, 2: paused, 0: nothing loaded
        int state;
        // After release() nulls surfaceView, this returns 0 even if a url was loaded.
        if (url != null && surfaceView != null) {
            if (isPlaying()) {
                state = 1;
            } else {
                state = 2;
            }
        } else {
            state = 0;
        }
        return state;
    }

    @Override
    public int getCurrentPosition() {

        // Position, timeline and window index are each fetched in a separate blocking call.
        long playbackPosition = runOnMainThreadForResult(this::getCurrentPositionValue);
        Timeline timeline = runOnMainThreadForResult(this::getCurrentTimeline);

        long positionMs = playbackPosition;
        // For a live window, subtracting the window's offset in its first period gives the
        // position inside the window. For example, 3,725,000 ms minus 3,600,000 ms is 125,000 ms,
        // which returns 125.
        if (!timeline.isEmpty()) {
            int windowIndex = runOnMainThreadForResult(this::getCurrentWindowIndex);
            long windowPositionMs = timeline.getWindow(windowIndex, this.window).getPositionInFirstPeriodMs();
            positionMs = playbackPosition - windowPositionMs;
        }
        return (int) (positionMs / 1000);

    }

    @Override
    public void setBounds(int top, int left, int width, int height, String scaleMode) {
        // A negative top or left is kept as an offset and its margin becomes 0. A non-negative
        // value becomes the margin and the offset is reset to 0, so after these branches top and
        // left are never positive.
        int cropRight = 0;
        int marginTop;
        if (top < 0) {
            marginTop = 0;
        } else {
            marginTop = top;
            top = 0;
        }
        int marginLeft;
        if (left < 0) {
            marginLeft = 0;
        } else {
            marginLeft = left;
            left = 0;
        }
        float aspectRatio = getAspectRatio();
        ScreenSize screenSize = ScreenSize.getScreenSize(activity);
        viewportCrop = null;
        ViewGroup parent = container;
        int cropBottom;
        if (parent != null) {
            int parentWidth = parent.getWidth();
            int parentHeight = container.getHeight();
            // A "fit" video larger than its container gets shrunk to the container and cropped.
            if (marginTop == 0 && marginLeft == 0 && (parentWidth < width || parentHeight < height) && scaleMode.equals("fit")) {
                // Example: height 1200 in a 1080-high parent with top 0 gives cropBottom -(1200 -
                // 1080 + 0) = -120; width 2000 in a 1920 parent gives cropRight -80, and the size
                // becomes 1920x1080.
                cropBottom = top <= 0 ? -(height - parentHeight + top) : 0;
                if (left <= 0) {
                    cropRight = -(width - parentWidth + left);
                }
                width = parentWidth;
                height = parentHeight;
            } else {
                cropBottom = 0;
            }
        } else {
            cropBottom = 0;
        }
        layout = VideoRect.computeLayout(aspectRatio, marginTop, marginLeft, width, height, scaleMode, screenSize);
        // Any offset or crop produces a clip rectangle in view coordinates; continuing the example
        // gives Rect(0, 0, 1920 - 80, 1080 - 120) = Rect(0, 0, 1840, 960). The layout is shifted
        // back by the offsets.
        if (top < 0 || left < 0 || cropRight < 0 || cropBottom < 0) {
            viewportCrop = new Rect(-left, -top, width + left + cropRight, height + top + cropBottom);
            layout = new VideoRect(layout.getWidth(), layout.getHeight(), layout.getTop() - top,
                    layout.getLeft() - left, layout.getRight(), layout.getBottom());
        }
        // Before the stream is prepared the aspect ratio may still be the fallback, so the READY
        // handler applies the stored layout again.
        if (!prepared) {
            synchronized (lock) {
                pendingRelayout = true;
            }
        }
        applyLayout(layout);
    }

    @Override
    public void seekTo(int seconds) {
        Integer playbackState = runOnMainThreadForResult(this::getPlaybackStateCode);
        // Seeks outside the READY state are ignored. The seconds are multiplied in int arithmetic
        // and then widened, for example 90 becomes 90000 ms.
        if (playbackState == STATE_READY) {
            long positionMs = seconds * 1000;
            runOnMainThread(() -> seekToPosition(positionMs));
        }
    }

    @Override
    public int getDuration() {
        // The cast binds to the long value before the division, so the int milliseconds are
        // divided by 1000; for example 125400 ms returns 125.
        return (int) runOnMainThreadForResult(this::getDurationValue).longValue() / 1000;
    }

    @Override
    public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {
        // Cues are forwarded to the overlay view; after release() nulls it, they are dropped.
        if (subtitleView != null) {
            subtitleView.onCues(cues);
        }
    }

    @Override
    public void setSubtitleTrackByIndex(int index) {
        // The index must be a key built by encodeTrackIndex. Both -1 and an unknown key give null,
        // which buildTrackParameters turns into the default text language.
        String lang = index != -1 ? trackLabels.get(index) : null;

        // The current audio preference is kept, so only the text language changes.
        applyTrackSelection(trackParameters.preferredAudioLanguage, lang);
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    private int connectionType;

    @Override
    public void onNetworkChanged(int connectionType) {
        this.connectionType = connectionType;
        boolean playing = isPlaying();

        // The stream is reloaded only after a successful first start that is now neither playing
        // nor waiting on a stall timer. load(url) passes no DRM arguments, so configureDrm returns
        // early and the existing drmSessionManager is reused.
        if (connectionType != -1 && player != null  && !playing && prepared && !bufferingCallbackPending) {
              load(url);
        }

        RemoteLogger.getInstance().debug(TAG, "connection type is: " + connectionType);
    }


    @Override
    public void setOnBufferingListener(final BufferingListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setAudioTrackByIndex(int index) {
        String lang = index != -1 ? trackLabels.get(index) : null;
        // Mirrors setSubtitleTrackByIndex: the text preference is kept and only the audio language
        // changes.
        applyTrackSelection(lang, trackParameters.preferredTextLanguage);
    }

    /**
     * Takes audio first, while buildTrackParameters takes subtitle first, so callers must keep the
     * argument order straight. Pending timers are cleared because a track switch can cause
     * buffering that should not be reported.
     */
    private void applyTrackSelection(String audioLang, String subTitleLang) {
        clearBufferingCallback();
        clearPlaybackStartCallback();
        DefaultTrackSelector.Parameters trackParameters = buildTrackParameters(subTitleLang, audioLang);
        this.trackParameters = trackParameters;
        trackSelector.setParameters(trackParameters);
        
    }

    private DefaultTrackSelector.Parameters buildTrackParameters(String subTitleLang, String audioLang) {
        // Null or empty input falls back to "bul" for both audio and text.
        String trackLang = audioLang == null || audioLang.isEmpty() ? "bul" : audioLang;
        String subTitleLangCode = subTitleLang == null || subTitleLang.isEmpty() ? "bul" : subTitleLang;
        // Size, bitrate and viewport limits are set to their maximums, and every
        // exceed-if-necessary flag is on, so selection is driven by the language preferences and
        // adaptive bandwidth rather than by size caps.
        return new DefaultTrackSelector.ParametersBuilder(activity)
                .setPreferredAudioLanguage(trackLang)
                .setPreferredTextLanguage(subTitleLangCode)
                .setSelectUndeterminedTextLanguage(true)
                .setDisabledTextTrackSelectionFlags(0)
                .setForceLowestBitrate(false)
                .setAllowAudioMixedMimeTypeAdaptiveness(true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE)
                .setMaxVideoBitrate(Integer.MAX_VALUE)
                .setExceedVideoConstraintsIfNecessary(true)
                .setExceedAudioConstraintsIfNecessary(true)
                .setExceedRendererCapabilitiesIfNecessary(true)
                .setViewportSize(
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        false)
                .build();
    }

    private void initPlayer() {
        // The bandwidth meter is reused across calls so its estimate persists; the adaptive
        // factory below uses it to pick bitrates.
        if (bandwidthMeter == null) {
            bandwidthMeter = new DefaultBandwidthMeter.Builder(activity).build();
        }

        // Per ExoPlayer's constructor order: switch up with no minimum buffer, switch down when
        // less than 3 s is buffered, keep 25 s when discarding, and use 75% of the estimated
        // bandwidth.
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory abrTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(0, 3000, 25000, 0.75f);
        trackSelector = new DefaultTrackSelector(activity, abrTrackSelectionFactory);

        com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl();
        dataSourceFactory = createDataSourceFactory(bandwidthMeter);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        // Extension decoders are preferred over platform ones, and decoder fallback lets a failing
        // decoder hand over to the next one.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        renderersFactory.setEnableDecoderFallback(true);

        player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(activity, renderersFactory, trackSelector, loadControl);

        // The surface is inserted at index 0 so it sits beneath the container's other children,
        // including the subtitle view added after it.
        container.addView(surfaceView = new SurfaceView(activity),0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
            }
        });

        subtitleView = new SubtitleView(activity);
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();
        container.addView(subtitleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        player.addListener(new EventListener() {

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
               com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }

                // Both collections are rebuilt from scratch, so indices from an earlier stream or
                // track set are no longer valid after this runs.
                trackRegistry.clear();
                trackLabels.clear();

                String selectTracks= "";
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                    TrackGroupArray rendererTrackGroup = mappedTrackInfo.getTrackGroups(rendererIndex);
                    if (rendererTrackGroup.length == 0) {
                        continue;
                    }
                    int trackType = player.getRendererType(rendererIndex);
                    // Only audio (1) and text (3) renderers are offered for selection.
                    if (trackType != C.TRACK_TYPE_AUDIO && trackType != C.TRACK_TYPE_TEXT) {
                        for (int groupIndex = 0; groupIndex < rendererTrackGroup.length; ++groupIndex) {
                            TrackGroup group = rendererTrackGroup.get(groupIndex);
                            Format format;
                            for (int formatIndex = 0; formatIndex < group.length; ++formatIndex) {
                                format = group.getFormat(formatIndex);
                                String code = getLanguageCode(format);
                                selectTracks+= format.sampleMimeType + ": " + format.id + ":"+ code;
                            }
                            selectTracks+= ";  ";
                        }
                    }else {

                        // Each audio or text format gets an encoded index that the host later
                        // passes back to setAudioTrackByIndex or setSubtitleTrackByIndex.
                        for (int groupIndex = 0; groupIndex < rendererTrackGroup.length; ++groupIndex) {
                            TrackGroup group = rendererTrackGroup.get(groupIndex);
                            Format format;
                            for (int formatIndex = 0; formatIndex < group.length; ++formatIndex) {
                                format = group.getFormat(formatIndex);
                                String code = getLanguageCode(format);
                                int trackIndex = encodeTrackIndex(rendererIndex, groupIndex, formatIndex);

                                trackLabels.put(trackIndex, code);
                                if (trackType == C.TRACK_TYPE_TEXT) {
                                    trackRegistry.addSubtitle(code, trackIndex);
                                } else if (trackType == C.TRACK_TYPE_AUDIO) {
                                    trackRegistry.addAudio(code, trackIndex);
                                }
                                selectTracks+= format.sampleMimeType + ": " + format.id + ":"+ code+":"+trackIndex;
                            }
                            selectTracks+= ";  ";
                        }
                    }
                }
                RemoteLogger.getInstance().debug(TAG, "onTracksChanged:"+selectTracks);
            }

            @Override
            public void onPlayerStateChanged(boolean playAtReady, int playerState) {

                // The listeners are dereferenced here without null checks, so
                // setOnBufferingListener, setOnPreparedListener and setOnCompletionListener must
                // be called before load.
                switch (playerState) {
                    case STATE_IDLE:
                        clearPlaybackStartCallback();
                        break;
                    case STATE_BUFFERING:
                        // After a successful start, buffering only reaches onBufferingStart if it
                        // lasts PLAYBACK_RUNNABLE_TIMEOUT; a READY state before that cancels the
                        // timer.
                        if (prepared) {
                            RemoteLogger.getInstance().debug(TAG, "ExoPlayer.STATE_BUFFERING: start runnable");
                            clearBufferingCallback();
                            bufferingCallbackPending = true;
                            handler.postDelayed(bufferingRunnable, PLAYBACK_RUNNABLE_TIMEOUT);
                        } else if (playbackState == STATE_IDLE) {
                            clearPlaybackStartCallback();
                            playbackStartCallbackPending = true;
                            handler.postDelayed(playbackStartRunnable, PLAYBACK_RUNNABLE_TIMEOUT);
                        }
                        break;
                    case STATE_READY:
                        // This runs on every READY, even when no onBufferingStart was sent.
                        bufferingListener.onBufferingEnd();
                        if (prepared) {
                            // A READY that cancels a pending stall timer leaves here and skips
                            // onPrepared. Any other READY with playWhenReady calls onPrepared
                            // again, so it can fire more than once per load.
                            if (bufferingCallbackPending) {
                                clearBufferingCallback();
                                break;
                            }
                        }
                        clearPlaybackStartCallback();
                        if (playAtReady) {
                            prepared = true;
                            playingListener.onPrepared();

                            // The flag is read outside the lock but cleared inside it, together
                            // with applying the layout stored by setBounds.
                            if (pendingRelayout) {
                                synchronized (lock) {
                                    applyLayout(layout);
                                    pendingRelayout = false;
                                }
                            }
                        }
                        break;
                    case STATE_ENDED:
                        // The player is reset before the completion listener is told, so a new
                        // load can start from a clean state.
                        player.stop(true);
                        completionListener.onCompletion();
                        break;
                    default:
                        break;
                }

                playbackState = playerState;
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                RemoteLogger.getInstance().debug(TAG, "onLoadingChanged "+isLoading);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                RemoteLogger.getInstance().debug(TAG, "onPlaybackParametersChanged");
            }

            @Override
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
                RemoteLogger.getInstance().debug(TAG, "onPlayerError");
                // Errors are only forwarded when the controller was built with a dispatcher;
                // otherwise they are just logged.
                if(eventDispatcher!=null){
                    eventDispatcher.sendError(error.getLocalizedMessage());
                }
            }

            @Override
            public void onSeekProcessed() {
                RemoteLogger.getInstance().debug(TAG, "onSeekProcessed");
            }

            @Override
            public void onRepeatModeChanged(int reason) {
                RemoteLogger.getInstance().debug(TAG, "onRepeatModeChanged: " + reason);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffles) {
                RemoteLogger.getInstance().debug(TAG, "onShuffleModeEnabledChanged: " + shuffles);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                RemoteLogger.getInstance().debug(TAG, "onPositionDiscontinuity: " + reason);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                RemoteLogger.getInstance().debug(TAG, "onTimelineChanged");
            }

        });
        player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                           float pixelWidthHeightRatio) {
                RemoteLogger.getInstance().debug(TAG, "onVideoSizeChanged");
                // These values feed getAspectRatio, which setBounds uses for layout.
                videoWidth = width;
                videoHeight = height;
                pixelRatio = pixelWidthHeightRatio;
            }

            @Override
            public void onRenderedFirstFrame() {
                RemoteLogger.getInstance().debug(TAG, "onRenderedFirstFrame");
            }
        });
        player.addAnalyticsListener(new com.google.android.exoplayer2.analytics.AnalyticsListener() {

            @Override
            public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                String trackInfo = "";
                boolean hasTracks = false;
                for (int groupIndex = 0; groupIndex < trackSelections.length; groupIndex++) {
                    TrackSelection trackSelection = trackSelections.get(groupIndex);
                    if (trackSelection != null) {
                        for (int trackIndex = 0; trackIndex < trackSelection.length(); trackIndex++) {
                            Format format = trackSelection.getFormat(trackIndex);
                            trackInfo += format.sampleMimeType + ", ";
                            trackInfo += format.id;
                            hasTracks = true;
                        }
                        trackInfo += ";  ";
                    }
                }
                // Only logs when at least one selection has a format, which avoids empty lines
                // during transitions.
                if (hasTracks) {
                    RemoteLogger.getInstance().debug(TAG, "AnalyticsListener.onTracksChanged:"+trackInfo);
                }
            }
        });
        player.addTextOutput(this);
    }

    private com.google.android.exoplayer2.upstream.HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    private DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The local and asset schemes are handled by DefaultDataSourceFactory, and the HTTP
        // factory shares the bandwidth meter so that downloads update the estimate.
        return new DefaultDataSourceFactory(activity, null, createHttpDataSourceFactory(bandwidthMeter));
    }

    private com.google.android.exoplayer2.drm.DrmSessionManager createDrmSessionManager(UUID uuid, String licenseUrl,
                                            Map<String, String> keyRequestProperties) throws com.google.android.exoplayer2.drm.UnsupportedDrmException {
        // MediaDrm needs API 18, so older devices get no session manager and DRM streams go
        // without one.
        if (Util.SDK_INT < 18) {
            return null;
        }
        // The false flag lets a license URL found in the stream take precedence over licenseUrl.
        // License requests share the bandwidth meter.
        com.google.android.exoplayer2.drm.HttpMediaDrmCallback drmCallback = new com.google.android.exoplayer2.drm.HttpMediaDrmCallback(licenseUrl, false, createHttpDataSourceFactory(bandwidthMeter));

        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, com.google.android.exoplayer2.drm.FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(true)
                .build(drmCallback);
    }

    UUID drmUuid = null;
    String drmLicenseUrl = "";
    com.google.android.exoplayer2.drm.DrmSessionManager drmSessionManager = null;
    Rect viewportCrop = new Rect();

    /**
     * Only the "widevine" scheme with a non-null license URL is handled; anything else returns
     * false and leaves the previous DRM state unchanged.
     */
    public boolean configureDrm(String url, String drmScheme, String drmLicenseUrl) {
        if (drmScheme == null || drmLicenseUrl  == null || !drmScheme.equals(WIDEVINE_TAG)) {
            return false;
        }

        boolean reconfigureDrm = false;
        if (drmUuid != C.WIDEVINE_UUID) {
            drmUuid = C.WIDEVINE_UUID;
            reconfigureDrm = true;
        }

        if (!drmLicenseUrl.equals(this.drmLicenseUrl)) {
            this.drmLicenseUrl = drmLicenseUrl;
            reconfigureDrm = true;
        }

        // The session manager is rebuilt only when the scheme or license URL differs from the last
        // call, so repeat loads of the same protected stream reuse it.
        if (reconfigureDrm) {
            try {
                drmSessionManager = createDrmSessionManager(drmUuid, this.drmLicenseUrl, null);
            } catch (com.google.android.exoplayer2.drm.UnsupportedDrmException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private MediaSource createMediaSource(Uri uri) {
        // The type is inferred from the URI's path, for example a .mpd, .m3u8 or .ism suffix;
        // anything unrecognised becomes TYPE_OTHER and is played progressively.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);

            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);

            case C.TYPE_OTHER:
                // The TS extractor flag lets streams whose keyframes are not IDR frames start
                // decoding.
                return new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES))
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);

            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);

            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void prepareMediaSource(MediaSource mediaSource) {

        // The player is stopped before prepare so that the old source is torn down first;
        // setPlayWhenReady(true) makes playback start as soon as READY is reached.
        player.stop();
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    private void pausePlayback() {
        player.setPlayWhenReady(false);
    }

    private void resumePlayback() {
        player.setPlayWhenReady(true);
    }

    private void stopPlayer() {
        player.stop();
    }

    private void releasePlayer() {
        player.clearVideoSurface();
        player.release();
    }

    private void clearVideoSurface() {
        player.clearVideoSurface();
    }

    private void resetPlayer() {
        player.stop();
    }

    private void setVideoSurface() {
        player.setVideoSurfaceView(surfaceView);
    }

    private void seekToPosition(long positionMs) {
        player.seekTo(positionMs);
    }

    private void clearPlayer() {
        player.stop();
    }

    /**
     * Runs on the UI thread through applyLayout, which posts the work without waiting for it.
     */
    private void applyViewportLayout(RelativeLayout.LayoutParams params) {
        surfaceView.setLayoutParams(params);
        // View.setClipBounds exists from API 18. A null viewportCrop removes any clip left by an
        // earlier setBounds.
        if (Build.VERSION.SDK_INT > 17) {
            if (viewportCrop != null) {
                RemoteLogger.getInstance().debug(TAG, "setViewportCrop (w:" + (viewportCrop.right - viewportCrop.left)
                    + ", h:" + (viewportCrop.bottom - viewportCrop.top)
                    + ", t:" + viewportCrop.top
                    + ", l:" + viewportCrop.left
                    + ", r:" + viewportCrop.right
                    + ", b:" + viewportCrop.bottom
                    + ", rP:" + (params.width-params.rightMargin)
                    + ", bP:" + (params.height - params.bottomMargin)
                    +")");
            }

            surfaceView.setClipBounds(viewportCrop);
        }
        RemoteLogger.getInstance().debug(TAG, "setViewportState (w:" + params.width
                + ", h:" + params.height
                + ", t:" + params.topMargin
                + ", l:" + params.leftMargin
                + ", r:" + params.rightMargin
                + ", b:" + params.bottomMargin
                + ", rP:" + (params.width-params.rightMargin)
                + ", bP:" + (params.height - params.bottomMargin)
                +")");

        if (subtitleView != null) {
            // The subtitle view takes the same params so the captions stay aligned with the video
            // rectangle.
            subtitleView.setLayoutParams(params);
        }
    }

    /**
     * Fires PLAYBACK_RUNNABLE_TIMEOUT after a post-start buffering state unless READY, pause,
     * stop, release or a track change removes it first.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            RemoteLogger.getInstance().debug(TAG, "mPlaybackBufferingWaitRunnable: onBufferingStart");
            if (player != null)
                bufferingListener.onBufferingStart();
        }
    };

    /**
     * Fires PLAYBACK_RUNNABLE_TIMEOUT after the first buffering. It only gives up if the last seen
     * state is still BUFFERING, and then resets the player and reports an error; errorListener
     * must be set by then.
     */
    private Runnable playbackStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && playbackState == STATE_BUFFERING) {
                RemoteLogger.getInstance().debug(TAG, "mPlaybackStartingWaitRunnable: unable to start playback: " + player.getPlaybackState());
                player.stop(true);
                errorListener.onError("unable to start playback");
            }
        }
    };


    /**
     * Removing an unposted runnable is skipped through the flag; only the log line runs every
     * time.
     */
    private void clearBufferingCallback() {
        RemoteLogger.getInstance().debug(TAG, "clearBufferingHandler");
        if (bufferingCallbackPending) {
            handler.removeCallbacks(bufferingRunnable);
            bufferingCallbackPending = false;
        }
    }

    private void clearPlaybackStartCallback() {
        if (playbackStartCallbackPending) {
            RemoteLogger.getInstance().debug(TAG, "clearPlaybackStartingHandler");
            handler.removeCallbacks(playbackStartRunnable);
            playbackStartCallbackPending = false;
        }
    }



    @Override
    public void stop() {
        // Both branches stop the player; a player that is neither playing nor paused is left as it
        // is before its video surface is detached.
        if (player != null) {
            runOnMainThreadForResult(this::getPlaybackStateId);
            if (isPlaying()) {
                runOnMainThread(this::resetPlayer);
            } else if (paused) {
                runOnMainThread(this::clearPlayer);
            }

            runOnMainThread(this::clearVideoSurface);
            clearBufferingCallback();
            clearPlaybackStartCallback();
        }

        // The surface is cleared through DeviceInfo only while it is alive, so the last frame does
        // not stay on screen.
        if (surfaceView != null && surfaceReady) {
            DeviceInfo.clearSurface(surfaceView.getHolder().getSurface());
        }

        prepared = false;
        paused = false;
    }

    @Override
    public void release() {
        // The timers are cleared first so that no delayed runnable runs against the player after
        // it is released.
        clearBufferingCallback();
        clearPlaybackStartCallback();

        if (isPlaying()) {
            runOnMainThread(this::stopPlayer);
        }
        runOnMainThread(this::releasePlayer);
        // Removing and nulling the views makes getState return 0 and onCues drop cues from then
        // on.
        if (surfaceView != null) {
            container.removeView(surfaceView);
            surfaceView = null;
        }
        if (subtitleView != null) {
            container.removeView(subtitleView);
            subtitleView = null;
        }
    }

    @Override
    protected void applyLayout(VideoRect videoRect) {
        // The layout is posted without waiting, unlike the player calls, so setBounds returns
        // before the views are resized.
        RelativeLayout.LayoutParams layoutParams = PlayerBase.buildLayoutParams(videoRect);
        runOnUi(() -> applyViewportLayout(layoutParams));
    }

    @Override
    protected float getAspectRatio() {
        if (player != null && videoWidth != null && videoHeight != null) {
            // For example, 1920x1080 gives about 1.778. On a device of type "mobile", a 1440x1080
            // stream with pixel ratio 1.333 also gives about 1.778.
            float aspectRatio = (float) videoWidth / (float) videoHeight;

            if (DeviceInfo.getDeviceType().equals("mobile") && pixelRatio != null) {
                aspectRatio *= pixelRatio;
            }

            return aspectRatio;
        }
        return super.getAspectRatio();
    }

    /**
     * Compared against the drmScheme argument of load in configureDrm.
     */
    private static final String WIDEVINE_TAG = "widevine";
    /**
     * The delay in milliseconds for both the stall report and the start-up failure timer.
     */
    private static final long PLAYBACK_RUNNABLE_TIMEOUT = 6000;
}
