/*
 * Plays media with android.media.MediaPlayer onto a SurfaceView inserted into a parent view group,
 * with an optional transparent SurfaceView stacked above it for subtitles. The MediaPlayer is only
 * built once the required surfaces exist: each surfaceCreated callback calls initPlayer, which
 * returns early until every needed surface is set, and a load made before that is parked in
 * pendingUrl and replayed at the end of initPlayer. setBounds turns a requested box into a
 * VideoRect plus an optional clip rectangle, and applyLayout posts both to the UI thread; if
 * playback has not started, onPrepared applies the layout again. The subtitle view is hidden by
 * moving it one screen height upwards whenever playback pauses or stops.
 */
package com.brasano.webview.exoplayer;

import android.app.Activity;
import android.drm.DrmManagerClient;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.media.subtitle.SubtitleParcelChecker;
import com.brasano.webview.api.Player;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.ScreenSize;
import com.brasano.webview.device.VideoRect;
import com.brasano.webview.log.RemoteLogger;

import java.io.IOException;

/**
 * Positions and durations are exposed in whole seconds, while MediaPlayer works in milliseconds;
 * seekTo, getCurrentPosition and getDuration do the conversion.
 */
public class VideoPlayer extends BasePlayer implements Player {
    private static final String TAG = "b0";

    /**
     * Added at index 0 of the parent so it sits behind every child already there; release sets it
     * to null, after which applyLayout does nothing.
     */
    private SurfaceView videoView;
    /**
     * Stays null unless DeviceInfo.isSpecialDevice() returned true in the constructor;
     * updateSubtitleOffset and applyLayout skip all subtitle work when it is null.
     */
    private SurfaceView subtitleView;
    private SurfaceHolder videoHolder;

    /**
     * Set and cleared only by the video holder callbacks; initPlayer will not create a player
     * while it is null.
     */
    private Surface videoSurface;
    /**
     * Required by initPlayer only when subtitleSupported is true; load hands it to
     * SubtitleParcelChecker whenever it is non-null.
     */
    private Surface subtitleSurface;
    /**
     * Run at the end of every play() call, synchronously, whether or not a player exists and
     * before any preparation completes.
     */
    private Runnable readyCallback;

    /**
     * Guards writes to layoutPending from setBounds and from the onPrepared callback.
     */
    private final Object surfaceLock = new Object();
    /**
     * Source requested while no MediaPlayer existed; initPlayer loads it once the player is built
     * and then clears it.
     */
    private String pendingUrl;
    private ViewGroup parentView;
    /**
     * Set by setBounds when nothing is playing, so the layout is applied a second time after
     * onPrepared starts playback.
     */
    private boolean layoutPending;
    /**
     * False only for one manufacturer and model pair checked in the constructor; when true,
     * releasePlayer clears the video surface after releasing the player.
     */
    private boolean releaseSurfaceOnStop;

    private DrmManager drmManager;
    /**
     * Stops initPlayer from building a second MediaPlayer; releasePlayer resets it so the next
     * initPlayer builds a fresh one.
     */
    private boolean playerCreated;
    /**
     * 0 while subtitles are shown, minus the screen height while the subtitle view is moved off
     * screen.
     */
    private int subtitleOffsetY = 0;
    /**
     * Records whether the subtitle view is currently moved off screen, so updateSubtitleOffset
     * only acts on a change of state.
     */
    private boolean subtitleShifted;
    /**
     * Clip rectangle in videoView coordinates; null means no clipping. setBounds rebuilds it on
     * every call.
     */
    Rect viewportCrop = new Rect();
    private boolean subtitleSupported;

