/*
 * Abstract serializable base for every media item, holding size, content type, title and a parent
 * link through plain getters and setters. MediaEntry.browse sets each child's parent to the
 * browsed entry, so following parents leads back toward the entry browsing started from.
 */
package dlna.model;

import java.io.Serializable;

public abstract class MediaObject implements Serializable {
	protected long size;
	protected ContentType contentType;
	protected String title;
	protected MediaObject parent;
	
	protected MediaObject() {

	}
	
	public long getSize() {
		return size;
	}
	
	public ContentType getContentType() {
		return contentType;
	}
	
	public String getTitle() {
		return title;
	}
	
	public MediaObject getParent() {
		return parent;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setParent(MediaObject parent) {
		this.parent = parent;
	}
}
