// Stand-in for ExoPlayer 2.11 (not served by Maven Central): only the members this app calls.
package com.google.android.exoplayer2;

public class Timeline {
    public static final Timeline EMPTY = new Timeline();

    private final long[] windowPositionsInFirstPeriodUs;

    Timeline(long... windowPositionsInFirstPeriodUs) {
        this.windowPositionsInFirstPeriodUs = windowPositionsInFirstPeriodUs;
    }

    public final boolean isEmpty() {
        return windowPositionsInFirstPeriodUs.length == 0;
    }

    public final Window getWindow(int windowIndex, Window window) {
        window.positionInFirstPeriodUs = windowPositionsInFirstPeriodUs[windowIndex];
        return window;
    }

    public static final class Window {
        public long positionInFirstPeriodUs;

        public long getPositionInFirstPeriodMs() {
            return positionInFirstPeriodUs / 1000;
        }
    }
}
