/*
 * Serializable holder of a device's name and uuid; the protected constructor means new instances
 * come from subclasses such as MediaServer and MediaRenderer or from this package.
 */
package dlna.model;

import java.io.Serializable;

public class Device implements Serializable {
	protected String name;
	protected String uuid;

	protected Device() {
	}

	public String getName() {
		return name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
