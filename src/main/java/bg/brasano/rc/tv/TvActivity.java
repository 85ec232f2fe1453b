package bg.brasano.rc.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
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
import com.brasano.webview.api.Player;
import com.brasano.webview.api.WebBridge;
import com.brasano.webview.commandsReceiver;
import com.brasano.webview.enums.AppLifecycleEvent;
import com.brasano.webview.enums.RemoteKey;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.DvbChannel;
import com.brasano.webview.exoplayer.PlayerHolder;
import com.brasano.webview.log.RemoteLogger;
import com.brasano.webview.wrapper.JavascriptBridge;
import com.brasano.webview.wrapper.JsEventDispatcher;
import com.brasano.webview.wrapper.WebViewWrapper;

import java.util.ArrayList;

public class TvActivity extends Activity {
    private static final String tag = TvActivity.class.getSimpleName();
    private static String baseUrl = "https://provision.portal.example";
    private static String clientName = "@string/client_name";

    public static String portalUrl = baseUrl + "/bb/prod";
    private static String logUrl = baseUrl + "/bb/android/log.aspx";
    private static final String logoutUrl = baseUrl + "/bb/logout";

    private static HdmiStateMonitor hdmiMonitor;

    private static boolean paused = false;
    private static long lastStopTime = 0;
    private boolean ready;
    private boolean started;
    private Activity activity;
    private WebViewWrapper webViewWrapper;
    public static ArrayList<KeyMapping> keyMappings;
    private boolean pageLoaded = false;
    private JsEventDispatcher webHost;
    private commandsReceiver commandsReceiver;
    private Handler handler;

    private static class KeyMapping{
        public Integer keyCode;
        public Integer scanCode;
        public String keyName;
        public RemoteKey action;
    }

    public static void startHdmiMonitor(Activity activity, WebBridge callback)
    {
        if(hdmiMonitor==null)
            hdmiMonitor = new HdmiStateMonitor(activity.getApplicationContext(), callback);
        else
            hdmiMonitor.setCallback(callback);

        DeviceInfo.setOnHdmiPollIntervalChanged(new Runnable() {
            @Override
            public void run() {
                long pollInterval = DeviceInfo.getHdmiPollInterval();
                hdmiMonitor.setPollInterval(pollInterval);
            }
        });
    }

    private NetworkChangeReceiver networkReceiver;

