/*
 * Measures an activity's display size in pixels, using the best method available for the API
 * level. API 17 and above uses the real display metrics. On devices that DeviceInfo reports as
 * "mobile", each dimension is replaced by the content view's size when that is positive. API 14 to
 * 16 reads the raw size through reflection and falls back to the display's plain width and height
 * if the lookup or call fails; older versions use the plain size directly.
 */
package com.brasano.webview.device;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.lang.reflect.Method;

public final class ScreenSize {
    public int width;
    public int height;

    private ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ScreenSize getScreenSize(Activity activity) {
        int width;
        int height;
        Display d = activity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getRealMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
            if (DeviceInfo.getDeviceType().equals("mobile")) {
                View content = DeviceInfo.getView();
                if (content != null) {
                    int _width = content.getWidth();
                    int _height = content.getHeight();
                    // A view that has not been laid out reports 0, so the display metric is kept
                    // for that dimension.
                    width = _width > 0 ? _width : width;
                    height = _height > 0 ? _height : height;
                }
            }
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                Method rawHeight = Display.class.getMethod("getRawHeight");
                width = ((Integer) Display.class.getMethod("getRawWidth").invoke(d)).intValue();
                height = ((Integer) rawHeight.invoke(d)).intValue();
            } catch (Exception e) {
                width = d.getWidth();
                height = d.getHeight();
            }
        } else {
            width = d.getWidth();
            height = d.getHeight();
        }
        return new ScreenSize(width, height);
    }
}
