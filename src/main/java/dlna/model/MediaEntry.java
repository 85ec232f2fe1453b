/*
 * Represents an object held on a media server, whose metadata ContentXmlParser fills in, and lets
 * callers page through that object's children. browse asks the shared dmp instance for a listing
 * that starts at startIndex, parses it and links every child to this entry and its server. It then
 * advances startIndex so the next call continues after the last child returned. Each entry keeps
 * its own startIndex, while pageSize and dmp are shared by all entries.
 */
package dlna.model;

import com.selnelor.dlna.dmp.DMPNative;

import java.util.Vector;

import dlna.model.parser.ContentXmlParser;

public class MediaEntry extends MediaObject {
	protected String objectId;
	protected String url;
	protected MediaServer server;
	protected String albumArtUri;
	protected String album;
	protected String artist;
	protected String date;
	protected String genre;
	protected int childCount;
	protected int index;// index in parent's child
	protected int total;
	/**
	 * Offset of the next page to request; browse adds the number of children it returned, so
	 * repeated calls walk forward through the listing.
	 */
	protected short startIndex = 0;
	protected static short pageSize;

	protected static com.selnelor.dlna.dmp.b_2 dmp = new com.selnelor.dlna.dmp.b_2(
			DMPNative.a());

	public MediaEntry() {
	}

	private void setIndex(int index) {
		this.index = index;
	}

	public void setStartIndex(short startIndex) {
		this.startIndex = startIndex;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAlbum() {
		return this.album;
	}

	public String getAlbumArtUri() {
		return this.albumArtUri;
	}

	public String getArtist() {
		return this.artist;
	}

	public MediaServer getServer() {
		return this.server;
	}

	public String getGenre() {
		return this.genre;
	}

	public String getObjectId() {
		return this.objectId;
	}

	public int getTotal() {
		return this.total;
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * Returns null if the native call yields null or the XML cannot be parsed; a page with no
	 * items gives an empty array instead.
	 */
	public MediaEntry[] browse() {
		String content = dmp.c(server.getUuid(), objectId, startIndex,
				pageSize, '\0', '\0');

		if (content == null) {
			return null;
		}

		ContentXmlParser parser = new ContentXmlParser();

		if (!parser.parse(content)) {
			return null;
		}

		Vector<MediaObject> fileVector = parser.getItems();

		int count = fileVector.size();
		int i = 0;

		// The casts hold because ContentXmlParser only adds MediaEntry instances to its items.
		for (MediaObject object : fileVector) {
			((MediaEntry) object).setServer(server);
			object.setParent(this);
			((MediaEntry) object).setIndex(startIndex + i);
			i++;
		}

		MediaEntry[] retValue = new MediaEntry[count];

		System.arraycopy(fileVector.toArray(), 0, retValue, 0, count);

		// Must come after the loop, which needs the old startIndex to number this page's children.
		startIndex += count;

		return retValue;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumArtUri(String albumArtUri) {
		this.albumArtUri = albumArtUri;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setServer(MediaServer server) {
		this.server = server;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

}
