// Stand-in for the box vendor's native DLNA stack (com.selnelor.dlna.dmp, not to be had): only the members
// MediaServer and MediaEntry call. Answers discovery and browse for the folders DMPNative.serve was given,
// in the XML DeviceXmlParser and ContentXmlParser read.
package com.selnelor.dlna.dmp;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b_2 {
    private final DMPNative stack;

    public b_2(DMPNative stack) {
        this.stack = stack;
    }

    /** The device list: one dev element per media server. */
    public byte[] b() {
        StringBuilder xml = new StringBuilder();
        for (DMPNative.Server server : stack.servers) {
            xml.append("<dev><UUID>").append(server.uuid).append("</UUID><name>")
                    .append(escape(server.folder.getName())).append("</name><type>DMS</type></dev>");
        }
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Browse: the children of objectId ("0" is the server's root) from start, count of them (0: all); null if
     * unknown. The two flags (MediaEntry passes '\0') are not used here.
     */
    public String c(String uuid, String objectId, short start, short count, char flag1, char flag2) {
        DMPNative.Server server = find(uuid);
        if (server == null) {
            return null;
        }
        File[] files = (objectId.equals("0") ? server.folder : new File(server.folder, objectId)).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        List<File> children = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory() || type(file) != 0) {
                children.add(file);
            }
        }
        int end = count == 0 ? children.size() : Math.min(children.size(), start + count);
        StringBuilder xml = new StringBuilder("<rootmedia total=\"" + children.size() + "\">");
        for (int i = start; i < end; i++) {
            File file = children.get(i);
            String id = objectId.equals("0") ? file.getName() : objectId + "/" + file.getName();
            xml.append("<item><POS>").append(i).append("</POS><OBJID>").append(escape(id))
                    .append("</OBJID><NAME>").append(escape(file.getName())).append("</NAME>");
            if (file.isDirectory()) {
                xml.append("<TYPE>4</TYPE><childCount>").append(file.list().length).append("</childCount>");
            } else {
                xml.append("<TYPE>").append(type(file)).append("</TYPE><URL>").append(escape(url(server, id)))
                        .append("</URL><size>").append(file.length()).append("</size>");
            }
            xml.append("</item>");
        }
        return xml.append("</rootmedia>").toString();
    }

    private DMPNative.Server find(String uuid) {
        for (DMPNative.Server server : stack.servers) {
            if (server.uuid.equals(uuid)) {
                return server;
            }
        }
        return null;
    }

    /** The stack's TYPE codes: 1 video, 2 audio, 3 image; 0 for what a media server doesn't serve. */
    private static int type(File file) {
        if (file.getName().matches("(?i).*\\.(mkv|ts|m2ts|avi|wmv|flv)")) {
            return 1;
        }
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime == null) {
            return 0;
        }
        return mime.startsWith("video/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("image/") ? 3 : 0;
    }

    private static String url(DMPNative.Server server, String id) {
        try {
            return new URI("http", null, "127.0.0.1", server.port, "/" + id, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
