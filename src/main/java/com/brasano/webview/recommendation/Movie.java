package com.brasano.webview.recommendation;

/**
 * The event that a recommendation shows, as the page describes it (see DeviceInfo.sendRecommendation).
 */
public class Movie {
    private String title;
    private String description;
    private String channelLogo;
    private String url;
    private String playbackModeTelemetry;
    private String eventType;
    private String channelTag;
    private String channelName;
    private String command;
    private long eventStart;
    private long eventEnd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlaybackModeTelemetry(String playbackModeTelemetry) {
        this.playbackModeTelemetry = playbackModeTelemetry;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public void setEventEnd(long eventEnd) {
        this.eventEnd = eventEnd;
    }
}
