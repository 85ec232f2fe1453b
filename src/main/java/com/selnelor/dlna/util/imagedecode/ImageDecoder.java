/*
 * Base for two-pass decoders: readBounds fills srcWidth and srcHeight, and decode uses them with
 * reqWidth and reqHeight.
 */
package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;

public abstract class ImageDecoder {

    protected int srcWidth;

    protected int srcHeight;

    /** picture required width */
    protected int reqWidth;

    /** picture required height */
    protected int reqHeight;

    public abstract void readBounds() throws ImageMemoryException;

    public abstract Bitmap decode();

    public int getHeight() {
        return this.srcHeight;
    }

    public int getWidth() {
        return this.srcWidth;
    }

    /**
     * Rounds a scale down to a power of two: 5 gives 4 and 3 gives 2, while 0 or a negative value
     * gives 1 and values of 512 or more are returned unchanged.
     */
    protected int computeSampleSize(int scale) {
        if (scale == 1) {
            return 1;
        }
        for (int i = 1; i < 10; i++) {
            if (scale < Math.pow(2, i)) {
                return (int) Math.pow(2, i - 1);
            }
        }
        return scale;
    }
}
