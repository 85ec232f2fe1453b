package dlna.example;

import android.graphics.Bitmap;

import com.selnelor.dlna.dmp.DMPNative;
import com.selnelor.dlna.player.Playlist;
import com.selnelor.dlna.util.imagedecode.HttpImageDecoder;

import dlna.model.MediaEntry;
import dlna.model.MediaServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The DLNA library's example, under Robolectric: a folder of three pictures served as a media server (by the
 * DLNA stack's stand-in), then discovery, a browse, a playlist stepped over it and one picture decoded.
 * mvn -q test-compile exec:exec@dlna-example. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(DlnaExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File folder = new File(Files.createTempDirectory("dlna").toFile(), "Pictures");
        folder.mkdir();
        for (int i = 1; i <= 3; i++) {
            ImageIO.write(new BufferedImage(320 * i, 240 * i, BufferedImage.TYPE_INT_RGB), "png",
                    new File(folder, "picture" + i + ".png"));
        }
        DMPNative.serve(folder);

        List<MediaServer> servers = MediaServer.discoverServers();
        System.out.println("servers:  " + servers);
        MediaEntry root = new MediaEntry();
        root.setServer(servers.get(0));
        root.setObjectId("0");
        List<String> urls = new ArrayList<String>();
        for (MediaEntry entry : root.browse()) {
            System.out.println("browse:   " + entry.getContentType() + " " + entry.getTitle() + " " + entry.getUrl());
            urls.add(entry.getUrl());
        }

        Playlist playlist = Playlist.getInstance();
        playlist.setList(urls, 0);
        System.out.println("playlist: " + playlist.getCurrent() + " next " + playlist.next()
                + " previous " + playlist.previous() + " previous " + playlist.previous());

        HttpImageDecoder decoder = new HttpImageDecoder(new URL(playlist.getCurrent()), 0, 320, 240);
        decoder.readBounds();
        Bitmap bitmap = decoder.decode();
        System.out.println("picture:  " + decoder.getWidth() + "x" + decoder.getHeight() + ", decoded for 320x240 at "
                + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
