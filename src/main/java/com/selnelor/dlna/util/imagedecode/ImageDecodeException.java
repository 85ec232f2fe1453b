/*
 * Checked exception carrying a reason message for image decoding failures.
 */
package com.selnelor.dlna.util.imagedecode;

public class ImageDecodeException extends Exception {
    public ImageDecodeException(String reason) {
        super(reason);
    }
}
