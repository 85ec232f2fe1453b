// Stand-in for ExoPlayer 2.11 (not served by Maven Central): only the members this app calls.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// An engine that reads no media: a prepared source buffers, becomes ready on the main looper and then
// plays or pauses as told; it has no renderers, so it offers no tracks, no video size and no cues.
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultTrackSelector trackSelector;
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    private final List<TextOutput> textOutputs = new ArrayList<>();

    private MediaSource mediaSource;
    private SurfaceHolder surfaceHolder;
    private Timeline timeline = Timeline.EMPTY;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        handler.post(() -> {
            if (this.mediaSource != mediaSource || playbackState != STATE_BUFFERING) {
                return;
            }
            // The source is one window starting at its period's start; with no renderers no track is selected.
            timeline = new Timeline(0);
            trackSelector.onSelectionActivated(new MappingTrackSelector.MappedTrackInfo(new int[0], new TrackGroupArray[0]));
            TrackGroupArray trackGroups = new TrackGroupArray();
            TrackSelectionArray trackSelections = new TrackSelectionArray();
            for (EventListener listener : listeners) {
                listener.onTracksChanged(trackGroups, trackSelections);
            }
            AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), timeline, getCurrentWindowIndex(), positionMs);
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onTracksChanged(eventTime, trackGroups, trackSelections);
            }
            setPlaybackState(STATE_READY);
            if (surfaceHolder != null) {
                for (VideoListener listener : videoListeners) {
                    listener.onRenderedFirstFrame();
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public long getDuration() {
        // Nothing is read from the media, so its duration stays unknown.
        return C.TIME_UNSET;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        // Every source the stand-in plays is a single window.
        return 0;
    }

    public int getRendererType(int rendererIndex) {
        return trackSelector.getCurrentMappedTrackInfo().getRendererType(rendererIndex);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView == null ? null : surfaceView.getHolder();
    }

    public void clearVideoSurface() {
        surfaceHolder = null;
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        if (reset) {
            mediaSource = null;
            timeline = Timeline.EMPTY;
            positionMs = 0;
        }
        for (TextOutput output : textOutputs) {
            output.onCues(Collections.emptyList());
        }
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        mediaSource = null;
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
