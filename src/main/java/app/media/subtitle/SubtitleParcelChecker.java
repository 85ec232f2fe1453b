package app.media.subtitle;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

public class SubtitleParcelChecker {
    public static void setSubtitleSurface(Surface surface, MediaPlayer player) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("android.media.IMediaPlayer");
        request.writeInt(5328);
        int pos = request.dataPosition();
        if (surface != null) {
            surface.writeToParcel(request, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        request.setDataPosition(pos);
        String check1 = " parcel offset " + request.dataPosition() + " is " + request.readString();
        String check2 = " parcel offset " + request.dataPosition() + " is " + request.readStrongBinder();
        request.setDataPosition(pos);
        surface.readFromParcel(request);
        String check3 = " parcel offset " + request.dataPosition() + " is " + surface;
        player.invoke(request, reply);
        request.setDataPosition(pos);
        surface.readFromParcel(request);
        String check4 = " parcel offset " + request.dataPosition() + " is " + surface;
        reply.setDataPosition(0);
        int i = reply.readInt();
        if (i != 0) {
            String message = "Subtitle Invoke call set failed , ret = " + i;
        }
        request.recycle();
        reply.recycle();
    }
}
