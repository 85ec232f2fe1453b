package dlna.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dlna.model.ContentType;
import dlna.model.Device;
import dlna.model.MediaEntry;
import dlna.model.MediaObject;
import dlna.model.MediaRenderer;
import dlna.model.MediaServer;

import java.util.Vector;

import org.junit.Test;

public class XmlParsersTest {

    private static Vector<MediaObject> items(String xml) {
        ContentXmlParser parser = new ContentXmlParser();
        assertTrue(parser.parse("<rootmedia total=\"9\">" + xml + "</rootmedia>"));
        return parser.getItems();
    }

    private static String item(String type, String more) {
        return "<item><POS>0</POS><OBJID>id</OBJID><NAME>n</NAME><TYPE>" + type + "</TYPE>" + more + "</item>";
    }

    @Test
    public void typeCodesGiveContentTypesAndOthersDropTheItem() {
        Vector<MediaObject> items = items(item("1", "") + item("2", "") + item("3", "") + item("4", "")
                + item("5", "") + item("x", ""));
        assertEquals(4, items.size());
        assertEquals(ContentType.VIDEO, items.get(0).getContentType());
        assertEquals(ContentType.AUDIO, items.get(1).getContentType());
        assertEquals(ContentType.IMAGE, items.get(2).getContentType());
        assertEquals(ContentType.DIRECTORY, items.get(3).getContentType());
    }

    @Test
    public void itemsWithoutPositionIdOrNameAreDropped() {
        for (String xml : new String[] {"<item><OBJID>i</OBJID><NAME>n</NAME><TYPE>1</TYPE></item>",
                "<item><POS>0</POS><NAME>n</NAME><TYPE>1</TYPE></item>",
                "<item><POS>0</POS><OBJID>i</OBJID><TYPE>1</TYPE></item>"}) {
            assertEquals(xml, 0, items(xml).size());
        }
    }

    @Test
    public void fieldsAreReadAndUnparsableCountsBecomeZero() {
        MediaEntry good = (MediaEntry) items(item("3", "<URL>http://h/p.jpg</URL><size>42</size><album>a</album>"
                + "<artist>b</artist><genre>g</genre><albumArtURI>u</albumArtURI>")).get(0);
        assertEquals("id", good.getObjectId());
        assertEquals("n", good.getTitle());
        assertEquals("http://h/p.jpg", good.getUrl());
        assertEquals(42, good.getSize());
        assertEquals(9, good.getTotal());
        assertEquals("a b g u", good.getAlbum() + " " + good.getArtist() + " " + good.getGenre() + " "
                + good.getAlbumArtUri());
        MediaEntry bad = (MediaEntry) items(item("4", "<childCount>many</childCount><size>big</size>")).get(0);
        assertEquals(0, bad.getSize());
    }

    @Test
    public void devicesAreServersAndRenderersWithUuidAndName() {
        DeviceXmlParser parser = new DeviceXmlParser();
        parser.parse("<devs><dev><UUID>u1</UUID><name>NAS</name><type>DMS</type></dev>"
                + "<dev><UUID>u2</UUID><name>TV</name><type>DMR</type></dev>"
                + "<dev><UUID>u3</UUID><name>Phone</name><type>DMC</type></dev></devs>");
        Vector<Device> devices = parser.getDevices();
        assertEquals(2, devices.size());
        assertTrue(devices.get(0) instanceof MediaServer);
        assertEquals("u1 NAS", devices.get(0).getUuid() + " " + devices.get(0).getName());
        assertTrue(devices.get(1) instanceof MediaRenderer);
        DeviceXmlParser unnamed = new DeviceXmlParser();
        unnamed.parse("<devs><dev><UUID>u4</UUID><type>DMS</type></dev></devs>");
        assertEquals(0, unnamed.getDevices().size());
    }
}
