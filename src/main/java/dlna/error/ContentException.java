/*
 * Checked exception that carries only a message string and adds no other state.
 */
package dlna.error;

public class ContentException extends Exception {

	public ContentException(String msg) {
		super(msg);
	}

}
