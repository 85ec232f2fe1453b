package app.network.ethernet;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ethernet.EthernetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EthernetAdapterUtil {
    private static int minSdkVersion = 17;
    private static int sdkVersion = Build.VERSION.SDK_INT;
    private static String interfaceName = "eth0";

    private static String queryInterfaceName(EthernetManager ethernetManager) {
        String strDatabaseInterfaceName = "unknow";
        Class EthernetManagerClass = null;
        try {
            EthernetManagerClass = Class.forName("android.net.ethernet.EthernetManager");
        } catch (ClassNotFoundException e1) {
            e1.getMessage();
            return "unknow";
        }
        // Try getDatabaseInterfaceName first, fall back to getInterfaceName
        Method mDatabaseInterfaceName = null;
        try {
            mDatabaseInterfaceName = EthernetManagerClass.getMethod("getDatabaseInterfaceName");
        } catch (NoSuchMethodException e) {
            e.getMessage();
            try {
                mDatabaseInterfaceName = EthernetManagerClass.getMethod("getInterfaceName");
            } catch (NoSuchMethodException f) {
                f.getMessage();
                mDatabaseInterfaceName = null;
            }
        }
        if (mDatabaseInterfaceName != null) {
            try {
                strDatabaseInterfaceName = (String) mDatabaseInterfaceName.invoke(ethernetManager);
            } catch (InvocationTargetException e2) {
                e2.getMessage();
            } catch (IllegalAccessException e3) {
                e3.getMessage();
            }
        }
        return strDatabaseInterfaceName;
    }

    public static String getCurrentAdapterName(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        EthernetManager ethernetManager = (EthernetManager) context.getSystemService("ethernet");
        String strAdapterName = "unknow";
        if (!(ethernetManager == null || connectivityManager == null)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
                if (interfaceName.contains("wlan")) {
                    return "wlan0";
                }
                strAdapterName = "wlan0";
            }
            if (connectivityManager.getActiveDefaultNetwork() == ConnectivityManager.TYPE_WIFI) {
                return "wlan0";
            }
            if (connectivityManager.getActiveDefaultNetwork() == ConnectivityManager.TYPE_ETHERNET) {
                if (!connectivityManager.getWifiStateWithoutDisguise().isConnected() || !interfaceName.contains("wlan")) {
                    strAdapterName = queryInterfaceName(ethernetManager);
                } else {
                    strAdapterName = "wlan0";
                }
            }
        }
        return strAdapterName;
    }

    public static boolean isSupported() {
        return false;
    }

    public static void removeStickyBroadcastCompat(Context context, Intent intent) {
        if (sdkVersion >= minSdkVersion) {
            context.removeStickyBroadcastAsUser(intent, UserHandle.ALL);
        } else {
            context.removeStickyBroadcast(intent);
        }
    }

    public static void sendBroadcastCompat(Context context, Intent intent) {
        if (sdkVersion >= minSdkVersion) {
            context.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else {
            context.sendBroadcast(intent);
        }
    }

    public static void setInterfaceName(String _interfaceName) {
        interfaceName = _interfaceName;
    }

    public static void startActivityCompat(Context context, Intent intent) {
        if (sdkVersion >= minSdkVersion) {
            context.startActivityAsUser(intent, UserHandle.CURRENT);
        } else {
            context.startActivity(intent);
        }
    }
}
