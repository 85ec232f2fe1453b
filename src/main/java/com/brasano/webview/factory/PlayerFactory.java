/*
 * Chooses and builds a Player implementation from a numeric type. createWithOptions maps 1 to an
 * ExoPlayerController, the only choice that receives the DRM scheme and license URL. It maps 2, 3
 * and 4 to the other backends and sends any other number to create.
 */
package com.brasano.webview.factory;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import com.brasano.webview.api.Player;
import com.brasano.webview.exoplayer.VideoPlayer;
import com.brasano.webview.exoplayer.VideoViewPlayer;
import com.brasano.webview.exoplayer.DvbPlayer;
import com.brasano.webview.exoplayer.ExoPlayerController;
import com.brasano.webview.wrapper.JsEventDispatcher;

public abstract class PlayerFactory {

    public static Player create(Activity activity, ViewGroup group) {
        // One manufacturer and model pair, compared in lower case, gets VideoPlayer, and every
        // other device gets ExoPlayerController.
        if(Build.MANUFACTURER.toLowerCase().equals("selnelor") && Build.MODEL.toLowerCase().equals("a312")) {
            return new VideoPlayer(activity, group);
        }
        return new ExoPlayerController(activity, group);
    }

    public static Player createWithOptions(Activity activity, ViewGroup group, JsEventDispatcher listener, int playerType, String drmScheme, String drmLicenseUrl) {
        switch(playerType) {
            case 1:
                // The dispatcher is optional; without it the two-argument constructor is used.
                ExoPlayerController controller = listener != null
                        ? new ExoPlayerController(activity, group, listener)
                        : new ExoPlayerController(activity, group);
                controller.configureDrm("", drmScheme, drmLicenseUrl);
                return controller;
            case 2:
                return new VideoPlayer(activity, group);
            case 3:
                return new VideoViewPlayer(activity, group);
            case 4:
                return new DvbPlayer(activity, group);
            default:
                return create(activity, group);
        }
    }

}
