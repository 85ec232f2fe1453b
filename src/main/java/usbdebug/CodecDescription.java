package usbdebug;

import java.util.Arrays;

class CodecDescription {
    String name;
    String[] types;
    boolean softwareOnly;
    boolean hardwareAccelerated;
    boolean vendor;

    public String toString() {
        String str = name + ",types=" + Arrays.toString(types);
        if (softwareOnly) {
            str += ",SoftwareOnly";
        }
        if (hardwareAccelerated) {
            str += ",HardwareAccelerated";
        }
        if (vendor) {
            str += ",Vendor";
        }
        return str;
    }
}
