// Compile-time stand-in for android.net.ConnectivityManager as the set-top box vendor's framework has it:
// the members this app uses, plus the vendor's getActiveDefaultNetwork() / getWifiStateWithoutDisguise()
// (EthernetAdapterUtil). Never the class at run time: Android, and Robolectric from android-all, load the
// framework's own, so the bodies below never run (like android.jar's). Constants keep the framework's values.
package android.net;

public class ConnectivityManager {
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_WIMAX = 6;
    public static final int TYPE_ETHERNET = 9;

    public NetworkInfo getActiveNetworkInfo() {
        throw new RuntimeException("Stub!");
    }

    public int getActiveDefaultNetwork() {
        throw new RuntimeException("Stub!");
    }

    public NetworkInfo getWifiStateWithoutDisguise() {
        throw new RuntimeException("Stub!");
    }
}
