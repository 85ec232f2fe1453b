/*
 * Exposes native device, audio, screen and media-player control to a WebView page as
 * JavaScript-callable methods, and reports player events back to the page through the WebBridge
 * receiver. The constructor captures the Activity in a static field, reads the audio stream range,
 * chooses which player types the page may select, and subscribes to player creation so that the
 * prepared, completion, error and buffering listeners are attached again to each newly created
 * player. Playback calls go through PlayerHolder, and the player type is switched between a DVB
 * player (type 4) and the default or chosen type depending on the URL. Volume is kept as a cached
 * percentage plus a muted flag, and screen brightness reads and writes share one lock.
 */
package com.brasano.webview.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brasano.webview.api.PlayerCreatedListener;
import com.brasano.webview.api.Player;
import com.brasano.webview.api.WebBridge;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.DvbChannel;
import com.brasano.webview.device.ScreenSize;
import com.brasano.webview.device.SettingsStore;
import com.brasano.webview.exoplayer.PlayerHolder;
import com.brasano.webview.log.RemoteLogger;
import com.brasano.webview.enums.PlaybackEvent;

import org.json.JSONException;
import org.json.JSONObject;

import usbdebug.CodecInfo;
import usbdebug.UsbModeSwitcher;

public class JavascriptBridge implements PlayerCreatedListener {

    /**
     * Shared by every instance and by the static getAppsList, so a bridge must have been
     * constructed before any call that uses it; each new construction replaces it.
     */
    private static Activity activity;
    /**
     * Pairs of display name and player id string; setCurrentPlayer matches on the id in second,
     * not on the name, and getAvailablePlayers serializes the array for the page; the constructor
     * replaces this default with a device-dependent selection.
     */
    private static Pair[] availablePlayers = new Pair[]{
        new Pair("ExoPlayer", Integer.toString(1)),
        new Pair("RcPlayer", Integer.toString(2))
    };
    static int fallbackIndex = 0;
    /**
     * Last position that was logged by getCurrentPos; starts at -2 so it differs from any real
     * position and from the -1 'not playing' result.
     */
    static int lastPosition = -2;
    /**
     * Starts empty so the first setCurrentPlayer with a valid id always creates a player; play
     * switches it to "4" for DVB and back to defaultPlayerId afterwards.
     */
    static String currentPlayerId = "";
    /**
     * Player type that play restores when leaving a DVB channel; setCurrentPlayer overwrites it
     * with the page's choice.
     */
    static String defaultPlayerId = Integer.toString(1);
    private AudioManager audioManager;
    private ViewGroup videoContainer;
    private final String logTag = JavascriptBridge.class.getSimpleName();
    /**
     * Cached volume as a percentage of maxVolume (0 to 100), kept while muted so mute(0) can
     * restore it.
     */
    private int currentVolume;
    private int maxVolume;
    private String androidId;
    private WebBridge eventListener;
    private RemoteLogger logger = RemoteLogger.getInstance();
    /**
     * True after mute with a positive state; cleared by mute(0) or by setVolume with a positive
     * value.
     */
    private boolean muted;
    /**
     * Guards the window layout params, which getBrightness reads on the calling thread while
     * setBrightness writes them on the UI thread.
     */
    private final Object brightnessLock = new Object();

    //initialization
    public JavascriptBridge(Activity instance, WebBridge receiver, ViewGroup container) {
        JavascriptBridge.activity = instance;
        this.eventListener = receiver;
        // audioManager and maxVolume must be set before currentVolume is computed, because that
        // computation divides by maxVolume.
        this.audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.videoContainer = container;
        // Converts the stream index to a percentage with integer division, e.g. index 7 of max 15
        // gives 700 / 15 = 46.
        this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
        this.androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Attaches listeners to the player that exists now; the addCallback registration below
        // makes onPlayerCreated repeat this for later players.
        this.registerPlayerCallbacks();
        this.muted = false;
        PlayerHolder.addCallback(this);

        Pair[] bothPlayers = new Pair[]{
                new Pair("ExoPlayer", Integer.toString(1)),
                new Pair("RcPlayer", Integer.toString(2))
        };
        Pair[] exoPlayerOnly = new Pair[]{
                new Pair("ExoPlayer", Integer.toString(1))
        };
        Pair[] rcPlayerOnly = new Pair[]{
                new Pair("RcPlayer", Integer.toString(2))
        };

        // exoPlayerOnly wins over the other flags; a device that is rcPlayerOnly or special gets
        // only id "2"; otherwise both ids are offered.
        if (DeviceInfo.exoPlayerOnly) {
            availablePlayers = exoPlayerOnly;
        } else if (DeviceInfo.rcPlayerOnly || DeviceInfo.isSpecialDevice()) {
            availablePlayers = rcPlayerOnly;
        } else {
            availablePlayers = bothPlayers;
        }
    }

