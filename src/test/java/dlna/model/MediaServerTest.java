package dlna.model;

import static org.junit.Assert.assertEquals;

import com.selnelor.dlna.dmp.DMPNative;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MediaServerTest {

    @Test
    public void discoversTheServerAndBrowsesIt() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        new File(folder, "albums").mkdir();
        Files.write(new File(folder, "song.mp3").toPath(), new byte[3]);
        Files.write(new File(folder, "tv.mkv").toPath(), new byte[1]);
        DMPNative.serve(folder);

        MediaServer server = null;
        for (MediaServer s : MediaServer.discoverServers()) {
            if (s.getName().equals(folder.getName())) server = s;
        }
        MediaEntry root = new MediaEntry();
        root.setServer(server);
        root.setObjectId("0");
        MediaEntry[] entries = root.browse();

        assertEquals(3, entries.length);
        assertEquals(ContentType.DIRECTORY, entries[0].getContentType());
        assertEquals("song.mp3", entries[1].getTitle());
        assertEquals(ContentType.AUDIO, entries[1].getContentType());
        assertEquals(3, entries[1].getSize());
        assertEquals(3, entries[1].getTotal());
        assertEquals(server, entries[1].getServer());
        assertEquals(root, entries[1].getParent());
        assertEquals(ContentType.VIDEO, entries[2].getContentType());
    }
}
