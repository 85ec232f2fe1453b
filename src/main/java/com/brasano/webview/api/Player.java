/*
 * Common contract for the video backends that PlayerFactory builds and PlayerHolder holds. It
 * covers loading a URL with or without DRM settings, playback control, placement on screen, track
 * selection by index and listener registration. PlayerHolder.postToPlayer hands work to the player
 * through setReadyCallback.
 */
package com.brasano.webview.api;

public interface Player {
    boolean isPlaying();
    void play();
    void pause();
    void stop();
    void load(String url, String drmScheme, String drmLicenseUrl);
    void setAudioTrackByIndex(int index);
    void setBounds(int top, int left, int width, int height, String scaleMode);
    void setOnBufferingListener(BufferingListener listener);
    void setOnErrorListener(ErrorListener listener);
    void setOnCompletionListener(CompletionListener listener);
    void setOnPreparedListener(PreparedListener listener);
    void seekTo(int seconds);
    int getPlayerType();
    void setReadyCallback(Runnable run);
    int getDuration();
    int getState();
    int getCurrentPosition();
    void setSubtitleTrackByIndex(int index);
    String getStreamTracksJson();
    void release();
    String getName();
    void load(String url);
    String getUrl();

    interface ErrorListener {
        public void onError(String message);
    }

    interface CompletionListener {
        public void onCompletion();
    }

    interface PreparedListener {
        void onPrepared();
    }

    /**
     * Start and end of buffering arrive as two separate calls.
     */
    interface BufferingListener {
        void onBufferingEnd();
        void onBufferingStart();
    }
}
