/*
 * Failure type that HttpImageDecoder throws on a zero native handle or an OutOfMemoryError.
 */
package com.selnelor.dlna.util.imagedecode;

public class ImageMemoryException extends ImageDecodeException {
    public ImageMemoryException(String reason) {
        super(reason);
    }
}
