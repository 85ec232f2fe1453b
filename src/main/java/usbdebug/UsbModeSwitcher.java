package usbdebug;

import android.os.Build;
import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsbModeSwitcher {

    // Whole text of a file such as /proc/hisi/msp/hdmi0 or a sysfs node
    public static String readFile(String path) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        }
        return builder.toString();
    }

    // The given group of the first match of regex in text, null if nothing matches
    public static String findRegexGroup(String text, String regex, int group, boolean ignoreCase) {
        Matcher matcher = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text);
        if (matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }

    // The model as it can stand in a resource name (KeyRemap_<manufacturer>_<model>)
    public static String getDeviceModel() {
        return Build.MODEL.replaceAll("[^A-Za-z0-9_]", "_");
    }

    public static String getSerialNumber() {
        return SystemProperties.get("ro.serialno");
    }

    // Turns the platform's DRM service on or off
    public static void setDrmMode(boolean enabled) {
        SystemProperties.set("drm.service.enabled", String.valueOf(enabled));
    }
}
