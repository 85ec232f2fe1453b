package bg.brasano.rc.tv;

import android.content.Context;
import android.os.Handler;
import android.webkit.ValueCallback;

import usbdebug.CodecInfo;

import com.brasano.webview.api.WebBridge;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.SettingsStore;

import java.util.HashMap;

public class HdmiStateMonitor {
    private final String tag = HdmiStateMonitor.class.getSimpleName();
    private Context context;
    private CodecInfo codecInfo;
    private WebBridge callback;
    private Runnable pollRunnable;
    private Handler handler;
    private long defaultIntervalSeconds = 60;
    private long intervalSeconds = defaultIntervalSeconds;

    public HdmiStateMonitor(Context context, WebBridge callback)
    {
        this.context = context;
        this.callback = callback;
        codecInfo = new CodecInfo(context);
        HashMap<String, String> extras = new HashMap<>();
        codecInfo.fillDisplayInfo(extras);

        DeviceInfo.setExtraInfo(extras);

        String disableHdmiStateMonitor = SettingsStore.getValue("DisableHdmiStateMonitor", "off");;

        if(disableHdmiStateMonitor.equals("on"))
            return;

        if(DeviceInfo.isSpecialDevice()){
            handler = new Handler();
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    intervalSeconds = defaultIntervalSeconds;
                    checkHdmiState();
                }
            };
            checkHdmiState();
        }
    }

    private void checkHdmiState() {

        String disableHdmiStateMonitor = SettingsStore.getValue("DisableHdmiStateMonitor", "off");

        if(disableHdmiStateMonitor.equals("on"))
            return;

        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, intervalSeconds * 1000);

        String state = codecInfo.getHdmiState();
        if(state == null)
            return;

        boolean performStandbyMode = false;
        if(state.equals("TV:YES")) {
            performStandbyMode = false;
        } else if(state.equals("TV:NO") || state.equals("NONE:NO")) {
            performStandbyMode = true;
        }

        String code = "if(typeof(rcmw.toolkit.initiateStandByMode) == 'function') rcmw.toolkit.initiateStandByMode()";

        if(performStandbyMode) {
            callback.evaluateScript(code, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // nothing
                }
            });
        }
    }

    public void setCallback(WebBridge callback) {
        this.callback = callback;
    }

    public void setPollInterval(long pollInterval) {
        this.intervalSeconds = pollInterval;
        if (handler == null) return;   // no poll was started: not a vendor box, or the monitor is off
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, intervalSeconds * 1000);
    }
}
