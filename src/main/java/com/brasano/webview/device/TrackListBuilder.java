/*
 * Builds a JSON array string that describes audio, subtitle and video tracks. Each add call
 * appends one object, with a comma before every object but the first. toJson wraps the buffer in
 * brackets, giving "[]" when nothing was added, and clear starts a new empty list.
 */
package com.brasano.webview.device;

import java.util.Locale;

public class TrackListBuilder {
    private StringBuilder json;
    private boolean first;

    public TrackListBuilder() {
        reset();
    }

    private void appendSeparator() {
        if (!first) {
            json.append(',');
        } else {
            first = false;
        }
    }

    private void appendTrack(String language, int index, String type) {
        appendSeparator();
        json.append(String.format("{ \"language\": \"%s\", \"index\": %d, \"type\": \"%s\" }", language, index, type));
    }

    private void reset() {
        // A new buffer is allocated only when the old one holds text, so an empty buffer is
        // reused.
        if (json == null || json.length() > 0) {
            json = new StringBuilder();
        }
        first = true;
    }

    public void addAudio(String language, int index) {
        appendTrack(language, index, "audio");
    }

    public void addSubtitle(String language, int index) {
        appendTrack(language, index, "subtitle");
    }

    public void addVideo(int width, int height, float frameRate, float aspect) {
        appendSeparator();
        // Locale.US keeps the decimal point a dot: for 1920, 1080, 25 and 1.7777 the object reads
        // "frameRate": 25.00, "aspect": 1.78.
        json.append(String.format(
                Locale.US,
                "{ \"width\": %d, \"height\": %d, \"frameRate\": %.2f, \"aspect\": %.2f, \"type\": \"%s\" }",
                width,
                height,
                frameRate,
                aspect,
                "video"
        ));
    }

    public void clear() {
        reset();
    }

    public String toJson() {
        return "[" + json.toString() + "]";
    }
}