    /**
     * Asks another app by broadcast for the installed apps list, naming this package in the
     * "packageName" extra; any failure is printed and swallowed.
     */
    @JavascriptInterface
    public static void getAppsList(String sortOrder) {
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", activity.getPackageName());
            // JavaScript passes an absent argument as the string "undefined", so that value and
            // null both leave out the "sortOrder" extra.
            if (sortOrder != null && !sortOrder.equals("undefined")) {
                intent.putExtra("sortOrder", sortOrder);
            }
            intent.setAction("bg.brasano.launcher.GET_APPS_LIST");
            DeviceInfo.sendBroadcastSafely(activity.getApplicationContext(), intent, "bg.brasano.rc.launcher");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps player callbacks to page events: prepared to PLAYBACK_START, completion to
     * PLAYBACK_FINISH, buffering start to BUFFER_EMPTY and buffering end to PLAYBACK_RESTORE.
     * Listeners are set on the player current at call time, so a replaced player gets none until
     * this runs again.
     */
    private void registerPlayerCallbacks() {
        PlayerHolder.getPlayer().setOnPreparedListener(new Player.PreparedListener() {
            @Override
            public void onPrepared() {
                logger.debug(logTag, "Player onPrepared()");
                eventListener.dispatchEvent(PlaybackEvent.PLAYBACK_START);
            }
        });
        PlayerHolder.getPlayer().setOnCompletionListener(new Player.CompletionListener() {
            @Override
            public void onCompletion() {
                logger.debug(logTag, "Player onCompletion()");
                eventListener.dispatchEvent(PlaybackEvent.PLAYBACK_FINISH);
            }
        });
        PlayerHolder.getPlayer().setOnErrorListener(new Player.ErrorListener() {
            @Override
            public void onError(String message) {
                logger.forceError(logTag, "Player onError: " + message);
                // Errors are sent through sendMessage carrying the PLAYBACK_FINISH value together
                // with the error text, rather than as a bare dispatched event, so the page
                // receives the message.
                eventListener.sendMessage(PlaybackEvent.PLAYBACK_FINISH.getValue(), message);
            }
        });
        PlayerHolder.getPlayer().setOnBufferingListener(new Player.BufferingListener() {

            @Override
            public void onBufferingEnd() {
                RemoteLogger.getInstance().debug(logTag, PlaybackEvent.PLAYBACK_RESTORE.getValue());
                eventListener.dispatchEvent(PlaybackEvent.PLAYBACK_RESTORE);

            }

            @Override
            public void onBufferingStart() {
                RemoteLogger.getInstance().debug(logTag, PlaybackEvent.BUFFER_EMPTY.getValue());
                eventListener.dispatchEvent(PlaybackEvent.BUFFER_EMPTY);

            }
        });

    }

    /**
     * On "mobile" devices reads the live stream volume as a percentage; on every other device type
     * returns the cached currentVolume without asking the system.
     */
    private int getLocalVolume() {
        int volume;
        if (DeviceInfo.getDeviceType().equals("mobile")) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
        } else {
            volume = this.currentVolume;
        }
        logger.debug(logTag, "getVolumeLocal:" + volume);
        return volume;
    }