    public VideoPlayer(Activity activity, ViewGroup parent) {
        super(activity);
        this.parentView = parent;
        this.pendingUrl = null;
        this.layoutPending = false;
        this.subtitleShifted = false;
        // Both strings are lowercased before comparing, so the match ignores case.
        releaseSurfaceOnStop = ! (Build.MANUFACTURER.toLowerCase().equals("selnelor") && Build.MODEL.toLowerCase().equals("a312"));

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        this.videoView = new SurfaceView(this.activity);
        // Index 0 keeps the video below any views the parent already holds.
        parent.addView(this.videoView, 0, lp);
        this.videoHolder = this.videoView.getHolder();

        this.videoHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                RemoteLogger.getInstance().debug(TAG, "Player surface size changed" +
                        String.format("format: %d, width: %d, height: %d", format, width, height));
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                RemoteLogger.getInstance().debug(TAG,"player holder created");
                // Either surface may be the last one to appear, so both callbacks try initPlayer;
                // initPlayer itself checks that every required surface is present.
                VideoPlayer.this.videoSurface = holder.getSurface();
                if (!playerCreated)
                    initPlayer();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                RemoteLogger.getInstance().debug(TAG, "Player surface destroyed");
                // Only the reference is dropped; an existing MediaPlayer is not released here and
                // playerCreated keeps its value.
                VideoPlayer.this.videoSurface = null;
            }
        });
        subtitleSupported = DeviceInfo.isSpecialDevice();

        // Without subtitle support the constructor ends here, so only the video callback can
        // trigger initPlayer and subtitleSurface is never required.
        if (!subtitleSupported) {
            subtitleView = null;
            return;
        }

        subtitleView = new SurfaceView(this.activity);
        ViewGroup.LayoutParams lpSubtitle = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Index 1 places the subtitle view directly above the video view.
        parent.addView(subtitleView, 1, lpSubtitle);
        SurfaceHolder holder = subtitleView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                RemoteLogger.getInstance().debug(TAG, "Subtitle surface size changed" +
                        String.format("format: %d, width: %d, height: %d", format, width, height));
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                RemoteLogger.getInstance().debug(TAG, "Subtitle holder created");

                VideoPlayer.this.subtitleSurface = holder.getSurface();
                if (!playerCreated)
                    initPlayer();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                RemoteLogger.getInstance().debug(TAG, "Subtitle surface destroyed");
                VideoPlayer.this.subtitleSurface = null;
            }
        });
        // Transparent pixel format plus setZOrderOnTop lets subtitle pixels draw over the video
        // while the rest of this surface stays see-through; keep-screen-on holds while this
        // surface is shown.
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        holder.setFormat(PixelFormat.TRANSPARENT);
        subtitleView.setZOrderOnTop(true);
    }

    /**
     * Does nothing when no player exists, including the surface clearing. Otherwise it frees the
     * player and resets playerCreated so the next initPlayer call rebuilds it.
     */
    private void releasePlayer(){
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
        playerCreated = false;

        if (releaseSurfaceOnStop) {
            // The surface is cleared only if it still exists and is valid.
            if (videoSurface != null && videoSurface.isValid())
                DeviceInfo.clearSurface(videoSurface);
        }
    }

    /**
     * Synchronized because it is reached from both surface callbacks and from load and play. It
     * returns quietly while the player exists, the video surface is missing, or subtitles are
     * supported but their surface is missing; for example, with subtitles supported and the video
     * surface created first, the first call stops at the subtitle check and the subtitle
     * surfaceCreated call then builds the player.
     */
    private synchronized void initPlayer(){
        if (playerCreated) return;

        if (videoSurface == null){
            return;
        }

        if (subtitleSupported && subtitleSurface == null) {
            return;
        }

        mediaPlayer = new MediaPlayer();

        // Before API 26 the audio stream type is set; from API 26 AudioAttributes with music
        // content type are used instead. load repeats the same choice after reset().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        else{
            mediaPlayer.setAudioAttributes( new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
        }

        // Only the video holder is attached as display; the subtitle surface is handed over
        // separately in load.
        mediaPlayer.setDisplay(videoHolder);

        mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                // Playback starts as soon as preparation completes, so every load leads to
                // autoplay.
                mp.start();
                if (prepareListener != null) prepareListener.onPrepared();

                // seekTo only acts while the player is playing, so the pending seek is issued
                // after start(); a value of 0 or less means no seek.
                if (pendingSeek > 0) {
                    seekTo(pendingSeek);
                    pendingSeek = 0;
                }

                // Reapplies the layout that setBounds stored while playback had not yet started.
                if (layoutPending) {
                    synchronized (surfaceLock) {
                        applyLayout(layout);
                        layoutPending = false;
                    }
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if(completionListener != null)
                    completionListener.onCompletion();
            }
        });

        // Builds a "what, extra" message; for example what MEDIA_ERROR_SERVER_DIED with extra
        // MEDIA_ERROR_IO gives "MEDIA_ERROR_SERVER_DIED, MEDIA_ERROR_IO", and an unrecognised what
        // of 5 with extra 7 gives "MEDIA_ERROR_UNKNOWN:5, 7".
        mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                String error = "";

                switch (what) {
                    case android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        error += "MEDIA_ERROR_UNKNOWN";
                        break;

                    case android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        error += "MEDIA_ERROR_SERVER_DIED";
                        break;

                    default:
                        error += "MEDIA_ERROR_UNKNOWN:" + what;
                }

                switch (extra) {
                    case android.media.MediaPlayer.MEDIA_ERROR_IO:
                        error += ", MEDIA_ERROR_IO";
                        break;
                    case android.media.MediaPlayer.MEDIA_ERROR_MALFORMED:
                        error += ", MEDIA_ERROR_MALFORMED";
                        break;
                    case android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        error += ", MEDIA_ERROR_UNSUPPORTED";
                        break;
                    case android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        error += ", MEDIA_ERROR_TIMED_OUT";
                        break;
                    default:
                        error += ", " + extra;
                }

                RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: OnErrorListener: " + error);
                if(errorListener != null)
                    errorListener.onError(error);

                // Returning false reports the error as unhandled, so MediaPlayer then calls the
                // completion listener as well, after errorListener has run.
                return false;
            }
        });

        // The info listener is only registered from API 17 upwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mediaPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                    // Without a buffering listener, info events are neither forwarded nor logged.
                    if (bufferingListener == null)
                        return false;

                    // Codes without a public MediaPlayer constant are matched by their numeric value
                    switch (what) {
                        // Switch matching is by value, so placing default first does not change
                        // which case runs.
                        default:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: unknown state: " + what + ", " + extra);
                            break;
                        // Only the two buffering cases forward to bufferingListener; every other
                        // case only logs.
                        case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_BUFFERING_START");
                            bufferingListener.onBufferingStart();
                            break;
                        case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_BUFFERING_END");
                            bufferingListener.onBufferingEnd();
                            break;

                        case android.media.MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_BAD_INTERLEAVING");
                            break;
                        case android.media.MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NOT_SEEKABLE");
                            break;
                        case android.media.MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_METADATA_UPDATE ");
                            break;
                        case 803:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_EXTERNAL_METADATA_UPDATE");
                            break;
                        case android.media.MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_AUDIO_NOT_PLAYING");
                            break;
                        case android.media.MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_VIDEO_NOT_PLAYING");
                            break;
                        case android.media.MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_VIDEO_TRACK_LAGGING");
                            break;
                        case 703:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                            break;
                        case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_VIDEO_RENDERING_START");
                            break;
                        case 900:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_TIMED_TEXT_ERROR ");
                            break;

                        case android.media.MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                            break;

                        case 10950:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_AUDIO ");
                            break;
                        case 10951:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_VIDEO  ");
                            break;
                        case 10970:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_CODEC_TYPE_HEVC");
                            break;
                        case android.media.MediaPlayer.MEDIA_ERROR_IO:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_ERROR_IO");
                            break;
                        case 10972:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NO_AUDIO ");
                            break;
                        case 10973:
                            RemoteLogger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NO_VIDEO ");
                            break;

                    }

                    return false;
                }
            });
        }
        // Set before replaying pendingUrl because load calls initPlayer again; with the flag
        // already true that inner call returns at once instead of building another player.
        playerCreated = true;
        if (pendingUrl != null) {
            load(pendingUrl);
            pendingUrl = null;
        }
    }

    /**
     * Hides the subtitle view by moving it up one screen height when not playing and moves it back
     * to 0 when playing; only a change of state posts a UI update. With a 1080 pixel high screen,
     * a pause sets the offset to -1080, a second pause changes nothing, and a later
     * setSubtitleTrackByIndex(2) restores 0.
     */
    private synchronized void updateSubtitleOffset(boolean playing) {
        if (subtitleView == null)
            return;

        ScreenSize screen = ScreenSize.getScreenSize(activity);
        boolean shiftUp = false;
        boolean shiftDown = false;

        if (subtitleShifted && playing) {
            subtitleOffsetY = 0;
            subtitleShifted = false;
            shiftDown = true;
        } else if (!subtitleShifted && !playing) {
            subtitleOffsetY = -screen.height; // Move your content above the screen
            subtitleShifted = true;
            shiftUp = true;
        }

        if (shiftUp || shiftDown) {
            // Copied into a local so the posted Runnable uses the offset computed in this call.
            int offset = subtitleOffsetY;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    subtitleView.setY(offset);
                }
            });
        }
    }

    /**
     * Only the "widevine" scheme is handled: a DrmManager is created on first use, the device must
     * be provisioned, then it is configured with the license URL, prepared for the source and
     * asked for rights. A null scheme or URL skips DRM entirely, which is the path load(String)
     * takes.
     */
    public boolean prepareDrm(String src, String drmSchema, String drmUrl) {

        if (drmSchema == null || drmUrl == null)
            return false;

        int res;

        if (drmSchema.equals("widevine")) {
            if (drmManager == null) {
                drmManager = new DrmManager(activity);
            }
            if (drmManager == null) {
                RemoteLogger.getInstance().error(TAG, "Unable to init drm");
                return false;
            }

            if (!drmManager.isProvisioned()) {
                RemoteLogger.getInstance().error(TAG, "Device not drm provisioned");
                return false;
            }

            // A configuration failure is only printed; preparation and rights acquisition still
            // run.
            try {
                drmManager.configure("widevine", drmUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            drmManager.prepare(src);

            res = drmManager.acquireRights(src);
            // A rights failure is only logged; load goes on to set the data source regardless.
            if (res != DrmManagerClient.ERROR_NONE)
                RemoteLogger.getInstance().error(TAG, "Unable to acquire drm rigths for:" + src);

        } else {
            RemoteLogger.getInstance().error(TAG, "Unknown drm type:" + drmSchema);
            RemoteLogger.getInstance().error(TAG, "remove mSubtitleView from mParentView");
        }

        return false;
    }

    @Override
    public void setOnPreparedListener(PreparedListener callbackListener) {
        this.prepareListener = callbackListener;
    }

    @Override
    public void load(String source, String drmSchema, String drmUrl){
        // Called first so a player exists when the surfaces are ready; if they are not, the source
        // is parked in pendingUrl below and loaded by initPlayer later.
        initPlayer();

        prepareDrm(source, drmSchema, drmUrl);

        if (mediaPlayer == null) {
            this.pendingUrl = source;
            return;
        }

        try {
            // reset() puts the player back in the idle state so a new data source can be set even
            // after earlier playback.
            mediaPlayer.reset();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            else{
                mediaPlayer.setAudioAttributes( new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
            }

            mediaPlayer.setDataSource(source);

            // The subtitle surface is attached after the data source is set and before
            // preparation; failures here are printed and preparation continues.
            if (subtitleSurface != null) {
                try {
                    SubtitleParcelChecker.setSubtitleSurface(subtitleSurface, mediaPlayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Preparation is asynchronous; playback begins in the onPrepared listener.
            mediaPlayer.prepareAsync();
            // url changes only after prepareAsync was accepted, so after an exception it keeps the
            // previous source.
            this.url = source;
            // Reported as playing as soon as preparation is requested, before onPrepared runs.
            DeviceInfo.setPlaybackState(PlaybackState.STATE_PLAYING);

        } catch (IOException e) {
            RemoteLogger.getInstance().error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            if(errorListener != null)
                errorListener.onError(e.getLocalizedMessage());
        } catch (Exception e) {
            RemoteLogger.getInstance().error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            if(errorListener != null)
                errorListener.onError(e.getLocalizedMessage());
        }
    }

    @Override
    public String getName() {
        return "RcMediaPlayer";
    }

    @Override
    public void setOnErrorListener(ErrorListener callbackListener) {
        this.errorListener = callbackListener;
    }

    /**
     * Returns 0 without a source or a player, 1 while playing, and 2 otherwise, such as while
     * paused or preparing; after stop the player is null, so the result is 0.
     */
    @Override
    public int getState(){
        if (this.url != null) {
            if (this.mediaPlayer != null) {
                return this.mediaPlayer.isPlaying() ? 1 : 2;
            }
        }

        return 0;
    }

    @Override
    public void setSubtitleTrackByIndex(int index) {

        // A negative index only hides the subtitle view and is not passed on to the superclass.
        if(index < 0){
            updateSubtitleOffset(false);
            return;
        }

        updateSubtitleOffset(true);
        super.setSubtitleTrackByIndex(index);
    }

    @Override
    public void setOnCompletionListener(CompletionListener callbackListener) {
        this.completionListener = callbackListener;
    }

    @Override
    public void setReadyCallback(Runnable cb) {
        this.readyCallback = cb;
    }

    /**
     * With a player, the stored url is loaded again, so playback restarts after preparation.
     * Without one, only initPlayer is tried, which loads something only if pendingUrl is set.
     */
    @Override
    public void play() {
        if (mediaPlayer != null) {
            load(url);
        } else if (mediaPlayer == null) {
            initPlayer();
        }

        if (readyCallback != null) {
            readyCallback.run();
        }
    }

    @Override
    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Reports 0 whenever the player is not playing, paused included. Integer division truncates,
     * so 61999 ms gives 61.
     */
    @Override
    public int getCurrentPosition(){
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                return mediaPlayer.getCurrentPosition() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Negative top or left is clamped to 0 and the off-screen amount kept. When the box sits at
     * the origin and is wider than the parent, or is taller than the parent with "fit", the window
     * shrinks to the parent size and the overflow is recorded. Example: top -100, left 0, box
     * 1920x1280, parent 1920x1080, "fit": the window becomes 1920x1080, overflowBottom is -100,
     * the crop is (0, 100, 1920, 880) and the layout top moves down by 100.
     */
    @Override
    public void setBounds(int top, int left, int w, int h, String scaleType) {
        int overflowRight = 0;
        int overflowBottom = 0;

        // Keep the negative (off-screen) part of each position and clamp the position itself to 0
        int offscreenTop;
        if (top < 0){
            offscreenTop = top;
            top = 0;
        } else {
            offscreenTop = 0;
        }

        int offscreenLeft;
        if (left < 0){
            offscreenLeft = left;
            left = 0;
        } else {
            offscreenLeft = 0;
        }

        float aspectRatio = getAspectRatio();
        int windowWidth = w;
        int windowHeight = h;

        ScreenSize screenSize = ScreenSize.getScreenSize(activity);
        // Reset so a crop from earlier bounds does not carry over when the new box needs none.
        viewportCrop = null;
        if (parentView != null) {
            final int pw = parentView.getWidth();
            final int ph = parentView.getHeight();

            // scaleType must be non-null here whenever the first test does not match.
            if ((top == 0 && left == 0 && pw < w) || (ph < h && scaleType.equals("fit"))) {
                // Set window size equal to ui size
                windowWidth = pw;
                windowHeight = ph;

                // A negative overflow is the part of the box that remains past the parent's edge
                // after the off-screen part is taken off.
                if (offscreenTop <= 0)
                    overflowBottom = -(h - ph + offscreenTop);

                if (offscreenLeft <= 0)
                    overflowRight = -(w - pw + offscreenLeft);
            }
        }

        this.layout = VideoRect.computeLayout(aspectRatio, top, left, windowWidth, windowHeight, scaleType, screenSize);
        // Subtracting the negative off-screen amounts moves the layout down and right, while the
        // crop hides the part that was meant to lie outside the parent.
        if (offscreenTop < 0 || offscreenLeft < 0 || overflowRight < 0 || overflowBottom < 0) {
            viewportCrop = new Rect( -offscreenLeft, -offscreenTop,
                    windowWidth + offscreenLeft + overflowRight,
                    windowHeight + offscreenTop + overflowBottom );

            layout = new VideoRect(
                layout.getWidth(),
                layout.getHeight(),
                layout.getTop()  - offscreenTop,
                layout.getLeft() - offscreenLeft,
                layout.getRight(),
                layout.getBottom()
            );
        }

        // The layout is still applied now; the flag only makes onPrepared apply it once more after
        // playback starts.
        if(!isPlaying()){
            synchronized (surfaceLock) {
                layoutPending = true;
            }
        }

        this.applyLayout(layout);
    }

    @Override
    public void seekTo(int seconds) {
        // Seconds are turned into milliseconds; the request is ignored unless the player is
        // playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    @Override
    public void setOnBufferingListener(final Player.BufferingListener listener) {
        bufferingListener = listener;
    }

    @Override
    public int getPlayerType() {
        return 2;
    }

    @Override
    public void pause() {
        // Only acts while playing; the player is kept, the device playback state becomes paused
        // and the subtitle view is moved off screen.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            DeviceInfo.setPlaybackState(PlaybackState.STATE_PAUSED);

            updateSubtitleOffset(false);
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int res = mediaPlayer.getDuration();

                // MediaPlayer returns -1 when no duration is available, as with live streams; this
                // is reported as 0. The value is only read while playing.
                if (res == -1)
                    res = 0;

                duration = res / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }

    @Override
    public void load(String url) {
        // Passing null scheme and URL makes prepareDrm return before any DRM work.
        load(url, null, null);
    }

    @Override
    public void stop(){
        // Both views stay in the parent after stop; only the player is released, so the next
        // play() goes through initPlayer.
        if (mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            updateSubtitleOffset(false);
            releasePlayer();
        }
    }

    /**
     * Stops and frees the player, then removes both views from the parent; afterwards applyLayout
     * and updateSubtitleOffset return early because the views are null.
     */
    @Override
    public void release(){
        RemoteLogger.getInstance().debug(TAG,"onDestroy");
        if (mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            releasePlayer();
        }

        if (parentView != null) {
            if (videoView != null) {
                RemoteLogger.getInstance().debug(TAG, "remove mPlayerView from mParentView");
                parentView.removeView(this.videoView);
                this.videoView = null;
            }

            if (subtitleView != null) {
                RemoteLogger.getInstance().debug(TAG, "remove mSubtitleView from mParentView");
                parentView.removeView(this.subtitleView);
                this.subtitleView = null;
            }
        }
    }

    @Override
    protected void applyLayout(final VideoRect r) {
        if (videoView == null)
            return;

        // The same layout params object is applied to the subtitle view below, so both views cover
        // the same rectangle.
        final RelativeLayout.LayoutParams layout = PlayerBase.buildLayoutParams(r);
        // viewportCrop is read when the Runnable runs, not when it is posted, so a later setBounds
        // call can change the crop it applies.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.setLayoutParams(layout);
                // setClipBounds exists from API 18; passing null removes any clipping left from an
                // earlier call.
                if ( Build.VERSION.SDK_INT > 17 )
                {
                    if (viewportCrop != null) {
                        RemoteLogger.getInstance().debug(TAG, "setViewportCrop (w:" + (viewportCrop.right - viewportCrop.left) +
                                ", h:" + (viewportCrop.bottom - viewportCrop.top) +
                                ", t:" + viewportCrop.top +
                                ", l:" + viewportCrop.left +
                                ", r:" + viewportCrop.right +
                                ", b:" + viewportCrop.bottom +
                                ", rP:" + (layout.width - layout.rightMargin) +
                                ", bP:" + (layout.height - layout.bottomMargin) + ")");
                    }

                    videoView.setClipBounds(viewportCrop);
                }

                RemoteLogger.getInstance().debug(TAG, "setViewportState (w:" + layout.width +
                        ", h:" + layout.height +
                        ", t:" + layout.topMargin +
                        ", l:" + layout.leftMargin +
                        ", r:" + layout.rightMargin +
                        ", b:" + layout.bottomMargin +
                        ", rP:" + (layout.width - layout.rightMargin) +
                        ", bP:" + (layout.height - layout.bottomMargin) + ")");

                if (subtitleView != null)
                    subtitleView.setLayoutParams(layout);
            }
        });
    }
}
