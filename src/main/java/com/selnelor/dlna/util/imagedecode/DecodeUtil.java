/*
 * Declares JNI entry points of the native imagedec library for decoding images fetched over HTTP,
 * each tied to an integer handle from CreateHandle.
 */
package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DecodeUtil {
    static {
        // If the library is missing, the class fails to initialize with UnsatisfiedLinkError.
        System.loadLibrary("imagedec");
    }

    public static native byte HI_ImageDeocde_Init();

    public static native byte HI_ImageDeocde_DeInit();

    public static native int HI_ImageDeocde_CreateHandle(String host, int port, String url);

    public static native int HI_ImageDeocde_DestroyHandle(int handle);

    public static native Bitmap HI_Decode_HTTP_Image(int handle, int length, BitmapFactory.Options opt);

    public static native byte HI_ImageDeocde_Interrupt(int handle);
}
