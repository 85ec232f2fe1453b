/*
 * Turns each connectivity broadcast into a connection event for the web page and a raw network
 * type for the player. onReceive maps a connected mobile, Wi-Fi or Ethernet network to a
 * ConnectionType and sends it through the WebBridge given at construction, or sends NONE when
 * nothing is connected. It then passes the platform type, or -1, to the existing player if that
 * player implements NetworkChangeListener.
 */
package com.brasano.webview.BroadcastListeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brasano.webview.api.WebBridge;
import com.brasano.webview.enums.ConnectionType;
import com.brasano.webview.exoplayer.PlayerHolder;
import com.brasano.webview.log.RemoteLogger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String tag =  NetworkChangeReceiver.class.getSimpleName();
    /**
     * Re-read from PlayerHolder on every broadcast, so it reflects the player that exists at that
     * moment.
     */
    private NetworkChangeListener listener;
    private WebBridge bridge;

    public interface NetworkChangeListener {
        void onNetworkChanged(int activeNetworkType);
    }

    public NetworkChangeReceiver(WebBridge webService) {
        bridge = webService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // Stays -1 when disconnected, and listeners receive that value to mean no connection.
        int active = -1;

        if(isConnected) {
            active = activeNetwork.getType();

            RemoteLogger.getInstance().debug(tag, Integer.toString(active));

            // Other connected types, such as VPN or Bluetooth, send no web event but still reach
            // the listener with their type.
            switch (active) {
                case ConnectivityManager.TYPE_MOBILE:
                    bridge.dispatchEvent(ConnectionType.MOBILE);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    bridge.dispatchEvent(ConnectionType.WIFI);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    bridge.dispatchEvent(ConnectionType.ETHERNET);
                    break;
            }

        } else {
            RemoteLogger.getInstance().debug(tag, "Connection lost.");
            bridge.dispatchEvent(ConnectionType.NONE);
        }

        // Passing false returns the current player, possibly null, without creating one; if
        // PlayerHolder.setup has not run yet this call throws IllegalArgumentException.
        listener = PlayerHolder.getPlayerOrCreate(false) instanceof NetworkChangeListener ? (NetworkChangeListener) PlayerHolder.getPlayerOrCreate(false) : null;
        if(listener != null) {
            listener.onNetworkChanged(active);
        }
    }
}
