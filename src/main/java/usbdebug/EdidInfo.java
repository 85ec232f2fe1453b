package usbdebug;

// The sink's EDID as the Amlogic HDMI driver reports it (see CodecInfo.getEdidInfo)
public class EdidInfo {
    public String manufacturerName;
    public String productName;
    public String productCode;
    public String serialNumber;
    public int year;
    public int week;
    public int width;
    public int height;
}
