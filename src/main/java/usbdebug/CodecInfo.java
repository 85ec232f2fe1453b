package usbdebug;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;

import tv.player.display.service.DisplayInfo;
import tv.player.display.service.DisplayClient;

public class CodecInfo {
    private static Context context = null;
    private static DisplayClient hdmiHelper = null;
    // Display mode names paired with their numeric mode ids
    private static String[][][] modetable = {new String[][]{new String[]{"1080P/60"}, new String[]{"0"}}, new String[][]{new String[]{"1080P/50"}, new String[]{"1"}}, new String[][]{new String[]{"1080P/30"}, new String[]{"2"}}, new String[][]{new String[]{"1080P/25"}, new String[]{"3"}}, new String[][]{new String[]{"1080P/24"}, new String[]{"4"}}, new String[][]{new String[]{"1080i/60"}, new String[]{"5"}}, new String[][]{new String[]{"1080i/50"}, new String[]{"6"}}, new String[][]{new String[]{"720P/60"}, new String[]{"7"}}, new String[][]{new String[]{"720P/50"}, new String[]{"8"}}, new String[][]{new String[]{"576P/50"}, new String[]{"9"}}, new String[][]{new String[]{"480P/60"}, new String[]{"10"}}, new String[][]{new String[]{"PAL"}, new String[]{"11"}}, new String[][]{new String[]{"PAL_N"}, new String[]{"12"}}, new String[][]{new String[]{"PAL_Nc"}, new String[]{"13"}}, new String[][]{new String[]{"NTSC"}, new String[]{"14"}}, new String[][]{new String[]{"NTSC_J"}, new String[]{"15"}}, new String[][]{new String[]{"NTSC_PAL_M"}, new String[]{"16"}}, new String[][]{new String[]{"SECAM_SIN"}, new String[]{"17"}}, new String[][]{new String[]{"SECAM_COS"}, new String[]{"18"}}, new String[][]{new String[]{"1080P_24_FRAME_PACKING"}, new String[]{"19"}}, new String[][]{new String[]{"720P_60_FRAME_PACKING"}, new String[]{"20"}}, new String[][]{new String[]{"720P_50_FRAME_PACKING"}, new String[]{"21"}}, new String[][]{new String[]{"861D_640X480_60"}, new String[]{"22"}}, new String[][]{new String[]{"VESA_800X600_60"}, new String[]{"23"}}, new String[][]{new String[]{"VESA_1024X768_60"}, new String[]{"24"}}, new String[][]{new String[]{"VESA_1280X720_60"}, new String[]{"25"}}, new String[][]{new String[]{"VESA_1280X800_60"}, new String[]{"26"}}, new String[][]{new String[]{"VESA_1280X1024_60"}, new String[]{"27"}}, new String[][]{new String[]{"VESA_1360X768_60"}, new String[]{"28"}}, new String[][]{new String[]{"VESA_1366X768_60"}, new String[]{"29"}}, new String[][]{new String[]{"VESA_1400X1050_60"}, new String[]{"30"}}, new String[][]{new String[]{"VESA_1440X900_60"}, new String[]{"31"}}, new String[][]{new String[]{"VESA_1440X900_60_RB"}, new String[]{"32"}}, new String[][]{new String[]{"VESA_1600X900_60_RB"}, new String[]{"33"}}, new String[][]{new String[]{"VESA_1600X1200_60"}, new String[]{"34"}}, new String[][]{new String[]{"VESA_1680X1050_60"}, new String[]{"35"}}, new String[][]{new String[]{"VESA_1680X1050_60_RB"}, new String[]{"36"}}, new String[][]{new String[]{"VESA_1920X1080_60"}, new String[]{"37"}}, new String[][]{new String[]{"VESA_1920X1200_60"}, new String[]{"38"}}, new String[][]{new String[]{"VESA_1920X1440_60"}, new String[]{"39"}}, new String[][]{new String[]{"VESA_2048X1152_60"}, new String[]{"40"}}, new String[][]{new String[]{"VESA_2560X1440_60_RB"}, new String[]{"41"}}, new String[][]{new String[]{"VESA_2560X1600_60_RB"}, new String[]{"42"}}, new String[][]{new String[]{"3840X2160/24"}, new String[]{"64"}}, new String[][]{new String[]{"3840X2160/25"}, new String[]{"65"}}, new String[][]{new String[]{"3840X2160/30"}, new String[]{"66"}}, new String[][]{new String[]{"3840X2160/50"}, new String[]{"67"}}, new String[][]{new String[]{"3840X2160/60"}, new String[]{"68"}}, new String[][]{new String[]{"4096X2160/24"}, new String[]{"69"}}, new String[][]{new String[]{"4096X2160/25"}, new String[]{"70"}}, new String[][]{new String[]{"4096X2160/30"}, new String[]{"71"}}, new String[][]{new String[]{"4096X2160/50"}, new String[]{"72"}}, new String[][]{new String[]{"4096X2160/60"}, new String[]{"73"}}, new String[][]{new String[]{"3840X2160_23_976"}, new String[]{"74"}}, new String[][]{new String[]{"3840X2160_29_97"}, new String[]{"75"}}, new String[][]{new String[]{"720P_59_94"}, new String[]{"76"}}, new String[][]{new String[]{"1080P_59_94"}, new String[]{"77"}}, new String[][]{new String[]{"1080P_29_97"}, new String[]{"78"}}, new String[][]{new String[]{"1080P_23_976"}, new String[]{"79"}}, new String[][]{new String[]{"1080i_59_94"}, new String[]{"80"}}};
    private final String tag = CodecInfo.class.getSimpleName();
    private JSONArray jsonArray = null;
    String label = "";

