/*
 * Playback events sent to the web side by their getValue string, so PLAYBACK_RESTORE goes out as
 * playbackResume rather than under its constant name.
 */
package com.brasano.webview.enums;

import com.brasano.webview.api.HasValue;

public enum PlaybackEvent implements HasValue {
    PLAYBACK_START("playbackStart"),
    PLAYBACK_FINISH("playbackFinish"),
    BUFFER_EMPTY("bufferEmpty"),
    PLAYBACK_RESTORE("playbackResume"),
    PLAYBACK_ERROR("playbackError");

    private String value;
    PlaybackEvent(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
