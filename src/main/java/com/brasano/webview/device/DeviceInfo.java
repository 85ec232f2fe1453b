package com.brasano.webview.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.brasano.webview.enums.RemoteKey;
import com.brasano.webview.api.WebBridge;
import com.brasano.webview.commandsReceiver;
import com.brasano.webview.log.RemoteLogger;
import com.brasano.webview.log.RequestManager;
import com.brasano.webview.recommendation.Movie;
import com.brasano.webview.recommendation.RecommendationManager;
import com.brasano.webview.wrapper.JsEventDispatcher;
import com.brasano.webview.wrapper.WebViewWrapper;

import cz.msebera.android.httpclient.Header;

import usbdebug.CodecInfo;
import usbdebug.UsbModeSwitcher;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    private static final String TAG = "g";
    private static String deviceGuid = "no_value";
    private static String androidId = "no_value";
    private static Boolean settingsPresent = false;
    private static String launchingActivityTag = "";
    private static String serverBaseUrl = "";
    private static WebViewWrapper webViewHost;
    public static boolean exoPlayerOnly = false;
    public static boolean rcPlayerOnly;
    public static boolean dvbEnabled = false;
    public static int retryLimit = 10;
    public static int bbBuildNumber = 0;
    public static String bbVersion = "";
    private static MediaSession mediaSession;
    private static Class callbackClass;
    private static String channelTag = "";
    private static String secondaryTag = "";
    public static String getLaunchingActivityTag() {
        return DeviceInfo.launchingActivityTag;
    }

    public static Class getCallbackClass()
    {
        return DeviceInfo.callbackClass;
    }

    private static Activity activity;
    private static Map<String, String> extraInfo;

    public static void setViewHost(WebViewWrapper host) {
        DeviceInfo.webViewHost = host;
    }


    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
                : context.getString(stringId);
    }

    public static String getDeviceType()
    {
        return DeviceInfo.webViewHost != null ? DeviceInfo.webViewHost.getDeviceType() : "";
    }

    private static void setHttpTimeout(Context context, int timeoutMs) {
        httpClient.setTimeout(timeoutMs);
    }

    public static void registerDevice(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler, boolean z) {
        setHttpTimeout(context, 30000);
        RequestParams requestParams = new RequestParams();
        requestParams.add("mac", getMacAddress());
        requestParams.add("aIDD", getAndroidId());
        requestParams.add("vendor", Build.MANUFACTURER);
        requestParams.add("model", Build.MODEL);
        requestParams.add("serial", UsbModeSwitcher.getSerialNumber());
        requestParams.put("board", Build.BOARD);
        requestParams.put("brand", Build.BRAND);
        requestParams.put("radioVersion", Build.getRadioVersion());
        requestParams.add("source", getPackageName(context));
        requestParams.add("client", getPackageName(context));
        httpClient.get(context, serverBaseUrl + "/../android/DeviceRegister.aspx", requestParams, asyncHttpResponseHandler);
    }

    public static Map<String, String> getExtraInfo() {
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        return extraInfo;
    }

    private static String getVersionName() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            RemoteLogger.getInstance().error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }
        return packageInfo != null ? packageInfo.versionName : "";
    }


    public static void clearSurface(Surface surface) {
        if (surface == null) {
            return;
        }
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLDisplay eglGetDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl10.eglInitialize(eglGetDisplay, null);
        int[] iArr = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0, EGL10.EGL_NONE};
        EGLConfig[] eGLConfigArr = new EGLConfig[1];
        egl10.eglChooseConfig(eglGetDisplay, iArr, eGLConfigArr, 1, new int[1]);
        EGLContext eglCreateContext = egl10.eglCreateContext(eglGetDisplay, eGLConfigArr[0], EGL10.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        EGLSurface eglCreateWindowSurface = egl10.eglCreateWindowSurface(eglGetDisplay, eGLConfigArr[0], surface, new int[]{EGL10.EGL_NONE});
        egl10.eglMakeCurrent(eglGetDisplay, eglCreateWindowSurface, eglCreateWindowSurface, eglCreateContext);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl10.eglSwapBuffers(eglGetDisplay, eglCreateWindowSurface);
        egl10.eglDestroySurface(eglGetDisplay, eglCreateWindowSurface);
        egl10.eglMakeCurrent(eglGetDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl10.eglDestroyContext(eglGetDisplay, eglCreateContext);
        egl10.eglTerminate(eglGetDisplay);
    }

    private static SharedPreferences preferences;


    private static commandsReceiver commandsReceiver;

    public static commandsReceiver registerCommandsReceiver(Activity activity, WebBridge webBridge) {
        if (commandsReceiver == null) {
            commandsReceiver = new commandsReceiver(activity, webBridge);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("bg.brasano.MessagingHubCmd");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END");
        activity.getApplicationContext().registerReceiver(commandsReceiver, filter);
        return commandsReceiver;
    }

    public static void sendBroadcastSafely(Context context,Intent intent, String targetPkg){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null)
        {
            if(!sendToPackage(context, intent, targetPkg))
                context.sendBroadcast(intent);
        }
        else
        {
            context.sendBroadcast(intent);
        }
    }


    public static void setExtraInfo(Map<String, String> extraInfo_) {
        extraInfo = extraInfo_;
    }


    public static void launchApp(Context context, String packageName) {


        PackageManager packageManager = context.getPackageManager();

        if (isPackageInstalled("bg.brasano.rc.launcher", packageManager)) {
            Intent intent = new Intent();
            intent.putExtra("packageName", packageName);
            intent.setAction("bg.brasano.launcher.RUN_APP");
            sendBroadcastSafely(context,intent, "bg.brasano.rc.launcher");
        } else {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    public static void storeIds(String guid,String androidId) {

        DeviceInfo.deviceGuid = guid;
        DeviceInfo.androidId = androidId;
    }

    public static boolean sendToPackage(Context context, Intent intent, String targetPackage) {

        boolean isPkgReceiver = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers;
        receivers = packageManager.queryBroadcastReceivers(intent, 0 /* no flags */);

        // Issue intent to each individual receiver
        for (ResolveInfo info : receivers) {
            if (targetPackage == null || info.activityInfo.applicationInfo.packageName.equals(targetPackage)) {
                isPkgReceiver = true;
                Intent directed = new Intent(intent);
                directed.setComponent(
                        new ComponentName(info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name));
                context.sendBroadcast(directed);
            }
        }
        return isPkgReceiver;
    }

    public static boolean isNexbox() {
        return Build.MANUFACTURER.toLowerCase().equals("amlogic") && (Build.MODEL.toLowerCase().equals("nexbox-a95x") || Build.MODEL.toLowerCase().equals("skat-box-a95x"));
    }

    public static boolean isSpecialDevice() {
        String manufacturer = Build.MANUFACTURER;
        return (manufacturer.toLowerCase().equals("selnelor") || (manufacturer.toLowerCase().equals("jiuzhou") && Build.MODEL.toLowerCase().equals("dtp9503"))) || ((manufacturer.toLowerCase().equals("nvidia") && Build.MODEL.toLowerCase().equals("shield")) || (manufacturer.toLowerCase().equals("hybroad") && Build.MODEL.toLowerCase().startsWith("a350a")));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String resolveDeviceGuid(Activity activity, String baseUrl) {
        if (deviceGuid == null) {
            deviceGuid = "no_value";
        }
        if (deviceGuid.equals("no_value")) {
            init(activity, baseUrl);
        }
        return deviceGuid;
    }

    private static String loadStoredGuid() {
        Context context = activity.getApplication().getApplicationContext();
        String storedAndroidId;
        String storedGuid = "no_value";
        try {
            preferences = activity.getPreferences(Context.MODE_PRIVATE);
            storedGuid = preferences.getString("DeviceGUID", deviceGuid);
            storedAndroidId = preferences.getString("AndroidIDD", "no_value");
            if (storedGuid.equals(deviceGuid) && storedAndroidId.equals(androidId)) {
                fetchDeviceGuid(context);
            } else {
                storeIds(storedGuid, getAndroidId());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storedGuid;
    }

    public static void init(Activity activity, String baseUrl) {
        DeviceInfo.activity = activity;
        DeviceInfo.serverBaseUrl = baseUrl;
        String guid;
        String androidID = "no_value";

        Context context = activity.getApplication().getApplicationContext();
        if (isPackageInstalled("bg.brasano.rc.settings", context.getPackageManager())) {
            settingsPresent = true;
            if (isProcessRunning(context, "bg.brasano.rc.settings")) {

                Intent intent = new Intent();
                intent.setAction("bg.brasano.settings.GET_SYS_SETTINGS");
                intent.putExtra("packageName",getPackageName(context));
                context.sendBroadcast(intent);
                guid = "no_value";
            } else {

                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(
                        "bg.brasano.rc.settings",
                        "bg.brasano.rc.settings.services.SettingsService"
                );
                intent.setComponent(componentName);
                intent.putExtra("broadcastSettings", true);
                intent.putExtra("packageName",getPackageName(context));
                try {
                    context.startService(intent);
                    guid = "no_value";
                } catch (Exception e) {
                    guid = loadStoredGuid();
                }
            }
        } else {
            guid = loadStoredGuid();
            if (guid != null && !guid.equals("no_value")) {
                androidID = getAndroidId();
            }
        }
        storeIds(guid, androidID);
    }

    public static boolean isProcessRunning(Context context, String processName) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses= ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    public static void fetchDeviceGuid(Context context) {

        if (deviceGuid.equals("no_value") || androidId.equals("no_value")) {
            registerDevice(context, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        DeviceInfo.deviceGuid = new JSONObject(responseString).getString("DeviceGuid");
                        SharedPreferences.Editor edit = DeviceInfo.preferences.edit();
                        edit.putString("DeviceGUID", DeviceInfo.deviceGuid);

                        DeviceInfo.androidId = DeviceInfo.getAndroidId();
                        edit.putString("AndroidIDD", DeviceInfo.androidId);
                        edit.commit();
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }, false);
        }
    }

    public static View getView(){
        return webViewHost != null ? webViewHost.getWebView() : null;
    }

    public static boolean hasLiveTv()
    {
        boolean ret = false;
        try
        {
            ret = activity.getApplicationContext().getPackageManager().hasSystemFeature (PackageManager.FEATURE_LIVE_TV);
        }catch (Exception e){

        }
        return ret;
    }

    public static void refreshView(){
        if (webViewHost!=null)
        {
            webViewHost.reloadHome();
        }
    }


    private static long hdmiPollInterval = -1;
    public static long getHdmiPollInterval(){return hdmiPollInterval;}
    private static Runnable onHdmiPollIntervalChanged;
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    public static void setHdmiPollInterval(int interval){
        DeviceInfo.hdmiPollInterval = interval;
        if (onHdmiPollIntervalChanged!=null){
            onHdmiPollIntervalChanged.run();
        }
    }

    public static void setOnHdmiPollIntervalChanged(Runnable listener){
        onHdmiPollIntervalChanged = listener;
    }
    private static String getMacString(NetworkInterface networkInterface) {
        try {
            byte[] macBytes = networkInterface.getHardwareAddress();
            if (macBytes == null) {
                return null;
            }

            StringBuilder res1 = new StringBuilder();
            for (byte b : macBytes) {
                res1.append(String.format("%02X:", b));
            }

            if (res1.length() > 0) {
                res1.deleteCharAt(res1.length() - 1);
            }
            return res1.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getAndroidId() {
        if (activity != null) {
            if (deviceIds == null) {
                deviceIds = new CodecInfo(activity);
            }
            return deviceIds.androidIdMac();
        }
        return null;
    }
    public static String getMacAddress() {
        if (activity != null) {
            if (deviceIds == null) {
                deviceIds = new CodecInfo(activity);
            }
            return deviceIds.getMacAddress();
        }
        return null;
    }

    public static String getIpAddress(String str) {
        String addr = "";
        String str3 = "";

        try {
            for (NetworkInterface intff : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String mac_ = getMacString(intff);
                if (intff.isUp() && mac_ != null && mac_.equals(str)) {
                    for (InetAddress inetAddress : Collections.list(intff.getInetAddresses())) {
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet6Address) {
                                addr = inetAddress.getHostAddress();
                            }
                            if (inetAddress instanceof Inet4Address) {
                                str3 = inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
            if (str3.equals("")) {
                str3 = "";
            }
            if (!str3.equals("") || addr.equals("")) {
                return str3;
            }
            return addr;
        } catch (SocketException e) {
            e.toString();
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        Exception e2;
        String name = "NONE";
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean isConnectivityinet = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (isConnectivityinet) {
                try {
                    name = networkInfo.getTypeName();
                } catch (Exception e3) {
                    e2 = e3;
                }

            }
            return name;
        } catch (Exception e4) {
            e2 = e4;
            e2.toString();
            return name;
        }
    }

    public static String buildDeviceJson(Activity activity, boolean webViewEnabled) {

        if (!webViewEnabled) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    UsbModeSwitcher.setDrmMode(false);
                    return null;
                }
            }.execute();
        }

        String mac = getMacAddress();
        String guid = getDeviceGuid();
        String ipAddress = getIpAddress(mac);
        String versionName = getVersionName();
        boolean hasLiveTv = hasLiveTv();
        int refreshRate = (int) ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
        Map extra = getExtraInfo();
        String extraXml = "";
        Map treeMap = new TreeMap(extra);
        for (Iterator it = treeMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            String key = (String) mapEntry.getKey();
            String value = (String) treeMap.get(key);
            String safeValue = "";

            try {
                for (int i = 0; i < value.length(); i++) {

                    char charAt = value.charAt(i);
                    if (!((charAt >= 'A' && charAt <= 'Z') || (charAt >= 'a' && charAt <= 'z') || (charAt >= '(' && charAt <= '9'))) {
                        charAt = '-';
                    }
                    safeValue = safeValue + charAt;

                }
            } catch (Exception e) {

            }
            extraXml = extraXml + "<" + key + ">" + safeValue + "</" + key + ">";

        }
        String displayXml = "";
        if (!extraXml.equals(displayXml)) {
            displayXml = "<display>" + extraXml.replace("display-", "") + "</display>";
        } else {
            displayXml = extraXml;
        }


        return String.format(
                "{ \"manufacturer\": \"%s\", \"model\": \"%s\", " +
                        "\"version\": \"%s\", \"sdk\": \"%s\", \"radio\": \"%s\", " +
                        "\"mac\": \"%s\", \"versionName\": \"%s\", \"serialNumber\": \"%s\", " +
                        "\"deviceguid\": \"%s\", \"network\": \"%s\", \"ipaddress\": \"%s\", \"settings\": \"%s\", " +
                        "\"activity\": \"%s\", \"brand\": \"%s\", \"device\": \"%s\", \"product\": \"%s\", \"refreshRate\": \"%s\", \"isandroidtv\": \"%s\", \"extra\": \"%s\" }",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
                Build.getRadioVersion(),
                mac,
                versionName,
                UsbModeSwitcher.getSerialNumber(),
                guid,
                getNetworkType(activity),
                ipAddress,
                getSettingsPresent(),
                getLaunchingActivityTag(),
                Build.BRAND,
                Build.DEVICE,
                Build.PRODUCT,
                refreshRate,
                hasLiveTv,
                displayXml

        );
    }

    public static Boolean getSettingsPresent() {

        return settingsPresent;
    }

    public static boolean isIpv4(String s) {
        boolean v = false;
        String[] reversePathArr = s.split("\\.");
        if (reversePathArr.length == 4 && reversePathArr[0].matches("^[0-9]*$") && reversePathArr[1].matches("^[0-9]*$") && reversePathArr[2].matches("^[0-9]*$") && reversePathArr[3].matches("^[0-9]*$")) {
            v = true;
        }
        return v;
    }

    public static String resolveHost(String host, boolean z) {
        String str = "";
        try {
            String[] reversePathArr = host.split("//");
            if (reversePathArr.length > 1) {
                host = reversePathArr[1];
            }
            String[] strArr2 = host.split("/");
            if (strArr2.length > 0) {
                host = strArr2[0];
            }
            strArr2 = host.split(":");
            if (strArr2.length > 0) {
                host = strArr2[0];
            }
            host = host.trim();
            if (isIpv4(host)) {
                str = z ? host : null;
            } else {
                str = InetAddress.getByName(host).getHostAddress();
            }
        } catch (Exception e) {

        }
        return str;
    }


    public static void sendDeviceReport(Context context,String serverHost,String client) {

        if (serverHost==null || serverHost.isEmpty()==true) return;
        RequestManager rm ;
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        ArrayList<Pair<String,String>> params = new ArrayList<>();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName = applicationInfo.loadLabel(pm).toString();
        params.add(new Pair("application",appName));
        params.add(new Pair("client", client));
        params.add(new Pair("mac",getMacAddress()));
        params.add(new Pair("model",Build.MODEL));
        params.add(new Pair("os_version",Build.VERSION.RELEASE));
        params.add(new Pair("serial",UsbModeSwitcher.getSerialNumber()));

        try {

            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            params.add(new Pair("apk_version_name",versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            RemoteLogger.getInstance().error(TAG, e.getLocalizedMessage());
        }

        String query = buildQuery(params);
        String destinationUrl = serverHost+query;
        rm = RequestManager.getInstance(appContext);
        RemoteLogger.getInstance().init(rm,destinationUrl);
    }

    public static void setLogExtra(String text)
    {
        RemoteLogger.getInstance().setExtra(text);
    }
    public static void setLogToken(String text)
    {
        RemoteLogger.getInstance().setToken(text);
    }


    public static String buildQuery(ArrayList<Pair<String,String>> pairs)
    {
        String query = "";
        int cnt=0;
        if (pairs!=null && pairs.size()!=0)
        {
            query = "?";
            for (Pair<String,String> p:pairs){
                String val = p.second != null ? p.second : "null";
                val = URLEncoder.encode(val);
                query += String.format("%s=%s", URLEncoder.encode(p.first), val);
                if (cnt<pairs.size()-1) query+="&";
                cnt++;
            }
        }
        return query;
    }

    public static String toJsonObject(Pair<String, String>[] headers) {
        StringBuilder sb = new StringBuilder("{");
        if (headers.length > 0) {
            int i = 0;

            while (i < headers.length) {
                Pair<String,String> item = headers[i];
                String key = item.first;
                String value = item.second;
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(String.format("%s : %s", JSONObject.quote(key), JSONObject.quote(value)));
                i++;
            }
        }
        sb.append("}");
        return sb.toString();
    }

    public static String sendCommand(long delay,String reason){
        return commandsReceiver.flushPending(delay,reason);
    }

    public static void startMediaSession(Activity activity,JsEventDispatcher listener) {

        mediaKeyListener = listener;
        if(!(Build.VERSION.SDK_INT >= 21 && hasLiveTv()))
            return;
        if (mediaSession == null) {
            mediaSession = new MediaSession(activity, "MusicService");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSession.Callback() {

                @Override
                public void onPause() {
                    super.onPause();
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                }

                @Override
                public void onStop() {
                    super.onStop();
                }
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    String intentAction = mediaButtonIntent.getAction();
                    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                        return false;
                    }
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event==null || event.getKeyCode()!=KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) return false;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        RemoteLogger.getInstance().debug("bg.brasano.tv", "MediaSession: keyCode: "+" " + Integer.toString(event.getKeyCode()));
                        mediaKeyListener.dispatchKey(RemoteKey.MEDIA_PLAY_PAUSE);
                    }
                    return true;
                }
            });
            if (!mediaSession.isActive())
                mediaSession.setActive(true);
            setPlaybackState(PlaybackState.STATE_STOPPED);
        }
    }

    public static void setPlaybackState(int state){
        if (!(Build.VERSION.SDK_INT >= 23 && hasLiveTv() && mediaSession != null))
            return;
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                .setActions(
                        PlaybackState.ACTION_PLAY);

        stateBuilder.setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        PlaybackState playbackState = stateBuilder.build();
        mediaSession.setPlaybackState(playbackState);
        mediaSession.setActive(true);
    }

    public static Context getContext(){
        return activity.getApplicationContext();
    }

    public static String getDeviceGuid() {
        return deviceGuid;
    }

    public static void clearCookies(Context context) {

        try {
            if(Build.VERSION.SDK_INT>=22)
            {
                RemoteLogger.getInstance().debug(TAG, "Using ClearCookies code for API >=" + String.valueOf(22));
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
            else {
                RemoteLogger.getInstance().debug(TAG, "Using ClearCookies code for API <" + String.valueOf(22));
                CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager=CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private static JsEventDispatcher mediaKeyListener;
    public static void stopMediaSession(){
        if (Build.VERSION.SDK_INT >= 21 && hasLiveTv() && mediaSession != null) {
            if (mediaSession.isActive()) {
                mediaSession.setActive(false);
            }
            mediaSession.release();
            mediaSession = null;
        }
    }

    public static void setActivity(Activity activity) {
        DeviceInfo.activity = activity;
    }

    private static RecommendationManager recommendations;
    private static CodecInfo deviceIds;
    public static void sendRecommendation(JSONObject recommendation) {
        if(Build.VERSION.SDK_INT>=23)
        {
            if (hasLiveTv()) {
                if(recommendations==null) recommendations = new RecommendationManager(activity.getApplicationContext(),channelTag);
                Movie movie = new Movie();
                movie.setTitle("" + channelTag);
                movie.setDescription("Recommendations");
                if (recommendation != null) {
                    try {
                        if (recommendation.has("channelName")) movie.setTitle(recommendation.getString("channelName"));
                        if (recommendation.has("eventTitle")) movie.setTitle(recommendation.getString("eventTitle"));
                        if (recommendation.has("eventDescr")) {
                            movie.setDescription(recommendation.getString("eventDescr"));
                        }
                        if (recommendation.has("channelLogo")) {
                            movie.setChannelLogo(recommendation.getString("channelLogo"));
                        }
                        if (recommendation.has("url")) {
                            movie.setUrl(recommendation.getString("url"));
                        }
                        if (recommendation.has("playbackModeTelemetry")) {
                            movie.setPlaybackModeTelemetry(recommendation.getString("playbackModeTelemetry"));
                        }
                        if (recommendation.has("eventType")) {
                            movie.setEventType(recommendation.getString("eventType"));
                        }
                        if (recommendation.has("channelTag")) movie.setChannelTag(recommendation.getString("channelTag"));

                        if (recommendation.has("channelName")) {
                            movie.setChannelName(recommendation.getString("channelName"));
                        }
                        if (recommendation.has("command")) {
                            movie.setCommand(recommendation.getString("command"));
                        }
                        if (recommendation.has("eventStart")) {
                            String eventStart = recommendation.getString("eventStart");
                            if (eventStart != null && eventStart.equals("null") == false)
                                movie.setEventStart(Long.parseLong(eventStart));
                        }
                        if (recommendation.has("eventEnd")) {
                            String eventEnd = recommendation.getString("eventEnd");
                            if (eventEnd != null && eventEnd.equals("null") == false)
                                movie.setEventEnd(Long.parseLong(eventEnd));
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    } finally {
                        recommendations.showRecommendation(0, movie, mediaSession);
                    }

                }

            }
        }

    }

    public static void configure(String activityTag,Class activityClass,String packageName,String channelName){
        launchingActivityTag = activityTag;
        callbackClass = activityClass;
        secondaryTag = packageName;
        channelTag = channelName;
    }
}
