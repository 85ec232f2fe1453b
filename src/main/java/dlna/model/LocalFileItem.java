/*
 * A MediaObject that also holds a java.io.File, which getFile returns.
 */
package dlna.model;

import java.io.File;

public class LocalFileItem extends MediaObject {

	protected java.io.File file;

	public File getFile() {
		return file;
	}

}
