/*
 * Hosts a WebView-based TV portal: it builds the web view, the media player and the JavaScript
 * bridge, then feeds remote-control keys and lifecycle events to the page through one
 * JsEventDispatcher. onCreate wires everything in a fixed order: URLs and device reporting first,
 * then the WebViewWrapper, then the playback mode, player, bridge, command receiver, HDMI monitor
 * and network receiver. Key presses pass first through dispatchKeyEvent, which checks a per-device
 * remap table and a fixed code table, and only unconsumed keys reach onKeyDown. Static fields
 * (pause flags, HDMI monitor, key table) persist across activity instances in the same process,
 * and onStart reads the pause state that onStop and onPause leave behind to choose between
 * resuming playback and reloading the portal.
 */
package bg.brasano.rc.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import usbdebug.UsbModeSwitcher;

import bg.brasano.rntv.tv.R;

import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;
import com.brasano.webview.exoplayer.PlayerHolder;
import com.brasano.webview.api.WebBridge;
import com.brasano.webview.enums.AppLifecycleEvent;
import com.brasano.webview.enums.RemoteKey;
import com.brasano.webview.commandsReceiver;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.DvbChannel;
import com.brasano.webview.log.RemoteLogger;
import com.brasano.webview.api.Player;
import com.brasano.webview.wrapper.JavascriptBridge;
import com.brasano.webview.wrapper.JsEventDispatcher;
import com.brasano.webview.wrapper.WebViewWrapper;

import java.util.ArrayList;

/**
 * Holds the single WebViewWrapper, JsEventDispatcher and command receiver for its lifetime; most
 * lifecycle callbacks dereference them without null checks, so they assume onCreate completed.
 */
public class MainActivity extends Activity {
    private static final String logTag = MainActivity.class.getSimpleName();

    private static String baseUrl = "https://provision.rn-tv.com";
    private static String clientName = "@string/client_name";

    /**
     * Built from baseUrl once at class initialisation, so a later change to baseUrl does not reach
     * portalUrl, logUrl or logoutUrl; onCreate therefore rewrites each URL separately.
     */
    public static String portalUrl = baseUrl + "/bb/prod";
    private static String logUrl = baseUrl + "/bb/android/log.aspx";
    private final static String logoutUrl = baseUrl + "/bb/logout";

    private Activity activity;
    private commandsReceiver commandReceiver;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Static, so they describe the last pause of any instance in this process; onStop sets
     * lastPauseTime, onPause sets wasPaused, and onStart clears wasPaused after using both.
     */
    private static boolean wasPaused = false;
    private static long lastPauseTime = 0L;

    /**
     * Process-wide monitor created once by startHdmiMonitor and reused by later activity
     * instances.
     */
    private static HdmiStateMonitor hdmiMonitor;
    private WebViewWrapper webWrapper;
    private Handler handler;
    private boolean initialized;
    private boolean appLoaded;
    private boolean pageFinished = false;

    private JsEventDispatcher keyHandler;

    /**
     * Loaded lazily on the first key event and shared by every instance; once assigned it is never
     * reloaded.
     */
    public static ArrayList<KeyMapping> keyMappings;

    /**
     * Creates the monitor on the first call and afterwards only swaps its callback to the new
     * bridge, so a recreated activity keeps one monitor instead of starting another.
     */
    public static void startHdmiMonitor(Activity act, final WebBridge bridge) {
        if (hdmiMonitor == null) {
            hdmiMonitor = new HdmiStateMonitor(act.getApplicationContext(), bridge);
        } else {
            hdmiMonitor.setCallback(bridge);
        }
        // Re-registered on every call; the hook reads the current interval from DeviceInfo and
        // pushes it into the shared monitor whenever DeviceInfo reports a change.
        DeviceInfo.setOnHdmiPollIntervalChanged(new Runnable() {
            @Override
            public void run() {
                long pollInterval = DeviceInfo.getHdmiPollInterval();
                hdmiMonitor.setPollInterval(pollInterval);
            }
        });
    }

