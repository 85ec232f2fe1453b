/*
 * Remote-control keys the app recognises. Each pairs the string sent to the web side, read by
 * getValue, with a numeric key code, read by getCode. Lookups match the Java constant name rather
 * than either of these.
 */
package com.brasano.webview.enums;

import com.brasano.webview.api.HasValue;

import java.util.ArrayList;
import java.util.Arrays;

public enum RemoteKey implements HasValue {
    VOLUME_UP("volumeUp", 10001),
    VOLUME_DOWN("volumeDown", 10002),
    MENU_KEY("menuKey", 10003),
    BACK_KEY("backKey", 10004),
    MEDIA_STOP("mediaStop", 10005),
    MEDIA_PLAY_PAUSE("mediaPlayPause", 10006),
    MEDIA_PREV_TRACK("mediaPlayPrevTrack", 10007),
    MEDIA_NEXT_TRACK("mediaPlayNextTrack", 10008),
    VOLUME_MUTE("volumeMute", 10009),
    MEDIA_PREVIOUS("mediaPrevious", 10010),
    MEDIA_RECORD("mediaRecord", 10011),
    MOUSE_NEXBOX("mousenexbox", 10012),
    LIKE_NEXBOX("likenexbox", 10013),
    BROWSER_NEXBOX("mousenexbox", 10014),

    RED_SONY("redsony", 183),
    GREN_SONY("grensony", 184),
    YELLOW_SONY("yellowsony", 185),
    BLUE_SONY("bluesony", 186),
    AUDIO_SONY("audio", 222),
    SUBTITLES_KEY("subtitle", 113),
    INFO_KEY("info", 73),
    EPG_KEY("epg", 116);

    private String value;
    private int code;

    RemoteKey(String value, int code) {
        this.value = value;
        this.code = code;
    }

    /**
     * Compares against name(), so "VOLUME_UP" finds VOLUME_UP but "volumeUp" does not. The match
     * is case-sensitive, and a null or unknown name yields null.
     */
    public static RemoteKey fromName(String name) {
        ArrayList<RemoteKey> keys = new ArrayList<>(Arrays.asList(RemoteKey.values()));

        for(RemoteKey key : RemoteKey.values()) {
            if(key.name().equals(name)) return key;
        }

        return null;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String getValue() {
        return value;
    }
}
