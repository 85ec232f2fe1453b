/*
 * Keeps a WebView's window fullscreen by reapplying system UI flags to the decor view when the
 * WebView is touched or the system bars come back. The constructor picks the flags, then
 * attachListeners applies them and registers the visibility listener. On API 19 and above the
 * flags are set at once; older versions reapply them one second later through a Handler.
 */
package com.brasano.webview.device;

import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class ImmersiveModeHelper {
    private View decorView;
    private int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
    private Handler handler;

    public ImmersiveModeHelper(WebView webView, final View decorView) {
        // API 19 and above uses one of two fixed flag sets, chosen by DeviceInfo.isSpecialDevice;
        // older versions use plain fullscreen.
        this.uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? DeviceInfo.isSpecialDevice() ? 1798 : 5894 : View.SYSTEM_UI_FLAG_FULLSCREEN;
        this.decorView = decorView;
        // new Handler() binds to the constructing thread's Looper, so the helper must be built on
        // a thread that has one.
        this.handler = new Handler();
        attachListeners();
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                applyFlagsDelayed();
                v.performClick();
                // Returning false leaves the touch for the WebView to handle.
                return false;
            }
        });
    }

    private void applyFlagsDelayed() {
        if (Build.VERSION.SDK_INT >= 19) {
            setUiFlags();
        } else {
            // Clearing pending work first means a burst of touches within one second reapplies the
            // flags only once.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUiFlags();
                }
            }, 1000);
        }
    }

    private void setUiFlags() {
        this.decorView.setSystemUiVisibility(this.uiFlags);
    }

    public void attachListeners() {
        applyFlagsDelayed();
        this.decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Flags are reapplied only when the fullscreen bit has been cleared.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    applyFlagsDelayed();
                }
            }
        });
    }
}