    /**
     * Runs the runnable only after the shared DeviceInfo.retryLimit counts down to zero, one tick
     * per delay. With delay 500 the limit goes 10 to 0 over ten ticks ending at 5000 ms, and the
     * eleventh tick at 5500 ms runs the runnable. Any other code that changes retryLimit meanwhile
     * shortens or lengthens the wait, and the handler field is replaced by each call.
     */
    private void runAfterDelay(final int delayInMillis, final Runnable runnable) {
        DeviceInfo.retryLimit = 10;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the runnable are printed and swallowed, and nothing is
                    // reposted after a failure.
                    if (DeviceInfo.retryLimit < 1) {
                        runnable.run();
                    }
                    else {
                        DeviceInfo.retryLimit--;
                        handler.postDelayed(this, delayInMillis);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, delayInMillis);
    }

    private void logDestroy() {
        RemoteLogger.getInstance().info(logTag, "onDestroy");
    }

    /**
     * Always pauses the web view; the process kill and exit happen only when the local
     * isSpecialDevice check passes.
     */
    private void exitApp() {
        webWrapper.pause();
        if (isSpecialDevice()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Returns the player type passed to PlayerHolder.createPlayer: 2 when DeviceInfo reports a
     * special device, otherwise 1, and sets the DeviceInfo playback flags as a side effect.
     */
    private int resolvePlaybackMode() {
        int playerType = 1;
        // Flags are cleared first so that calling this again never keeps values from an earlier
        // call.
        DeviceInfo.exoPlayerOnly = false;
        DeviceInfo.rcPlayerOnly = false;
        DeviceInfo.dvbEnabled = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DeviceInfo.dvbEnabled = false;
        }
        if (DeviceInfo.dvbEnabled) {
            DvbChannel.loadChannels(getApplicationContext());
        }
        // Checked before the special-device branch, so a Nexbox pointed at a .dcc.bg portal gets
        // exoPlayerOnly true and type 1 even if it would also count as special.
        if (DeviceInfo.isNexbox() && portalUrl.contains(".dcc.bg")) {
            DeviceInfo.exoPlayerOnly = true;
        } else if (DeviceInfo.isSpecialDevice()) {
            DeviceInfo.exoPlayerOnly = false;
            DeviceInfo.rcPlayerOnly = true;
            return 2;
        } else if (DeviceInfo.isNexbox()) {
            DeviceInfo.exoPlayerOnly = false;
        } else {
            DeviceInfo.exoPlayerOnly = true;
        }

        // Reached by every branch except the special-device one, so rcPlayerOnly ends true only
        // together with a return value of 2.
        DeviceInfo.rcPlayerOnly = false;
        return playerType;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = (WebView) findViewById(R.id.webview);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            webView.setBackgroundColor(0);
        }

        RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        ViewGroup mainContent = (ViewGroup) findViewById(R.id.background);
        // webWrapper is an instance field, so this early return only fires if the same instance
        // already ran onCreate past this point.
        if ((savedInstanceState != null) && (webWrapper != null)) {
            return;
        }

        clientName = getString(R.string.client_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !baseUrl.contains("192.168.1")) {
            baseUrl = baseUrl.replace("http://", "https://");
            portalUrl = portalUrl.replace("http://", "https://");
            logUrl = logUrl.replace("http://", "https://");
        }

        activity = this;
        DeviceInfo.setActivity(this);
        DeviceInfo.sendDeviceReport(this, logUrl, clientName + ".stb");
        DeviceInfo.setLogToken(baseUrl);
        RemoteLogger.getInstance().logUrl = logUrl;
        RemoteLogger.getInstance().debug(getLogTag(), "onCreate = " + Boolean.toString(savedInstanceState != null));
        DeviceInfo.configure(getLogTag(), getClass(), getPackageName(), getString(R.string.app_name));
        DeviceInfo.resolveDeviceGuid(this, portalUrl);
        appLoaded = false;
        initialized = false;
        appLoaded = false;
        initialized = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sizes the main content one pixel smaller than the display in each dimension, e.g.
        // 1920x1080 becomes 1919x1079.
        if (DeviceInfo.isSpecialDevice()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ViewGroup.LayoutParams params = mainContent.getLayoutParams();
            params.width = metrics.widthPixels - 1;
            params.height = metrics.heightPixels - 1;
        }

        // The page-finished hook runs after load and uses commandReceiver, which is assigned later
        // in this method at registerCommandsReceiver.
        webWrapper = new WebViewWrapper(webView, this.getWindow(), portalUrl, this, loadingView, "stb");
        webWrapper.init((FrameLayout) findViewById(R.id.target_view), (FrameLayout) findViewById(R.id.main_content));
        webWrapper.setVerticalScrollBarEnabled(false);
        webWrapper.setFallbackUrl(logoutUrl);
        // Marks the page as ready so the resume path in onStart can flush pending commands;
        // onPause clears the flag again.
        webWrapper.setPageFinishedAction(new Runnable() {
                            @Override
                            public void run() {
                                pageFinished = true;
                                commandReceiver.scheduleWebConnect("mRcWebViewWrapper.setOnPageFinishedRunnable");
                            }
                        }
        );
        keyHandler = new com.brasano.webview.wrapper.JsEventDispatcher(webView);
        // Must run before createPlayer, since it both picks the player type and sets the
        // DeviceInfo flags the player may read.
        int playerType = resolvePlaybackMode();
        PlayerHolder.reset();
        PlayerHolder.setup(this, mainContent, keyHandler);
        PlayerHolder.createPlayer(playerType);
        JavascriptBridge jsBridge = new JavascriptBridge(this, keyHandler, mainContent);
        webWrapper.setPageListener(keyHandler);
        DeviceInfo.setViewHost(webWrapper);
        // Exposes the bridge to page scripts under the global name rcPlayer.
        webView.addJavascriptInterface(jsBridge, "rcPlayer");
        webView.requestFocus();
        // Remote WebView debugging is turned on only for debuggable builds on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        commandReceiver = DeviceInfo.registerCommandsReceiver(this, keyHandler);
        startHdmiMonitor(this, keyHandler);
        networkReceiver = new NetworkChangeReceiver(keyHandler);
        // Raises the priority of the calling (main) thread to the urgent-display level.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
    }

