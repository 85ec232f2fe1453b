/*
 * Checked exception whose only content is the message given to its constructor.
 */
package dlna.error;

public class DlnaException extends Exception {
	
	public DlnaException(String msg)
	{
		super(msg);
	}

}
