package tv.player.display.service;

import android.os.Parcel;
import android.os.Parcelable;

// The HDMI sink as the HiDisplay service describes it (IDisplayManager.getDisplayInfo)
public class DisplayInfo implements Parcelable {
    public String manufacturerName;
    public String sinkName;
    public int productCode;
    public int serialNumber;
    public int year;
    public int width;
    public int height;

    public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
        @Override
        public DisplayInfo createFromParcel(Parcel in) {
            DisplayInfo info = new DisplayInfo();
            info.manufacturerName = in.readString();
            info.sinkName = in.readString();
            info.productCode = in.readInt();
            info.serialNumber = in.readInt();
            info.year = in.readInt();
            info.width = in.readInt();
            info.height = in.readInt();
            return info;
        }

        @Override
        public DisplayInfo[] newArray(int size) {
            return new DisplayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(manufacturerName);
        out.writeString(sinkName);
        out.writeInt(productCode);
        out.writeInt(serialNumber);
        out.writeInt(year);
        out.writeInt(width);
        out.writeInt(height);
    }
}