    private void runAfterCountdown(int waitDurationInMS, final Runnable onEnded) {
        DeviceInfo.retryLimit = 10;
        // Re-posts itself until DeviceInfo.retryLimit runs out, then runs onEnded
        handler = new Handler();
        Runnable countdown = new Runnable() {
            @Override
            public void run() {
                try{
                    if (DeviceInfo.retryLimit < 1) {
                        onEnded.run();
                    } else {
                        DeviceInfo.retryLimit -= 1;
                        handler.postDelayed(this, waitDurationInMS);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        handler.postDelayed(countdown, waitDurationInMS);
    }

    private void finishDestroy(){
        RemoteLogger.getInstance().info(tag, "onDestroy");
    }

    private void shutdownApp(){
        webViewWrapper.pause();
        if(isSelnelorDevice()){
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private int setupPlayerMode() {
        int mode = 1;
        DeviceInfo.exoPlayerOnly = false;
        DeviceInfo.rcPlayerOnly = false;
        DeviceInfo.dvbEnabled = false;

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) { //API 26
            DeviceInfo.dvbEnabled = false;
        }

        if (DeviceInfo.dvbEnabled) {
            DvbChannel.loadChannels(getApplicationContext());
        }

        if ((DeviceInfo.isNexbox() && portalUrl.contains(".operator.example")) == false) {
            if (DeviceInfo.isSpecialDevice()) {
                DeviceInfo.exoPlayerOnly = false;
                DeviceInfo.rcPlayerOnly = true;
                return 2;
            } else {
                if(DeviceInfo.isNexbox()){
                    DeviceInfo.exoPlayerOnly = false;
                }else{
                    DeviceInfo.exoPlayerOnly = true;
                }
            }
        } else {
            DeviceInfo.exoPlayerOnly = true;
        }
        DeviceInfo.rcPlayerOnly = false;

        return mode;
    }

    private boolean isSelnelorDevice(){
        String manufacturer = Build.MANUFACTURER;

        if ((!manufacturer.toLowerCase().equals("sony") || Build.MODEL.contains("2015")) && manufacturer.toLowerCase().equals("selnelor")) {
            Build.MODEL.contains("A350");
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        loadKeyMappings();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long holdTime = event.getEventTime() - event.getDownTime();
            int keyCode = event.getKeyCode();
            int scanCode = event.getScanCode();

            RemoteKey action = null;
            boolean hasAction = true;

            for (KeyMapping keyMapping : keyMappings)
            {
                if(keyMapping.keyCode ==  keyCode && keyMapping.scanCode == scanCode)
                {
                    action = keyMapping.action;
                    break;
                }
            }

            if(action==null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        action = RemoteKey.MEDIA_PLAY_PAUSE;
                        break;

                    case KeyEvent.KEYCODE_MEDIA_RECORD:
                        action = RemoteKey.MEDIA_RECORD;
                        break;

                    case KeyEvent.KEYCODE_UNKNOWN :
                        if (event.getScanCode() == 388 && event.getSource() == 769 ) {
                            action = RemoteKey.MOUSE_NEXBOX;
                        }
                        else if (event.getScanCode() == 70 && event.getSource() == 769 ) {
                            action = RemoteKey.BROWSER_NEXBOX;
                        }
                        else  {
                            hasAction = false;
                        }
                        break;
                    case 394 :
                        action = RemoteKey.LIKE_NEXBOX;
                        break;
                    // Red
                    case KeyEvent.KEYCODE_PROG_RED:
                        action = RemoteKey.RED_SONY;
                        break;
                    //Green
                    case KeyEvent.KEYCODE_PROG_GREEN:
                        action = RemoteKey.GREN_SONY;
                        break;
                    //Yellow
                    case KeyEvent.KEYCODE_PROG_YELLOW:
                        action = RemoteKey.YELLOW_SONY;
                        break;
                    //Blue
                    case KeyEvent.KEYCODE_PROG_BLUE:
                        action = RemoteKey.BLUE_SONY;
                        break;
                    case 233:
                        action = RemoteKey.MENU_KEY;
                        break;
                    //Subtitles key
                    case KeyEvent.KEYCODE_CAPTIONS :
                        action = RemoteKey.SUBTITLES_KEY;
                        break;
                    case KeyEvent.KEYCODE_INFO:
                        action = RemoteKey.INFO_KEY;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                        action = RemoteKey.AUDIO_SONY;
                        break;
                    default:
                        hasAction = false;
                }
            }
            if(hasAction)
            {
                webHost.dispatchKey(action);

                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    protected String getTag() {
        return tag;
    }


    public void loadKeyMappings() {
        String keyRemapKey = "KeyRemap_";
        if(keyMappings == null){
            keyMappings = new ArrayList<>();
            String keyRemapResourceKey;
            keyRemapResourceKey = keyRemapKey + Build.MANUFACTURER + "_" + UsbModeSwitcher.getDeviceModel();

            int resId = getResources().getIdentifier(keyRemapResourceKey, "array", getPackageName());

            if(resId > 0) {
                String[] mappings = getResources().getStringArray(resId);

                for (String mapping : mappings) {


                    String[] parts = mapping.split(",");
                    if(parts.length==3){
                        final KeyMapping keyMapping = new KeyMapping();
                        keyMapping.keyCode = Integer.parseInt(parts[0]);
                        keyMapping.scanCode = Integer.parseInt(parts[1]);
                        keyMapping.keyName = parts[2];
                        keyMapping.action = RemoteKey.fromName(keyMapping.keyName);
                        if(keyMapping.action!=null) {
                            keyMappings.add(keyMapping);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        if(webViewWrapper.onBackPressed("Натиснете Back отново.")) {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WebView webView = (WebView) findViewById(R.id.webview);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            // Make webview background transparent
            webView.setBackgroundColor(0);
        }

        final RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        ViewGroup backgroundHolder = (ViewGroup) findViewById(R.id.background);
        boolean recreatedActivity = savedInstanceState != null;

        if(recreatedActivity && webViewWrapper != null) {
            // Nothing to do
            return;
        }

        clientName = getString(R.string.client_name);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                !baseUrl.contains("192.168.1")) {
            // Replace http to https
            baseUrl = baseUrl.replace("http://", "https://");
            portalUrl = portalUrl.replace("http://", "https://");
            logUrl = logUrl.replace("http://", "https://");
        }

        activity = this;
        DeviceInfo.setActivity(this);

        DeviceInfo.sendDeviceReport(this, logUrl, clientName + ".stb");
        DeviceInfo.setLogToken(baseUrl);

        RemoteLogger.getInstance().logUrl =  logUrl;
        RemoteLogger.getInstance().debug(getTag(), "onCreate = " + Boolean.toString(savedInstanceState !=null));

        DeviceInfo.configure(getTag(), this.getClass(), getPackageName(), getString(R.string.app_name));
        DeviceInfo.resolveDeviceGuid(this, portalUrl);

        ready = false;
        started = false;
        ready = false;
        started = true;

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(DeviceInfo.isSpecialDevice()) {

            DisplayMetrics display = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);
            ViewGroup.LayoutParams params = backgroundHolder.getLayoutParams();
            params.width = display.widthPixels - 1;
            params.height = display.heightPixels - 1;
        }

        webViewWrapper = new WebViewWrapper(webView, this.getWindow(), portalUrl, this, loadingView, "stb");
        webViewWrapper.init((FrameLayout) findViewById(R.id.target_view), (FrameLayout) findViewById(R.id.main_content));

        webViewWrapper.setVerticalScrollBarEnabled(false);
        webViewWrapper.setFallbackUrl(logoutUrl);

        webViewWrapper.setPageFinishedAction(new Runnable() {
            @Override
            public void run() {
                pageLoaded = true;
                commandsReceiver.scheduleWebConnect("mRcWebViewWrapper.setOnPageFinishedRunnable");
            }
        });

        webHost = new JsEventDispatcher(webView);
        int playerMode = setupPlayerMode();
        PlayerHolder.reset();
        PlayerHolder.setup(this, backgroundHolder, webHost);
        PlayerHolder.createPlayer(playerMode);

        JavascriptBridge jsBridge = new JavascriptBridge (this, webHost, backgroundHolder);

        webViewWrapper.setPageListener(webHost);
        DeviceInfo.setViewHost(webViewWrapper);
        webView.addJavascriptInterface(jsBridge, "rcPlayer");
        webView.requestFocus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        commandsReceiver = DeviceInfo.registerCommandsReceiver(this, webHost);

        startHdmiMonitor(this, webHost);

        networkReceiver = new NetworkChangeReceiver(webHost);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        JsEventDispatcher dispatcher = webHost;
        if(dispatcher != null) {
            dispatcher.dispatchEvent(AppLifecycleEvent.ON_APP_DESTROY);
        }

        DeviceInfo.stopMediaSession();

        handler = new Handler();
        Runnable destroyCountdown = new Runnable() {
            @Override
            public void run() {
              finishDestroy();
            }
        };
        handler.postDelayed(destroyCountdown, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long holdTime = event.getDownTime();
            int scanCode = event.getScanCode();

            RemoteKey action = null;
            switch (keyCode) {

                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    action = RemoteKey.MEDIA_RECORD;
                    break;

                case 394 :
                    action = RemoteKey.LIKE_NEXBOX;
                    break;

                //MUTE
                case KeyEvent.KEYCODE_VOLUME_MUTE :
                    action = RemoteKey.VOLUME_MUTE;
                    break;

                //VOLUME + /-
                case KeyEvent.KEYCODE_VOLUME_UP:
                    action = RemoteKey.VOLUME_UP;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    action = RemoteKey.VOLUME_DOWN;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    action = RemoteKey.MENU_KEY;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    action = RemoteKey.BACK_KEY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    action = RemoteKey.MEDIA_PLAY_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = RemoteKey.MEDIA_PREVIOUS;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = RemoteKey.MEDIA_STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    action = RemoteKey.MEDIA_PREV_TRACK;
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    action = RemoteKey.MEDIA_NEXT_TRACK;
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }

            webHost.dispatchKey(action);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
        paused = true;
        pageLoaded = false;
        try{
            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", true);
            DeviceInfo.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        DeviceInfo.startMediaSession(this, webHost);
        try{
            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", false);
            DeviceInfo.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        webViewWrapper.resume();

        Intent intent = getIntent();
        final com.brasano.webview.commandsReceiver.MessagingCommand command = commandsReceiver.parseCommand(intent);
        if(command != null) {
            intent.removeExtra("message");
            commandsReceiver.handleCommand(command);
        }

        boolean shouldReload = ((System.currentTimeMillis() - lastStopTime) > 0);

        if(ready && webHost != null) {
            webHost.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
        }
        else {
            if(paused && shouldReload == false) {

                PlayerHolder.postToPlayer(new Runnable() {
                    @Override
                    public void run() {
                        if(pageLoaded) {
                            commandsReceiver.flushPending(500, "PlayerAmbientContext.setOnSetupPlayerResumeFinishedRunnable 500");
                        }
                    }
                });

                Player  player = PlayerHolder.getPlayer();
                player.play();

                if(webHost != null) {
                    webHost.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
                }
            }

            if(paused && shouldReload) {
                PlayerHolder.getPlayer().stop();
                RemoteLogger.getInstance().forceInfo(tag, "apk reloadPortal -> onStart HasPaused & shouldReload");
                webViewWrapper.reloadHome();
            }
        }
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        RemoteLogger.getInstance().info(tag,"onStop");

        Player player = PlayerHolder.getPlayerOrCreate(false);
        if(player != null) {
            try {
                player.stop();
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

        if(ready && webHost != null || webHost != null) {
           webHost.dispatchEvent(AppLifecycleEvent.ON_APP_PAUSE);
        }

        lastStopTime = System.currentTimeMillis();

        if((isSelnelorDevice() && DeviceInfo.bbBuildNumber > 2850) == true) {
            runAfterCountdown(500, new Runnable() {
                @Override
                public void run() {
                    shutdownApp();
                }
            });
        }
        else{
            shutdownApp();
        }
    }
}