    private void setLocalVolume(int volume) {
        logger.debug(logTag, "setVolumeLocal(" + volume + ")");
        // volume * maxVolume is integer math before the double division, e.g. 46 * 15 = 690, 690 /
        // 100.00 = 6.9, rounded to 7; results outside 0..maxVolume are clamped below.
        int vol = (int)Math.round(volume * maxVolume / 100.00);
        if (vol > maxVolume) {
            vol = maxVolume;
        } else if (vol < 0) {
            vol = 0;
        }
        try {
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        } catch (Exception e) {
            // If the system rejects the volume change, the stream is set to index 1 instead.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        }
    }

    /**
     * Called by PlayerHolder after it builds a new player; re-registering is needed because
     * listeners belong to the old player instance.
     */
    @Override
    public void onPlayerCreated() {
        registerPlayerCallbacks();
    }

    /*********************** Javascript Interface ************************************************/

    /**
     * Return type of the active connection
     *
     * @return "none", "cellular", "wifi" or "unknown"
     */
    @JavascriptInterface
    public String connectionType() {
        logger.debug(logTag, "connectionType");
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, is reported as "none".
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "none";
        }
        int nType = activeNetwork.getType();
        switch (nType) {
            case ConnectivityManager.TYPE_MOBILE:
            // WiMAX is grouped with mobile data as "cellular", and Ethernet with Wi-Fi as "wifi".
            case ConnectivityManager.TYPE_WIMAX:
                return "cellular";
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return "wifi";
            default:
                return "unknown";
        }
    }

    /**
     * Return duration reported by the player
     *
     * @return Duration, or 0 when there is no player
     */
    @JavascriptInterface
    public int duration() {
        logger.debug(logTag, "duration");
        // Only duration guards against a missing player; the other player calls that use getPlayer
        // directly do not.
        if (PlayerHolder.getPlayer() == null) {
            return 0;
        }
        return PlayerHolder.getPlayer().getDuration();
    }

    /**
     * Callback for event handling
     *
     * @param eventName Name of the event triggering callback
     */
    @JavascriptInterface
    public void eventDispatcherCallback(String eventName) {
        logger.info(logTag, "eventDispatcherCallback:" + eventName);
        // Pausing the app sets the shared retry limit to -1; other event names are only logged.
        if (eventName.equals("onAppPause")) {
            DeviceInfo.retryLimit = -1;
        }
    }

    /**
     * Stop playback and move task to back
     */
    @JavascriptInterface
    public void exit() {
        logger.debug(logTag, "exit");
        // Stops playback first, then moves the whole task to the background (true allows it even
        // when this activity is not the task root) instead of finishing it.
        PlayerHolder.getPlayer().stop();
        activity.takeKeyEvents(true);
        activity.moveTaskToBack(true);
    }

    /**
     * Return device id (generated android id)
     *
     * @return Device android id
     */
    @JavascriptInterface
    public String getAndroidDeviceId() {
        logger.debug(logTag, "getAndroidDeviceId");
        return this.androidId;
    }

    /**
     * Return wrapper api version
     *
     * @return Wrapper api version
     */
    @JavascriptInterface
    public int getApiVersion() {
        logger.debug(logTag, "getApiVersion");
        return 4;
    }

    /**
     * Return available players
     *
     * @return Available players
     */
    @JavascriptInterface
    public String getAvailablePlayers() {
        // Returns the selection made in the constructor, as JSON built by DeviceInfo.
        return DeviceInfo.toJsonObject(availablePlayers);
    }

