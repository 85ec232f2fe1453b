package com.selnelor.dlna.util.imagedecode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpImageDecoderTest {

    @Test
    public void readsBoundsAndDecodesAtTheSampleSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            HttpImageDecoder decoder = new HttpImageDecoder(
                    new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png"), 0, 16, 16);
            decoder.readBounds();
            assertEquals(64, decoder.getWidth());
            assertEquals(48, decoder.getHeight());
            Bitmap bitmap = decoder.decode();
            assertEquals(16, bitmap.getWidth());
            assertEquals(12, bitmap.getHeight());
        } finally {
            server.stop(0);
        }
    }

    @Test(expected = ImageMemoryException.class)
    public void readBoundsThrowsWhenNoHandleIsLeft() throws Exception {
        List<Integer> handles = new ArrayList<Integer>();
        for (int h; (h = DecodeUtil.HI_ImageDeocde_CreateHandle("127.0.0.1", 80, "/")) != 0; ) {
            handles.add(h);
        }
        try {
            new HttpImageDecoder(new URL("http://127.0.0.1/photo.png"), 0, 16, 16).readBounds();
        } finally {
            for (int h : handles) {
                DecodeUtil.HI_ImageDeocde_DestroyHandle(h);
            }
        }
    }

    @Test
    public void sampleSizeIsThePowerOfTwoAtOrBelowTheScaleUpTo256() {
        HttpImageDecoder decoder = new HttpImageDecoder(null, 0, 1, 1);
        assertEquals(1, decoder.computeSampleSize(1));
        assertEquals(2, decoder.computeSampleSize(3));
        assertEquals(8, decoder.computeSampleSize(15));
        assertEquals(256, decoder.computeSampleSize(511));
        assertEquals(600, decoder.computeSampleSize(600));
    }
}
