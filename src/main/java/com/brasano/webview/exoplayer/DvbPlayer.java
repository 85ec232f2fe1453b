/*
 * Plays broadcast channels through the Android TV input framework by inserting a TvView into the
 * given container and keeping the previously visible child drawn above it. load() turns a channel
 * URL into a DvbChannel and does one of three things: tunes that channel, seeks inside the
 * time-shift buffer of the current channel, or only logs that it is already showing. TvView
 * callbacks update the shared playing flag, rebuild the track lists in trackManager and
 * trackIndexes, and store time-shift positions on currentChannel. They also pass tuning,
 * weak-signal and error events to the listeners held in BasePlayer. Tuning, pausing and stopping
 * need API 26 and a non-null tvView, so after release() they do nothing.
 */
package com.brasano.webview.exoplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasano.webview.api.Player;
import com.brasano.webview.device.DvbChannel;
import com.brasano.webview.device.ScreenSize;
import com.brasano.webview.device.TrackListBuilder;
import com.brasano.webview.device.VideoRect;
import com.brasano.webview.log.RemoteLogger;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DvbPlayer extends BasePlayer implements Player {

    private static final String TAG = "x";
    public static List<DvbChannel> channels;

    Uri channelUri;
    DvbChannel currentChannel;
    String lastTrackInfo = "";
    boolean playing = false;
    String inputId;

    private String lastUrl;
    private boolean opened;
    private boolean pendingRequest;
    private boolean useTvView;
    private Runnable readyCallback;

    private View addedView;
    private TvView tvView;
    private TvInputManager tvInputManager;
    private ViewGroup rootGroup;
    private boolean initialized;
    private Activity activity;
    private Context appContext;
    private ConcurrentHashMap<Integer, String> trackIndexes;
    private TrackListBuilder trackManager;
    private int playState;
    private final Object lock = new Object();
    private View visibleChild;
    private final Handler handler = new Handler() {
        @Override
        public String getMessageName(Message message) {
            return super.getMessageName(message);
        }
    };
    boolean paused = false;
    private ViewGroup container;

    /**
     * Channels are loaded and the TvView is created right away, so the container must already hold
     * its children when the player is built; otherwise findVisibleChild has nothing to keep on
     * top.
     */
    public DvbPlayer(Activity activity, ViewGroup container) {
        super(activity);

        this.container = container;

        lastUrl = null;
        pendingRequest = false;
        opened = false;
        // The flag is false only when both the lowercased manufacturer and the lowercased model
        // match the literal pair; every other device gets true.
        useTvView = (Build.MANUFACTURER.toLowerCase().equals("selnelor") && Build.MODEL.toLowerCase().equals("a312")) ? false : true;
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.rootGroup = container;
        trackIndexes = new ConcurrentHashMap<>();
        trackManager = new TrackListBuilder();
        // Loads the channel list before any load() call, so DvbChannel.findChannel can resolve
        // keys built from URLs.
        DvbChannel.loadChannels(activity.getApplicationContext());

        createTvView();
    }

    private void relayout(ViewGroup tvView) {
    }

    /**
     * Builds a slash-separated debug string from the id, visibility, toString, top-height and
     * left-width of the view.
     */
    private String describeView(View view) {
        return view.getId() + "/" + view.getVisibility() +
                "/" + view.toString() +
                "/" + view.getTop() + "-" + view.getHeight() +
                "/" + view.getLeft() + "-" + view.getWidth();
    }

    /**
     * The TvView is tuned only on API 26 and later with a live view, and inputId and channelUri
     * are recorded only in that case, so otherwise they keep the last tuned values.
     */
    private void tuneChannel(String id, Uri uri) {
        if ((Build.VERSION.SDK_INT >= 26) && (tvView != null)) {
            tvView.tune(id, uri);
            inputId = id;
            channelUri = uri;
        }
    }

    /**
     * Removes the callbacks, takes the view out of rootGroup, clears tvView and unregisters the
     * input-manager callback; release() uses this to tear the player down.
     */
    private void releaseTvView() {
        if (tvView == null)
            return;
        if ((tvView != null) && (Build.VERSION.SDK_INT >= 26)) {
            if (tvView != null) {
                tvView.releasePointerCapture();
                tvView.clearFocus();
                tvView.setCallback(null);
                tvView.setTimeShiftPositionCallback(null);
                rootGroup.removeView(tvView);
                tvView = null;
                // This must be the same inputCallback instance that createTvView registered, or
                // the manager would keep the old callback.
                tvInputManager.unregisterCallback(inputCallback);
            }
        }
    }

    /**
     * The method is synchronized and guarded by initialized, so the view is added only once. Below
     * API 26 no view is created, but initialized still becomes true, so later play() calls do not
     * try again.
     */
    private synchronized void createTvView() {
        if (initialized)
            return;

        // The visible child is captured before the TvView is added, so the search cannot return
        // the TvView itself.
        visibleChild = findVisibleChild(rootGroup);

        if (Build.VERSION.SDK_INT >= 26) {
            tvInputManager = (TvInputManager) appContext.getSystemService(Context.TV_INPUT_SERVICE);
            // Callbacks are delivered through the handler field, which was built with no explicit
            // Looper and is therefore bound to the looper of the thread that constructed this
            // player.
            tvInputManager.registerCallback(inputCallback, handler);

            tvView = new TvView(appContext) {

                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                }

                @Override
                protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
                    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
                }

                @Override
                protected void onVisibilityChanged(View changedView, int visibility) {
                    super.onVisibilityChanged(changedView, visibility);
                }

                @Override
                public void onViewAdded(View child) {
                    // Remembers the most recent child the TvView adds to itself.
                    addedView = child;
                    super.onViewAdded(child);
                }
            };

            tvView.setCallback(tvViewCallback);
            tvView.setTimeShiftPositionCallback(timeShiftCallback);

            relayout(rootGroup);
            // addView appends the TvView as the last child, which draws over earlier siblings;
            // that is why the line below brings the saved child back to the front.
            rootGroup.addView(tvView);
            // keep the previously visible child (e.g. the web view) above the video
            if (visibleChild != null)
                visibleChild.bringToFront();
        }
        initialized = true;
    }

    /**
     * Returns the first child in index order whose visibility is VISIBLE, or null for an empty
     * group or one with no visible child.
     */
    private View findVisibleChild(ViewGroup root) {
        for (int i=0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    @TargetApi(23)
    private final TvView.TvInputCallback tvViewCallback = new TvView.TvInputCallback() {
        @Override
        public void onConnectionFailed(String inputId) {
            super.onConnectionFailed(inputId);
        }

        @Override
        public void onContentAllowed(String inputId) {
            super.onContentAllowed(inputId);
        }

        @Override
        public void onContentBlocked(String inputId, TvContentRating rating) {
            super.onContentBlocked(inputId, rating);
        }

        @Override
        public void onDisconnected(String inputId) {
            super.onDisconnected(inputId);
        }

        // Clearing lastTrackInfo makes the next track report get recorded again. Setting playing
        // here is what isPlaying, setBounds, pause and load depend on.
        @Override
        public void onVideoAvailable(String inputId) {
            lastTrackInfo = "";
            tvView.setCaptionEnabled(true);
            playing = true;
            relayout(rootGroup);
            relayout(tvView);
            super.onVideoAvailable(inputId);
        }

        // Turns the reason into a label. A reason that is not listed leaves the label empty and is
        // still reported to errorListener as "". TUNING resets the start time and signals prepared
        // instead of an error. WEAK_SIGNAL reports both completion and an error.
        @Override
        public void onVideoUnavailable(String inputId, int reason) {
            lastTrackInfo = "";
            String reasonText = "";
            if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN) {
                reasonText = "UNKNOWN";
            } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY) {
                reasonText = "AUDIO_ONLY";
            } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING) {
                reasonText = "BUFFERING";
            } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING) {
                reasonText = "TUNING";
                currentChannel.setStartTime(0);
                if (prepareListener != null)
                    prepareListener.onPrepared();
            } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL) {
                reasonText = "WEAK_SIGNAL";
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
            // playing drops to false for every reason, including BUFFERING, so isPlaying and load
            // treat buffering as not playing.
            playing = false;
            // Because the if statements are nested without braces, the error fires only when the
            // reason is not TUNING and a listener is set.
            if (!reasonText.equals("TUNING"))
                if (errorListener != null)
                    errorListener.onError(reasonText);

            super.onVideoUnavailable(inputId, reason);
        }

        @Override
        public void onTimeShiftStatusChanged(String inputId, int status) {
            super.onTimeShiftStatusChanged(inputId, status);
        }

        @Override
        public void onChannelRetuned(String inputId, Uri channelUri) {
            super.onChannelRetuned(inputId, channelUri);
        }

        @Override
        public void onTracksChanged(String inputId, List<TvTrackInfo> tracks) {
            // Both lists are rebuilt from nothing on each report, so tracks that have disappeared
            // are not kept.
            trackManager.clear();
            trackIndexes.clear();
            // Sorting ids case-insensitively keeps indexes stable when the same tracks come back
            // in another order. For example, ids "a2" and "A1" become A1=1 and a2=2. Below API 24
            // the order given by the framework is kept.
            if (Build.VERSION.SDK_INT > 23)
                tracks.sort(new Comparator<TvTrackInfo>() {
                    @Override
                    public int compare(TvTrackInfo tvTrackInfo, TvTrackInfo other) {
                        return tvTrackInfo.getId().compareToIgnoreCase(other.getId());
                    }
                });
            int index = 0;
            String trackInfoText = "";
            for (TvTrackInfo info : tracks){
                // Indexes start at 1 because the counter is incremented before use. Every track
                // gets an entry in trackIndexes, but only audio and subtitle tracks go to
                // trackManager.
                index++;
                int type = info.getType();
                String typeStr = type == TvTrackInfo.TYPE_AUDIO ? "audio" :
                        type == TvTrackInfo.TYPE_VIDEO ? "video" :
                                type == TvTrackInfo.TYPE_SUBTITLE ? "subt" : "";
                trackInfoText += "TvTrackInfo{" + typeStr + "," + info.getId() + "," + info.getLanguage() + ", descr=" + info.getDescription() +
                        (type == TvTrackInfo.TYPE_AUDIO ? ", aChanCnt=" + info.getAudioChannelCount() + ", aSampleRate=" + info.getAudioSampleRate() : "") +
                        (type == TvTrackInfo.TYPE_VIDEO ? ", vWidth=" + info.getVideoWidth() + ", vHeight=" + info.getVideoHeight() +
                                ", vFrameRate=" + info.getVideoFrameRate() +", vPixelAspectRatio=" + info.getVideoPixelAspectRatio() : "") +
                        "}" + ", ";
                String lang = info.getLanguage();
                trackIndexes.put(index, lang);
                if (type == TvTrackInfo.TYPE_SUBTITLE)
                    trackManager.addSubtitle(lang, index);
                else if (type == TvTrackInfo.TYPE_AUDIO)
                    trackManager.addAudio(lang, index);
            }
            // Instead of the reported video tracks, one video entry is built from the stored width
            // and height of the channel, and only for channels that are not recordings.
            if (!currentChannel.isRecording())
                trackManager.addVideo(currentChannel.getWidth(), currentChannel.getHeight(),0f, 1f);
            // lastTrackInfo changes only when the text differs; the video callbacks reset it to
            // "".
            if (!lastTrackInfo.equals(trackInfoText)) {
                lastTrackInfo = trackInfoText;
            }
            super.onTracksChanged(inputId, tracks);
        }

        @Override
        public void onTrackSelected(String inputId, int type, String trackId) {
            super.onTrackSelected(inputId, type, trackId);
        }

        @Override
        public void onVideoSizeChanged(String inputId, int width, int height) {
            super.onVideoSizeChanged(inputId, width, height);
        }
    };

    /**
     * The start position of the buffer is stored with setTimestamp, and load() compares the
     * requested seek target against it. The current position is stored with setStartTime.
     */
    @TargetApi(23)
    private final TvView.TimeShiftPositionCallback timeShiftCallback = new TvView.TimeShiftPositionCallback() {
        @Override
        public void onTimeShiftStartPositionChanged(String inputId, long timeMs) {
            if (currentChannel != null)
                currentChannel.setTimestamp(timeMs);
            super.onTimeShiftStartPositionChanged(inputId, timeMs);
        }

        @Override
        public void onTimeShiftCurrentPositionChanged(String inputId, long timeMs) {
            if (currentChannel != null)
                currentChannel.setStartTime(timeMs);

            super.onTimeShiftCurrentPositionChanged(inputId, timeMs);
        }
    };

    /**
     * Registered in createTvView and unregistered in releaseTvView; each override here only defers
     * to the base class or does nothing.
     */
    @TargetApi(23)
    private final TvInputManager.TvInputCallback inputCallback =
            new TvInputManager.TvInputCallback() {
                @Override
                public void onInputAdded(String inputId) {
                }

                @Override
                public void onInputUpdated(String inputId) {
                    super.onInputUpdated(inputId);
                }

                @Override
                public void onTvInputInfoUpdated(TvInputInfo inputInfo) {
                    super.onTvInputInfoUpdated(inputInfo);
                }

                @Override
                public void onInputRemoved(String inputId) {
                    super.onInputRemoved(inputId);
                }

                @Override
                public void onInputStateChanged(String inputId, int state) {
                    super.onInputStateChanged(inputId, state);
                }
            };



    /**
     * Tunes with the channel's input id and URI, makes it the current channel and clears paused.
     * The track lists are cleared so that stale tracks are not reported before onTracksChanged
     * arrives.
     */
    public void switchChannel(DvbChannel channel) {
        if (Build.VERSION.SDK_INT >= 26 && tvView != null) {
            TvInputInfo tvInfo = channel.getTvInputInfo();
            tuneChannel(tvInfo.getId(), channel.getChannelUri());
            currentChannel = channel;
            paused = false;
            DvbChannel.logPrograms(appContext, channel.getId());
            trackManager.clear();
            trackIndexes.clear();
        }
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        this.prepareListener = listener;
    }

    @Override
    public void load(String channelUrl, String drmScheme, String drmUrl) {
        if (Build.VERSION.SDK_INT >= 26 && tvView != null) {
            // The channel is looked up by the key taken from the URL; an unknown key is only
            // logged as an error.
            DvbChannel channel = DvbChannel.findChannel(DvbChannel.getChannelKey(channelUrl));
            if (channel != null) {
                // a positive position means seeking within the time-shift buffer of the current channel
                long timeShifPosition = -1;
                // A time-shift position is parsed only while playing the same channel, whose
                // display name equals the key, and not paused. When paused, the same request goes
                // to pause(), which toggles and so resumes.
                if (playing) {
                    if ((currentChannel != null) && currentChannel.getDisplayName().equals(DvbChannel.getChannelKey(channelUrl))) {
                        if (paused) {
                            pause();
                        } else {
                            timeShifPosition = DvbChannel.parseDurationMs(channelUrl);
                            if (timeShifPosition > 0) {
                                // A target before the buffer start falls back to live. For
                                // example, with a stored start of 60000 and a URL position of
                                // 45000, the value becomes -1 and the "already playing" branch
                                // below is taken. A position of 90000 would instead start the
                                // recorded-program URI and seek to 90000.
                                if (timeShifPosition < currentChannel.getTimestamp()) {
                                    RemoteLogger.getInstance().error(TAG, "DvbChannel play: " + DvbChannel.getChannelKey(channelUrl) +
                                            ", switch to live, timeShifPosition:" + timeShifPosition + "< timeShifStartPosition:" +
                                            currentChannel.getTimestamp() + ", diff:" + (timeShifPosition - currentChannel.getTimestamp()) +", url:" + channelUrl);
                                    timeShifPosition = -1;
                                }
                            }
                        }
                    }
                }
                if (timeShifPosition > 0) {
                    RemoteLogger.getInstance().info(TAG, "DvbChannel play: " + DvbChannel.getChannelKey(channelUrl) +
                            ", timeShifPosition:" + timeShifPosition + ", timeShifStartPosition:" +
                            currentChannel.getTimestamp() + ", diff:" + (timeShifPosition - currentChannel.getTimestamp()) +", url:" + channelUrl);
                    Uri recording = DvbChannel.getRecordedProgramUri(appContext);
                    tvView.timeShiftPlay(currentChannel.getInputId(), recording);
                    tvView.timeShiftSeekTo(timeShifPosition);
                } else if ((currentChannel != null) && currentChannel.getDisplayName().equals(DvbChannel.getChannelKey(channelUrl))) {
                    RemoteLogger.getInstance().info(TAG, "DvbChannel play: already plaing: " + DvbChannel.getChannelKey(channelUrl) + ", url:" + channelUrl);
                } else {
                    RemoteLogger.getInstance().info(TAG, "DvbChannel play: " + DvbChannel.getChannelKey(channelUrl) + ", url:" + channelUrl);
                    switchChannel(channel);
                }
            } else {
                RemoteLogger.getInstance().error(TAG, "DvbChannel not found: " + DvbChannel.getChannelKey(channelUrl));
            }
        }
    }

    @Override
    public void seekTo(int seconds) {

    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public String getName() {
        return "DvbPlayer";
    }

    @Override
    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setReadyCallback(Runnable callback) {
        readyCallback = callback;
    }

    /**
     * If a channel is current, play() retunes it through switchChannel; if not, it creates the
     * view on first use. readyCallback runs in every case, even when nothing was tuned.
     */
    @Override
    public void play() {
        if ((tvView != null) && initialized && (currentChannel != null)) {
            switchChannel(currentChannel);
        }
        if (!initialized)
            createTvView();

        if (readyCallback != null)
            readyCallback.run();
    }

    @Override
    public boolean isPlaying() {
        return playing && !paused;
    }

    @Override
    public int getCurrentPosition() {
        // The cast applies to getDuration() before the integer division, so 125500 becomes 125.
        // The result is 0 while paused or not playing.
        if ((tvView != null) && isPlaying())
            return (int)currentChannel.getDuration() / 1000;
        else
            return 0;
    }

    @Override
    public void setBounds(int top, int left, int width, int height, String scaleMode) {
        this.layout = VideoRect.computeLayout(
                getAspectRatio(),
                top,
                left,
                width,
                height,
                scaleMode,
                ScreenSize.getScreenSize(activity)
        );
        if (playing)
            synchronized (lock) {
                pendingRequest = true;
            }


        applyLayout(layout);
    }

    @Override
    public void setOnBufferingListener(BufferingListener listener) {
        this.bufferingListener = listener;
    }

    @Override
    public String getStreamTracksJson() {
        return trackManager.toJson();
    }

    @Override
    public int getPlayerType() {
        return 4;
    }

    @Override
    public void pause() {
        if (Build.VERSION.SDK_INT >= 26 && tvView != null) {
            // This acts only when playing and the channel's end time is positive. The first call
            // pauses time-shift and the next one resumes it, and paused flips only when a command
            // was actually sent.
            if (playing && (currentChannel.getEndTime() > 0)) {
                if (!paused)
                    tvView.timeShiftPause();
                else
                    tvView.timeShiftResume();

                paused = !paused;
            }
        }
    }

    @Override
    public int getDuration() {
        // Unlike getCurrentPosition, the channel duration is returned without dividing by 1000.
        return (int) currentChannel.getDuration();
    }

    @Override
    public void load(String url) {
        // The DRM arguments are null, and the three-argument load does not use them.
        load (url, null, null);
    }

    @Override
    public void stop() {
        if (Build.VERSION.SDK_INT >= 26 && tvView != null) {
            // The reset is posted to the UI thread, while the flags and track lists below are
            // cleared at once on the calling thread. The state can therefore read as stopped
            // before the view has actually been reset.
            runOnUi(
                    new Runnable() {
                        @Override
                        public void run() {
                            tvView.reset();
                        }
                    }
            );
            trackManager.clear();
            trackIndexes.clear();
            if (currentChannel != null)
                currentChannel.setStartTime(0);
            playing = false;
            paused = false;
        }
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void release() {
        RemoteLogger.getInstance().debug(TAG, "DvbPlayer:onDestroy");
        // The TvView is reset only while playing, then torn down. initialized stays true, so a
        // later play() does not create a new view.
        if ((tvView != null) && (Build.VERSION.SDK_INT >= 26)) {
            if (tvView != null) {
                if (playing)
                    tvView.reset();
                releaseTvView();
            }
        }
    }

    @Override
    void runOnUi(Runnable runnable) {
        super.runOnUi(runnable);
    }

    @Override
    protected void applyLayout(VideoRect videoRect) {
        // The layout params are built on the caller's thread and set on the UI thread. The null
        // check inside the runnable matters because release() can clear tvView before the posted
        // task runs.
        RelativeLayout.LayoutParams layoutParams = PlayerBase.buildLayoutParams(videoRect);
        runOnUi(
                new Runnable() {
                    @Override
                    public void run() {
                        if (tvView != null)
                            tvView.setLayoutParams(layoutParams);
                    }
                }
        );
    }

}