    /**
     * Return current brightness
     *
     * @return Value between 0 and 100
     */
    @JavascriptInterface
    public float getBrightness() {
        logger.debug(logTag,"getBrightness");
        synchronized (this.brightnessLock) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            float brightness = layoutParams.screenBrightness;
            logger.debug(logTag, "getBrightness called and returns: (" + brightness + ")");
            // A window value of -1 means no override, so the system brightness setting (0 to 255)
            // is read instead, e.g. 128 / 255 = 0.502, returned as about 50.2.
            if (brightness == -1) {
                brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255.f;
            }
            return brightness * 100;
        }
    }

    @JavascriptInterface
    public int getCurrentPos() {
        try {
            // Returns -1 both when no player exists and when it is not playing, so -1 does not
            // mean position zero.
            if (PlayerHolder.getPlayerOrCreate(false) == null){
                logger.verbose(logTag, "getCurrentPos = -1");
                return -1;
            }
            if (!PlayerHolder.getPlayer().isPlaying()) {
                logger.verbose(logTag, "getCurrentPos = -1");
                return -1;
            }
            int result = PlayerHolder.getPlayer().getCurrentPosition();
            // Logs only when the position changes, so frequent polling at a paused or stalled
            // position writes one line.
            if (lastPosition != result) {
                logger.verbose(logTag, "getCurrentPos = " + result);
                lastPosition = result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @JavascriptInterface
    public String getCurrentUrl() {
        return PlayerHolder.getPlayer().getUrl();
    }

    @JavascriptInterface
    public String getDeviceCodecs(){
        logger.debug(logTag, "getDeviceCodecs");
        return CodecInfo.listCodecs().toString();
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceInfo.getMacAddress();
    }

    /**
     * Return all basic device information
     *
     * @return Device information
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        // The no-argument call from JavaScript reports the WebView as enabled.
        return getDeviceInfo(true);
    }

    @JavascriptInterface
    public String getDeviceInfo(boolean isWebviewEnabled) {
        logger.debug(logTag, "getDeviceInfo");
        return DeviceInfo.buildDeviceJson(activity, isWebviewEnabled);
    }

    /**
     * Return device serial number
     *
     * @return Device serial number
     */
    @JavascriptInterface
    public String getDeviceSerialNumber() {
        logger.debug(logTag,"getDeviceSerialNumber");
        return UsbModeSwitcher.getSerialNumber();
    }

    @JavascriptInterface
    public String getHostIPAddress(String host, boolean isIpv4) {
        return DeviceInfo.resolveHost(host, isIpv4);
    }

    @JavascriptInterface
    public String getKeyValue(String key, String defaultValue) {
        return SettingsStore.getValue(key, defaultValue);
    }

    @JavascriptInterface
    public String getLaunchingActivityTag() {
        logger.debug(logTag, "getLaunchingActivityTag");
        return DeviceInfo.getLaunchingActivityTag();
    }

    @JavascriptInterface
    public String getLocalIpAddress(String interfaceName) {
        logger.debug(logTag, "getLocalIpAddress");
        return DeviceInfo.getIpAddress(interfaceName);
    }

    @JavascriptInterface
    public String getMediaTracks() {
        logger.debug(logTag, "getMediaTracks");
        return PlayerHolder.getPlayer().getStreamTracksJson();
    }

    @JavascriptInterface
    public boolean getMessagingHubWebEnabled() {
        return SettingsStore.enabled;
    }

    /**
     * Return network type
     *
     * @return Network type
     */
    @JavascriptInterface
    public String getNetworkType() {
        logger.debug(logTag, "getNetworkType");
        return DeviceInfo.getNetworkType(activity);
    }

    /**
     * Return display (screen) height
     *
     * @return Screen height
     */
    @JavascriptInterface
    public int getScreenHeight() {
        logger.debug(logTag, "getScreenHeight");
        return ScreenSize.getScreenSize(activity).height;
    }

    /**
     * Return display (screen) width
     *
     * @return Screen width
     */
    @JavascriptInterface
    public int getScreenWidth() {
        logger.debug(logTag, "getScreenWidth");
        return ScreenSize.getScreenSize(activity).width;
    }

    /**
     * Return true if settings app is installed
     *
     * @return True if settings app is installed
     */
    @JavascriptInterface
    public Boolean getSettingsInstalled() {
        logger.debug(logTag, "getSettingsInstalled");
        return DeviceInfo.getSettingsPresent();
    }

    /**
     * Returns volume through wrapper
     *
     * @return Volume
     */
    @JavascriptInterface
    public int getVolume() {
        logger.debug(logTag, "getVolume:" + this.currentVolume);
        // Refreshes the cache from the system only on mobile devices and only when not muted, so a
        // muted device keeps reporting the volume to restore.
        if (DeviceInfo.getDeviceType().equals("mobile") && !this.muted) {
            this.currentVolume = getLocalVolume();
        }
        return this.currentVolume;
    }

    /**
     * Return volume change of one device step, in percent
     *
     * @return Percent per volume step
     */
    @JavascriptInterface
    public float getVolumeStep() {
        logger.debug(logTag, "getVolumeStep");
        // Percent per hardware step, e.g. a max of 15 gives 100 / 15 = 6.67.
        return (float) (100.00 / this.maxVolume);
    }

    @JavascriptInterface
    public void initDvbChannles() {
        // Channel loading runs only when DVB is enabled and the OS is Android 8.0 (API 26) or
        // newer; otherwise nothing happens.
        if (DeviceInfo.dvbEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DvbChannel.loadChannels(activity.getApplicationContext());
        }
    }

    @JavascriptInterface
    public boolean isMute() {
        // A positive live reading updates the cache so mute(0) restores the current level; a zero
        // reading leaves the cached level alone.
        int volumeNow = getLocalVolume();
        if (volumeNow > 0) {
            this.currentVolume = volumeNow;
        }
        return this.muted;
    }

    /**
     * Return information if player is currently playing or not
     *
     * @return Player is playing or not
     */
    @JavascriptInterface
    public boolean isPlaying() {
        boolean playing = false;
        if (PlayerHolder.getPlayerOrCreate(false) != null) {
            playing = PlayerHolder.getPlayer().isPlaying();
        }
        logger.debug(logTag, "isPlaying:" + playing);
        return playing;
    }

    /**
     * Mute (state above 0) or restore the stored volume
     *
     * @param state Mute
     */
    @JavascriptInterface
    public void mute(int state) {
        logger.debug(logTag,"mute");
        // Any state above 0 mutes; 0 or negative unmutes and writes the cached percentage back to
        // the stream.
        this.muted = state > 0;
        this.setLocalVolume(this.muted ? 0 : this.currentVolume);
    }

    /**
     * Broadcast stand-by mode state
     *
     * @param mode State value (enter, cancel, exit)
     */
    @JavascriptInterface
    public void onStandByModeChange(String mode) {
        boolean state = false;
        try {
            // Only "enter" broadcasts true; "cancel" also sets the HDMI poll interval to 30*60 =
            // 1800 and broadcasts false, and "exit", null or any other value broadcast false.
            if (mode != null && !mode.equals("exit")) {
                if (mode.equals("enter")) {
                    state = true;
                } else if (mode.equals("cancel")) {
                    DeviceInfo.setHdmiPollInterval(30*60);
                }
            }
            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", state);
            DeviceInfo.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void pause() {
        logger.debug(logTag,"pause");
        PlayerHolder.getPlayer().pause();
    }

    @JavascriptInterface
    public void play() {
        logger.debug(logTag,"resume");
        PlayerHolder.getPlayer().play();
    }

    /**
     * Start playback on given url
     *
     * @param url URL to start playback
     */
    @JavascriptInterface
    public void play(String url) {
        // Plays without DRM by passing null scheme and license URL.
        play(url, null, null);
    }

    /**
     * Start playback on given url
     *
     * @param url URL to start playback
     */
    @JavascriptInterface
    public void play(String url, String drmScheme, String drmLicenseUrl) {
        try {
            // A missing, "undefined" or empty URL resumes the current player instead of loading
            // anything.
            if (url == null || url.equals("undefined") || url.length() == 0) {
                PlayerHolder.getPlayer().play();
                return;
            }

            String channelKey = null;
            // A "dvb:" URL with DVB enabled switches to player type 4 when its channel is known
            // and that type is not already active; an unknown channel is logged and no switch
            // happens.
            if (DeviceInfo.dvbEnabled && url.startsWith("dvb:")) {
                channelKey = DvbChannel.getChannelKey(url);
                if (DvbChannel.findChannel(channelKey) == null)
                    RemoteLogger.getInstance().error(logTag, "DvbChannel not found: " + channelKey);
                else {
                    if (PlayerHolder.getPlayer().getPlayerType() != 4) {
                        RemoteLogger.getInstance().debug(logTag, "setCurrentPlayer DvbPlayer");
                        PlayerHolder.createPlayer(4);
                        currentPlayerId = Integer.toString(4);
                    }
                }
            } else {
                // Any other URL leaves the DVB player by recreating the default player type, so
                // later ordinary URLs do not reach the DVB player.
                if (PlayerHolder.getPlayer().getPlayerType() == 4) {
                    RemoteLogger.getInstance().debug(logTag, "setCurrentPlayer " + defaultPlayerId);
                    PlayerHolder.createPlayer(Integer.parseInt(defaultPlayerId));
                    currentPlayerId = defaultPlayerId;
                }
            }

            // Which load path runs depends on channelKey being non-null, not on whether
            // findChannel found the channel; DVB URLs are loaded without DRM parameters.
            if (DeviceInfo.dvbEnabled && url.startsWith("dvb:") && channelKey != null) {
                logger.debug(logTag, String.format("Play(%s) - %s", url, PlayerHolder.getPlayer().getName()));
                PlayerHolder.getPlayer().load(url);
            } else {
                // Stops the current player before the possible player rebuild and the new load.
                PlayerHolder.getPlayer().stop();

                String packageName = DeviceInfo.getPackageName(DeviceInfo.getContext());
                // Special devices are forced to player type 2 for every non-DVB load unless the
                // package name contains ".skat.".
                if (DeviceInfo.isSpecialDevice() && !packageName.contains(".skat.")) {
                    PlayerHolder.createPlayer(2);
                }

                logger.debug(logTag, String.format("Play(%s) - %s", url, PlayerHolder.getPlayer().getName()));
                // The DRM parameters are stored in PlayerHolder as well as passed to load.
                PlayerHolder.setParams(drmScheme, drmLicenseUrl);
                PlayerHolder.getPlayer().load(url, drmScheme, drmLicenseUrl);
            }
        } catch (Exception e) {
            // Any failure in switching or loading is reported to the page through sendError and to
            // the remote log; it is not thrown to JavaScript.
            String message = e.getLocalizedMessage();
            eventListener.sendError(message);
            RemoteLogger.getInstance().error(logTag, message);
        }
    }

    @JavascriptInterface
    public String processMessagingHubPendingMessages() {
        return DeviceInfo.sendCommand(0,"ToolkitJavascript.processMessagingHubPendingMessages");
    }

    /**
     * Log everything from web-view to logs (as debug)
     * @param log Message to log
     */
    @JavascriptInterface
    public void rcLoggerLog(String log) {
        logger.debug(logTag,log);
    }

    /**
     * Reboot device via intent call to updater
     */
    @JavascriptInterface
    public void rebootDevice() {
        try {
            Intent intent = new Intent();
            intent.setAction("bg.brasano.updater.REBOOT_DEVICE");
            DeviceInfo.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reloadApp() {
        try{
            String mPackageName =  activity.getPackageName();
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // the resulting exception is caught below and no restart happens.
            Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(mPackageName);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(mStartActivity);
            // The process is killed right after startActivity, so the new task starts in a fresh
            // process.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reloadHome() {
        try {
            // Stops the player before DeviceInfo refreshes the view; failures in either step are
            // printed and swallowed.
            PlayerHolder.getPlayerOrCreate(false).stop();
            DeviceInfo.refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forward event info to sendEventInfoStart
     *
     * @param eventJson Event data as JSON
     */
    @JavascriptInterface
    public void sendEventInfo(String eventJson) {
        sendEventInfoStart(eventJson);
    }
    /**
     * Parse event info as JSON and pass it on
     *
     * @param eventJson Event data as JSON
     */
    @JavascriptInterface
    public void sendEventInfoStart(String eventJson) {
        try {
            // Malformed JSON throws JSONException, so nothing is sent and the error is only
            // printed.
            JSONObject data = new JSONObject(eventJson);
            DeviceInfo.sendRecommendation(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setAudioTrackByIndex(int n) {
        logger.debug(logTag, "setAudioTrackByIndex");
        PlayerHolder.getPlayer().setAudioTrackByIndex(n);
    }

    /**
     * Set background color of the video container
     *
     * @param colorString Color to set as background
     */
    @JavascriptInterface
    public void setBackgroundColor(final String colorString) {
        logger.debug(logTag, "setBackgroundColor");
        // View changes must run on the UI thread, while JavaScript interface methods are called on
        // a WebView background thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name; any
                    // other string throws and the background is left as it was.
                    int color = Color.parseColor(colorString);
                    videoContainer.setBackgroundColor(color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parse received bb version and log/process it
     *
     * @param data Bb version
     */
    @JavascriptInterface
    public void setBbVersion(String data) {
        DeviceInfo.bbBuildNumber = 0;
        if (data != null) {
            DeviceInfo.bbVersion = data;
            String[] parts = data.split("[.]");
            if (parts != null && parts.length == 4) {
                try
                {
                    DeviceInfo.bbBuildNumber = Integer.parseInt(parts[3].replace("M",""));
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            DeviceInfo.setLogExtra(DeviceInfo.bbVersion);
        }
        // bbBuildNumber was reset to 0 at the start, so null, a version with other than four parts
        // or a non-numeric last part all log 0.
        logger.info(logTag, "setBbVersion:" + data + ", bbVersion=" + DeviceInfo.bbBuildNumber);
    }

    @JavascriptInterface
    public void setBrightness(final float percent) {
        logger.debug(logTag,"setBrightness called with value: (" + percent + ")");
        final float value;
        // Converts percent to the window's 0.0 to 1.0 range, e.g. 50 becomes 0.5; -1 is passed on
        // unchanged to drop the override and follow the system brightness.
        if (percent != -1) {
            // 0.0f - minimum brightness
            // 1.0f - maximum brightness
            value = percent / 100;
        } else {
            value = -1;
        }
        // The window attributes are changed on the UI thread, under the same lock that
        // getBrightness reads with.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (brightnessLock) {
                    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                    layoutParams.screenBrightness = value;
                    activity.getWindow().setAttributes(layoutParams);
                }
            }
        });
    }

    @JavascriptInterface
    public void setCurrentPlayer(String playerName) {
        RemoteLogger.getInstance().debug(logTag, "setCurrentPlayer " + playerName);
        if (playerName == null || playerName.isEmpty()) {
            return;
        }

        // Only ids present in availablePlayers are accepted, so an id excluded for this device is
        // ignored without a log line.
        for (Pair pair : availablePlayers) {
            String name = (String)pair.second;
            if (playerName.equals(name)) {
                // Re-selecting the current id does nothing; a new id creates that player type and
                // also becomes the default that play returns to after DVB.
                if (!currentPlayerId.equals(playerName)) {
                    RemoteLogger.getInstance().debug(logTag, "setCurrentPlayer " + pair.first);
                    PlayerHolder.createPlayer(Integer.parseInt(playerName));
                    currentPlayerId = playerName;
                    defaultPlayerId = playerName;
                }
                break;
            }
        }
    }

    @JavascriptInterface
    public void setCurrentPos(int n) {
        logger.debug(logTag,"setCurrentPos");
        try {
            PlayerHolder.getPlayer().seekTo(n);
        } catch (Exception e) {
            logger.error(logTag, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setKeyValue(String key, String value) {
        SettingsStore.setValue(key, value);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @JavascriptInterface
	public void setScreenOrientation(String orientation) {
		// Case-insensitive; landscape follows the sensor between both landscape directions,
		// portrait is fixed, and any other value leaves orientation unchanged.
		if (orientation.equalsIgnoreCase("landscape")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else if (orientation.equalsIgnoreCase("portrait")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@JavascriptInterface
    public void setSubtitleTrackByIndex(int n) {
        logger.debug(logTag,"setSubtitleTrackByIndex");
        PlayerHolder.getPlayer().setSubtitleTrackByIndex(n);
    }

    @JavascriptInterface
    public void setViewport(int top, int left, int width, int height, String scaleMode) {
        logger.debug(logTag,"setViewport(" + top + ", " + left + ", " + width + ", " + height + ", " + scaleMode + ")");
        // Bounds are applied only when getPlayerOrCreate(false) returns a player; otherwise the
        // call does nothing.
        Player player = PlayerHolder.getPlayerOrCreate(false);
        if (player != null) {
            player.setBounds(top, left, width, height, scaleMode);
        }
    }

    @JavascriptInterface
    public void setVolume(int n) {
        logger.debug(logTag,"setVolume(" + n + ")");
        this.currentVolume = n;
        // A positive volume clears the muted flag; setting 0 keeps the current muted state but
        // still writes 0 to the stream.
        if (this.currentVolume > 0)
            this.muted = false;
        this.setLocalVolume(n);
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public int state() {
        logger.debug(logTag, "state");
        // Returns the player's own state code as is, with no mapping in this class.
        return PlayerHolder.getPlayer().getState();
    }

    @JavascriptInterface
    public void stop() {
        logger.debug(logTag, "stop");
        // Stops playback only; unlike exit it leaves the task in the foreground.
        PlayerHolder.getPlayer().stop();
    }
}