    public CodecInfo(Context paramContext) {
        context = paramContext;
    }

    public static EdidInfo getEdidInfo() {
        EdidInfo localEdidInfo = new EdidInfo();
        try {
            File localFile = new File("/sys/devices/virtual/amhdmitx/amhdmitx0/edid");
            if (localFile.exists()) {
                String str1 = UsbModeSwitcher.readFile(localFile.getPath());
                localEdidInfo.manufacturerName = UsbModeSwitcher.findRegexGroup(str1, "Rx Manufacturer Name: (\\w+)", 1, false);
                localEdidInfo.productName = UsbModeSwitcher.findRegexGroup(str1, "Rx Product Name: (\\w+)", 1, false);
                localEdidInfo.productCode = UsbModeSwitcher.findRegexGroup(str1, "Rx Product Code: (\\w+)", 1, false);
                localEdidInfo.serialNumber = UsbModeSwitcher.findRegexGroup(str1, "Rx Serial Number: (\\w+)", 1, false);
                String str2 = UsbModeSwitcher.findRegexGroup(str1, "Manufacture Year: (\\d+)", 1, false);
                if ((str2 != null) && (!str2.equals(""))) {
                    localEdidInfo.year = Integer.valueOf(str2);
                }
                str2 = UsbModeSwitcher.findRegexGroup(str1, "Manufacture Week: (\\d+)", 1, false);
                if ((str2 != null) && (!str2.equals(""))) {
                    localEdidInfo.week = Integer.valueOf(str2);
                }
                str2 = UsbModeSwitcher.findRegexGroup(str1, "Physcial size\\(cm\\): (\\d+ x \\d+)", 1, false);
                if ((str2 != null) && (!str2.equals(""))) {
                    String[] parts = str2.split("x");
                    if (parts.length == 2) {
                        localEdidInfo.width = Integer.valueOf(parts[0].trim());
                        localEdidInfo.height = Integer.valueOf(parts[1].trim());
                    }
                }
                // Serial number and product code are read as hex
                if (localEdidInfo.serialNumber != null) {
                    localEdidInfo.serialNumber = Integer.valueOf(Integer.parseInt(localEdidInfo.serialNumber, 16)).toString();
                }
                if (localEdidInfo.productCode != null) {
                    localEdidInfo.productCode = Integer.valueOf(Integer.parseInt(localEdidInfo.productCode, 16)).toString();
                }
            }
            return localEdidInfo;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localEdidInfo;
    }

    public static String getDisplayMode() {
        String str = "";
        try {
            Object localObject = new File("/sys/class/display/mode");
            if (((File) localObject).exists()) {
                localObject = UsbModeSwitcher.readFile(((File) localObject).getPath());
                if (localObject != null) {
                    str = ((String) localObject).trim();
                    str = str.replace("p", "p/");
                    str = str.replace("i", "i/");
                    str = str.replace("Hz", "");
                }
            }
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }

    public static ArrayList<String> listCodecs() {
        ArrayList codecs = new ArrayList();
        int j = MediaCodecList.getCodecCount();
        for (int i = 0; i < j; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            CodecDescription description = new CodecDescription();
            description.name = codecInfo.getName();
            if (Build.VERSION.SDK_INT >= 29) {
                description.softwareOnly = codecInfo.isSoftwareOnly();
                description.hardwareAccelerated = codecInfo.isHardwareAccelerated();
                description.vendor = codecInfo.isVendor();
            }
            description.types = codecInfo.getSupportedTypes();
            codecs.add(description.toString());
        }
        return codecs;
    }

    public static String getDispMode() {
        String str = "";
        if (hdmiHelper == null) {
            hdmiHelper = new DisplayClient();
        }
        Object localObject = String.format("%d", new Object[]{Integer.valueOf(hdmiHelper.getMode())});
        int i = 0;
        if (!((String) localObject).equals("-1")) {
            while (i < modetable.length) {
                if (((String) localObject).equals(modetable[i][1][0])) {
                    return modetable[i][0][0];
                }
                i += 1;
            }
            return str;
        }
        try {
            localObject = new File("proc/hisi/msp/disp1");
            if (((File) localObject).exists()) {
                localObject = UsbModeSwitcher.readFile(((File) localObject).getPath());
                str = UsbModeSwitcher.findRegexGroup((String) localObject, "DispMode\\s+:(\\w+)", 1, false);
                if (str != null) {
                    localObject = str.replace("p", "p/");
                    str = ((String) localObject).replace("i", "i/");
                }
            }
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }

    private String formatMac(NetworkInterface paramNetworkInterface) {
        try {
            byte[] hardwareAddress = paramNetworkInterface.getHardwareAddress();
            if (hardwareAddress == null) {
                return null;
            }
            StringBuilder localStringBuilder = new StringBuilder();
            for (int i = 0; i < hardwareAddress.length; i++) {
                localStringBuilder.append(String.format("%02X:", new Object[]{Byte.valueOf(hardwareAddress[i])}));
            }
            if (localStringBuilder.length() > 0) {
                localStringBuilder.deleteCharAt(localStringBuilder.length() - 1);
            }
            return localStringBuilder.toString();
        } catch (Exception localException) {
            return null;
        }
    }

    private String findMac(String paramString)
            throws SocketException {
        for (NetworkInterface localNetworkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if ((paramString == null) || (localNetworkInterface.getName().equalsIgnoreCase(paramString))) {
                return formatMac(localNetworkInterface);
            }
        }
        return null;
    }

    // Builds a MAC-like string from the Android ID
    public String androidIdMac() {
        try {
            String str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (str.length() > 10) {
                StringBuilder localStringBuilder = new StringBuilder();
                int j = 0;
                for (int i = 0; i < str.length() - 10; i++) {
                    j += Integer.parseInt(str.substring(i, i + 1), 16);
                }
                localStringBuilder.append(String.format("%02x", new Object[]{Integer.valueOf(j)}));
                str = str.substring(str.length() - 10);
                str = localStringBuilder.toString() + str;
                str = str.substring(0, 2) + ":" + str.substring(2, 4) + ":" + str.substring(4, 6) + ":" + str.substring(6, 8) + ":" + str.substring(8, 10) + ":" + str.substring(10, 12);
                return str;
            }
        } catch (Exception localException) {
            return null;
        }
        return null;
    }

    public String getMacAddress() {
        int j = 0;
        try {
            String str = findMac("eth0");
            int i = j;
            if (str == null) {
                str = findMac("wlan0");
                i = j;
                if (str == null) {
                    i = j;
                    if (context != null) {
                        i = j;
                        if (Build.VERSION.SDK_INT >= 30) {
                            i = 1;
                        }
                    }
                }
            }
            if (i != 0) {
                str = androidIdMac();
            }
            return str;
        } catch (SocketException localSocketException) {
            localSocketException.printStackTrace();
        }
        return null;
    }

    public String getHdmiState() {
        try {
            String str = UsbModeSwitcher.readFile("/proc/hisi/msp/hdmi0");
            String str1 = UsbModeSwitcher.findRegexGroup(str, "Rsen\\s+:\\s+(\\w+)", 1, false);
            String str2 = UsbModeSwitcher.findRegexGroup(str, "HotPlug\\s+:\\s+(\\w+)", 1, false);
            String str3 = UsbModeSwitcher.findRegexGroup(str, "CECNetwork\\s+:\\s+(\\w+)", 1, false);
            if (str3 == null) {
                str3 = "";
            }
            if (str2 == null) {
                return "UNKNOWN";
            }
            if (str2.equals("YES")) {
                return str3 + ":" + str1;
            }
            return str3 + ":UNKNOWN";
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            return null;
        }
    }

    public void fillDisplayInfo(Map<String, String> paramMap) {
        try {
            String str1 = Build.MANUFACTURER;
            if ((str1.equals("Selnelor")) || (str1.equals("Hybroad")) || (str1.equals("Jiuzhou"))) {
                if (hdmiHelper == null) {
                    hdmiHelper = new DisplayClient();
                }
                DisplayInfo localDisplayInfo = hdmiHelper.getDisplayInfo();
                str1 = getDispMode();
                if (localDisplayInfo != null) {
                    paramMap.put("display-Name", localDisplayInfo.manufacturerName);
                    paramMap.put("display-SinkName", localDisplayInfo.sinkName.trim());
                    paramMap.put("display-ProductCode", String.valueOf(localDisplayInfo.productCode));
                    paramMap.put("display-SeriaNumber", String.valueOf(localDisplayInfo.serialNumber));
                    paramMap.put("display-Year", String.valueOf(localDisplayInfo.year));
                    paramMap.put("display-Size", localDisplayInfo.width + "/" + localDisplayInfo.height);
                } else {
                    try {
                        String str2 = UsbModeSwitcher.readFile("/proc/hisi/msp/hdmi0_sink");
                        String str3 = UsbModeSwitcher.findRegexGroup(str2, "ManufacturerName\\s+:\\s+(\\w+)", 1, false);
                        String str4 = UsbModeSwitcher.findRegexGroup(str2, "ProductCode\\s+:\\s+(\\w+)", 1, false);
                        String str5 = UsbModeSwitcher.findRegexGroup(str2, "SerialNumber\\s+:\\s+(\\w+)", 1, false);
                        String str6 = UsbModeSwitcher.findRegexGroup(str2, "YearOfManufacture\\s+:\\s+(\\w+)", 1, false);
                        paramMap.put("display-Name", str3);
                        paramMap.put("display-ProductCode", str4);
                        paramMap.put("display-SeriaNumber", str5);
                        paramMap.put("display-Year", str6);
                    } catch (IOException localIOException) {
                        localIOException.printStackTrace();
                    }
                }
                paramMap.put("display-resolution", str1);
                int i = str1.indexOf("/");
                if ((i > 0) && (str1.length() > i + 1)) {
                    paramMap.put("refreshRate", str1.substring(i + 1));
                }
                paramMap.put("display-HdmiState", getHdmiState());
                paramMap.put("display-HDMISuspendEnable", String.valueOf(hdmiHelper.getColorMode()));
                paramMap.put("display-HDMISuspendTime", String.valueOf(hdmiHelper.getRefreshRate()));
                paramMap.put("display-HDCPstate", String.valueOf(hdmiHelper.getBacklight()));
                paramMap.put("display-isHdmiHDCPEnable", String.valueOf(hdmiHelper.getPanelType()));
                return;
            }
            if ((str1.equals("Amlogic")) || (Build.BRAND.equals("Amlogic"))) {
                EdidInfo localEdidInfo = getEdidInfo();
                paramMap.put("display-Name", localEdidInfo.manufacturerName);
                paramMap.put("display-SinkName", localEdidInfo.productName.trim());
                paramMap.put("display-ProductCode", String.valueOf(localEdidInfo.productCode));
                paramMap.put("display-SeriaNumber", String.valueOf(localEdidInfo.serialNumber));
                paramMap.put("display-Year", String.valueOf(localEdidInfo.year));
                paramMap.put("display-Size", localEdidInfo.width + "/" + localEdidInfo.height);
                str1 = getDisplayMode();
                paramMap.put("display-resolution", str1);
                int i = str1.indexOf("/");
                if ((i > 0) && (str1.length() > i + 1)) {
                    paramMap.put("refreshRate", str1.substring(i + 1));
                }
            }
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
