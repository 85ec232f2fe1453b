/*
 * A Device reached through the shared dmp instance, with a static method that lists the servers it
 * reports. discoverServers decodes the raw bytes as UTF-8 and wraps the text in a devs element so
 * the fragment forms a single XML document. It then parses that document with DeviceXmlParser and
 * keeps only the MediaServer results. Equality and hashing both use name and uuid.
 */
package dlna.model;

import com.selnelor.dlna.dmp.DMPNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import dlna.model.parser.DeviceXmlParser;
import dlna.model.parser.XmlParser;

public class MediaServer extends Device {

	private static com.selnelor.dlna.dmp.b_2 dmp = new com.selnelor.dlna.dmp.b_2(
			DMPNative.a());

	@Override
	public String toString() {
		return "UUID=" + uuid + ";name=" + name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MediaServer) {
			MediaServer server = (MediaServer) obj;
			// Two servers are equal only when both name and uuid match, in line with hashCode
			// combining the same two fields.
			if (server.getName().equals(this.name)
					&& server.getUuid().equals(this.uuid))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return name.hashCode() + 629 + uuid.hashCode();
	}

	public static List<MediaServer> discoverServers() {
		List<MediaServer> servers = new ArrayList<MediaServer>();
		byte[] deviceListDataArray = dmp.b();
		String deviceListString = null;
		try {
			// If decoding throws, the string stays null and the method returns an empty list
			// rather than an exception.
			deviceListString = new String(deviceListDataArray, "UTF-8");
		} catch (Exception e) {
			// Do nothing
		}
		
		if (deviceListString != null && deviceListString.length() > 0) {
			XmlParser parser = new DeviceXmlParser();
			StringBuffer deviceListBuf = new StringBuffer();
			deviceListBuf.append("<devs>");
			deviceListBuf.append(deviceListString);
			deviceListBuf.append("</devs>");

			// The boolean result is ignored, so devices completed before a parse error are still
			// returned.
			parser.parse(deviceListBuf.toString());

			Vector<Device> serverVector = parser.getDevices();

			if (serverVector != null) {
				for (Device device : serverVector) {
					if (device instanceof MediaServer) {
						servers.add((MediaServer) device);
					}
				}
			}
		}
		return servers;
	}
}
