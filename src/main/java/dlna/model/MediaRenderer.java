/*
 * Device subtype that DeviceXmlParser creates when a dev element's type is DMR.
 */
package dlna.model;

public class MediaRenderer extends Device {

	public MediaRenderer() {

	}
}
