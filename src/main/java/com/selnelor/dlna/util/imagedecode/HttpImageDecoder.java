/*
 * Decodes an image at an HTTP URL in two passes through the native DecodeUtil calls. readBounds
 * must run first: it creates the native handle from the URL's host, port and path and decodes with
 * inJustDecodeBounds to learn the source size. decode then derives a power-of-two inSampleSize
 * from that size and the requested size and decodes the full bitmap on the same handle. cancel
 * interrupts a decode in progress on that handle.
 */
package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.network.ethernet.EthernetAdapterUtil;

import java.net.URL;

public class HttpImageDecoder extends ImageDecoder {

    private URL url = null;

    private int format = 0;

    private int handle = 0;

    public HttpImageDecoder(URL url, int format, int willReqWidth, int willReqHeight) {
        this.url = url;
        this.reqWidth = willReqWidth;
        this.reqHeight = willReqHeight;
        this.format = format;
    }

    @Override
    public Bitmap decode() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Example: a 1920x1080 source for a 400x300 request gives scales 4.8 and 3.6, floored to 4
        // and 3; the larger value, 4, stays 4 after computeSampleSize.
        float widthScale = (float) this.srcWidth / (float) this.reqWidth;
        float heightScale = (float) this.srcHeight / (float) this.reqHeight;
        int sampleSize = (int) Math.max(Math.floor(widthScale), Math.floor(heightScale));
        // A source no larger than the request, or an unread size of 0, gives 0, which is raised to
        // 1 so the image is not subsampled.
        sampleSize = computeSampleSize(sampleSize <= 0 ? 1 : sampleSize);
        opt.inSampleSize = sampleSize;

		// When isSupported is true, the handle is destroyed right after this decode, so it cannot
		// be decoded again; otherwise the handle stays open.
		if(EthernetAdapterUtil.isSupported()) {
			Bitmap bitmap = DecodeUtil.HI_Decode_HTTP_Image(handle, format, opt);
			DecodeUtil.HI_ImageDeocde_DestroyHandle(handle);
			return bitmap;
		} else {
			return DecodeUtil.HI_Decode_HTTP_Image(handle, format, opt);
		}

    }

    @Override
    public void readBounds() throws ImageMemoryException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            handle = DecodeUtil.HI_ImageDeocde_CreateHandle(url.getHost(), url.getPort(), url.getPath());
            // A zero handle means the native side could not create one, and it is reported as
            // ImageMemoryException.
            if (handle == 0) {
                throw new ImageMemoryException("out of memory");
            }
            {
                DecodeUtil.HI_Decode_HTTP_Image(handle, format, opt);
                this.srcWidth = opt.outWidth;
                this.srcHeight = opt.outHeight;
            }
        } catch (OutOfMemoryError ome) {
            throw new ImageMemoryException("out of memory");
        } catch (ImageMemoryException e) {
            // Rethrown so the zero-handle case is not swallowed by the generic catch below.
            throw e;
        } catch (Exception e) {
            // Other exceptions are only printed, leaving srcWidth and srcHeight at their previous
            // values.
            e.printStackTrace();
        }

        if (opt.outWidth > 0 && opt.outHeight > 0) {
            this.srcWidth = opt.outWidth;
            this.srcHeight = opt.outHeight;
        }
    }

    public void cancel() {
        // Before readBounds sets a handle this does nothing.
        if (handle != 0) {
            DecodeUtil.HI_ImageDeocde_Interrupt(handle);
        }
    }
}
