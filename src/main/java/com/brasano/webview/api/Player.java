package com.brasano.webview.api;

public interface Player {
    boolean isPlaying();
    void play();
    void pause();
    void stop();
    void load(String url, String title, String license);
    void setScale(int value);
    void setBounds(int left, int top, int bottom, int right, String ratio);
    void setPlaybackListener(PlaybackStateListener listener);
    void setOnErrorListener(ErrorListener listener);
    void setOnBufferListener(BufferListener listener);
    void setOnCompletionListener(CompletionListener listener);
    void setVolume(int percents);
    int getVolume();
    void post(Runnable run);
    int getBufferedPosition();
    int getCurrentPosition();
    int getDuration();
    void seekTo(int seconds);
    String getTitle();
    void release();
    String getSource();
    void setUserAgent(String agent);
    String getQuality();

    interface ErrorListener {
        public void onError(String message);
    }

    interface BufferListener {
        public void onBufferEmpty();
    }

    interface CompletionListener {
        void onComplete();
    }

    interface PlaybackStateListener {
        void onStart();
        void onStop();
    }
}
