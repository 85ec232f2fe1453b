/*
 * Checked exception holding just the message it passes on to Exception.
 */
package dlna.error;

public class DeviceException extends Exception {

	public DeviceException(String msg) {
		super(msg);
	}

}