    /**
     * The destroy event goes to the page first, then the media session stops, and the remote log
     * entry is delayed 500 ms on a fresh main-thread handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyHandler != null) {
            keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_DESTROY);
        }
        DeviceInfo.stopMediaSession();
        handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                logDestroy();
            }
        };
        handler.postDelayed(r, 500);
    }

    protected String getLogTag() {
        return logTag;
    }

    /**
     * One row of the per-device remap table: a key code and scan code pair mapped to a RemoteKey
     * resolved from its name.
     */
    private static class KeyMapping {
        public Integer keyCode;
        public Integer scanCode;
        public String keyName;
        public RemoteKey action;
    }

    /**
     * Looks up a string-array resource named KeyRemap_ plus manufacturer plus model; if none
     * exists the list stays empty and only the fixed tables in dispatchKeyEvent apply.
     */
    public void loadKeyMappings() {
        if (keyMappings == null) {
            keyMappings = new ArrayList<>();
            String mapping = "KeyRemap_" + Build.MANUFACTURER + "_" + UsbModeSwitcher.getDeviceModel();
            int arrayId = getResources().getIdentifier(mapping, "array", getPackageName());

            if (arrayId > 0) {
                String[] mappings = getResources().getStringArray(arrayId);
                for (String s : mappings) {
                    String[] parts = s.split(",");
                    // Each entry must split into exactly three comma-separated fields; "23,28,X"
                    // gives keyCode 23, scanCode 28 and name X. Other lengths are skipped, while a
                    // non-numeric code throws from parseInt after keyMappings has already been
                    // assigned.
                    if (parts.length == 3) {
                        KeyMapping keyMapping = new KeyMapping();
                        keyMapping.keyCode = Integer.parseInt(parts[0]);
                        keyMapping.scanCode = Integer.parseInt(parts[1]);
                        keyMapping.keyName = parts[2];
                        keyMapping.action = RemoteKey.fromName(keyMapping.keyName);
                        // Names that RemoteKey.fromName does not recognise are dropped rather than
                        // stored with a null action.
                        if (keyMapping.action != null) {
                            keyMappings.add(keyMapping);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sees every key before onKeyDown; returning true here consumes the event, so codes handled
     * here (play/pause, record, 394) never reach onKeyDown's matching cases.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        loadKeyMappings();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long downTime = event.getEventTime() - event.getDownTime();
            int code = event.getKeyCode();
            int scanCode = event.getScanCode();
            RemoteKey action = null;
            // A device remap needs both the key code and the scan code to match and wins over the
            // fixed table below, so it can override a standard key.
            for (KeyMapping mapping : keyMappings) {
                if (mapping.keyCode.equals(Integer.valueOf(code)) && mapping.scanCode.equals(Integer.valueOf(scanCode))) {
                    action = mapping.action;
                    keyHandler.dispatchKey(action);
                    return true;
                }
            }

            // 233 and 394 are vendor remote key codes
            switch (code) {
                // Unknown key codes are told apart only by scan code together with input source;
                // any other combination leaves action null.
                case KeyEvent.KEYCODE_UNKNOWN:
                    if (event.getScanCode() == 388 && event.getSource() == 769) {
                        action = RemoteKey.MOUSE_NEXBOX;
                    }
                    else if (event.getScanCode() == 70 && event.getSource() == 769) {
                        action = RemoteKey.BROWSER_NEXBOX;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    action = RemoteKey.MEDIA_PLAY_PAUSE;
                    break;
                case 394:
                    action = RemoteKey.LIKE_NEXBOX;
                    break;
                case 233:
                    action = RemoteKey.MENU_KEY;
                    break;
                case KeyEvent.KEYCODE_INFO:
                    action = RemoteKey.INFO_KEY;
                    break;
                case KeyEvent.KEYCODE_CAPTIONS:
                    action = RemoteKey.SUBTITLES_KEY;
                    break;
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    action = RemoteKey.YELLOW_SONY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                    action = RemoteKey.AUDIO_SONY;
                    break;
                case KeyEvent.KEYCODE_PROG_RED:
                    action = RemoteKey.RED_SONY;
                    break;
                case KeyEvent.KEYCODE_PROG_GREEN:
                    action = RemoteKey.GREN_SONY;
                    break;
                case KeyEvent.KEYCODE_PROG_BLUE:
                    action = RemoteKey.BLUE_SONY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    action = RemoteKey.MEDIA_RECORD;
                    break;
            }
            // Only key-down events are translated; key-up events and unmapped keys fall through to
            // the default dispatch.
            if (action != null) {
                keyHandler.dispatchKey(action);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives only keys that dispatchKeyEvent passed on, and adds the media navigation, volume,
     * menu and back keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long downTime = event.getDownTime();
            int scanCode = event.getScanCode();
            RemoteKey action = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = RemoteKey.MEDIA_STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    action = RemoteKey.MEDIA_NEXT_TRACK;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = RemoteKey.MEDIA_PREVIOUS;
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    action = RemoteKey.MEDIA_PREV_TRACK;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    action = RemoteKey.VOLUME_UP;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    action = RemoteKey.VOLUME_DOWN;
                    break;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    action = RemoteKey.VOLUME_MUTE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    action = RemoteKey.MEDIA_PLAY_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    action = RemoteKey.MENU_KEY;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    action = RemoteKey.BACK_KEY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    action = RemoteKey.MEDIA_RECORD;
                    break;
                case 394:
                    action = RemoteKey.LIKE_NEXBOX;
                    break;
            }
            if (action != null) {
                keyHandler.dispatchKey(action);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the page hears connectivity changes only
        // while the activity is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        DeviceInfo.startMediaSession(this, keyHandler);
        try {
            Intent intent = new Intent();
            // Announces leaving standby with state false; onPause sends the same action with state
            // true. Failures are printed and ignored so the lifecycle continues.
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", false);
            DeviceInfo.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
        wasPaused = true;
        // Cleared so that the onStart resume path does not flush pending commands until the page
        // reports finished again.
        pageFinished = false;
        try {
            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", true);
            DeviceInfo.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the stored intent so the next onStart parses the command carried by the newest
     * launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        webWrapper.resume();
        Intent intent = getIntent();
        // The message extra is removed before the command runs, so the stored intent no longer
        // carries it on later starts.
        com.brasano.webview.commandsReceiver.MessagingCommand command = commandReceiver.parseCommand(intent);
        if (command != null) {
            intent.removeExtra("message");
            commandReceiver.handleCommand(command);
        }
        // lastPauseTime is written in onStop, so this is true whenever the clock has moved at
        // least one millisecond since then (or since zero when onStop has not yet run).
        boolean shouldReload = System.currentTimeMillis() - lastPauseTime > 0;
        if (appLoaded && keyHandler != null) {
            keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
        } else {
            // Resume-in-place path: playback restarts and, once the player posts back, pending
            // commands are flushed after 500 ms only if the page has finished loading.
            if (wasPaused && !shouldReload) {
                PlayerHolder.postToPlayer(new Runnable() {
                    @Override
                    public void run() {
                        if (pageFinished) {
                            commandReceiver.flushPending(500L, "PlayerAmbientContext.setOnSetupPlayerResumeFinishedRunnable 500");
                        }
                    }
                });
                PlayerHolder.getPlayer().play();
                if (keyHandler != null)
                    keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
            }
            // Reload path: playback stops and the wrapper returns to the portal's home page.
            if (wasPaused && shouldReload) {
                PlayerHolder.getPlayer().stop();
                RemoteLogger.getInstance().forceInfo(logTag, "apk reloadPortal -> onStart HasPaused & shouldReload");
                webWrapper.reloadHome();
            }
        }
        // Reset here so that a start with no pause in between takes neither branch above.
        wasPaused = false;
    }

    /**
     * Stops any existing player, tells the page it is pausing, records the stop time for onStart,
     * then exits either at once or through runAfterDelay when the local special-device check
     * passes and bbBuildNumber exceeds 2850.
     */
    @Override
    protected void onStop() {
        super.onStop();
        RemoteLogger.getInstance().info(logTag, "onStop");
        // Passing false to getPlayerOrCreate allows a null result, which is checked before
        // stopping.
        Player player = PlayerHolder.getPlayerOrCreate(false);
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The condition reduces to keyHandler being non-null; appLoaded does not change the
        // outcome.
        if (appLoaded && keyHandler != null || keyHandler != null) {
            keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_PAUSE);
        }
        lastPauseTime = System.currentTimeMillis();
        if (isSpecialDevice() && DeviceInfo.bbBuildNumber > 2850) {
            runAfterDelay(500, new Runnable() {
                @Override
                public void run() {
                    exitApp();
                }
            });
        } else {
            exitApp();
        }

    }

    /**
     * Distinct from DeviceInfo.isSpecialDevice used in onCreate and resolvePlaybackMode; this
     * check gates only exitApp and the delayed exit in onStop.
     */
    private boolean isSpecialDevice() {
        String manf;

        manf = android.os.Build.MANUFACTURER;

        if ((!manf.toLowerCase().equals("sony")
                || android.os.Build.MODEL.contains("2015"))
                && manf.toLowerCase().equals("selnelor")) {
            android.os.Build.MODEL.contains("A350");
        }

        return false;
    }

    /**
     * The wrapper gets the prompt text and decides; the activity's default back handling runs only
     * when it returns true.
     */
    @Override
    public void onBackPressed() {
        if (webWrapper.onBackPressed("Натиснете Back отново.")) {
            super.onBackPressed();
        }
    }
}
