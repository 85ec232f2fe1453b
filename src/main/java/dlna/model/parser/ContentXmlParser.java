/*
 * Turns a content-listing XML string into MediaEntry objects using SAX callbacks. startElement
 * clears textBuffer, characters appends to it, and endElement stores that text in the pending
 * field named by the closing tag. A closing POS creates the pending entry. A closing item copies
 * every pending field into it, adds it to items when id, title and content type are set, and
 * resets the fields for the next item. The total attribute of rootmedia is copied into each
 * completed item.
 */
package dlna.model.parser;

import dlna.model.ContentType;
import dlna.model.MediaEntry;
import dlna.model.MediaObject;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ContentXmlParser extends XmlParser {

	private Stack<String> elementStack;
	/**
	 * Cleared at every start tag, so at an end tag it holds only the text read since the most
	 * recent opening element.
	 */
	private StringBuffer textBuffer;

	private MediaObject currentItem;

	private String id;
	private String title;
	private ContentType contentType;
	private String url;
	private long size;
	private String album;
	private String artist;
	private String date;
	private String genre;
	private String albumArtUri;
	/**
	 * Taken from the rootmedia total attribute and copied into each item; item resets leave it
	 * alone.
	 */
	private int total;
	private int childCount;

	private Vector<MediaObject> items;

	public ContentXmlParser() {
		items = new Vector<MediaObject>();
		elementStack = new Stack<String>();
		textBuffer = new StringBuffer();
	}

	/**
	 * Returns false when parser setup, SAX parsing or I/O fails; items completed before the
	 * failure remain in getItems.
	 */
	@Override
	public boolean parse(String xmlString) {
		try {
			parseXml(this, xmlString);
			return true;
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		return false;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String newValue = new String(ch, start, length);
		textBuffer.append(newValue);
	}

	public Vector<MediaObject> getItems() {
		return items;
	}

	@Override
	public void endDocument() {
		// Runs after every item has been built, so this -1 never reaches an item of the document
		// just parsed.
		total = -1;
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String qualifiedName) {
		elementStack.pop();

		if (qualifiedName.equals("item")) {
			// An item missing its OBJID, NAME, a recognized TYPE or a preceding POS is dropped
			// without any error.
			if (currentItem != null && id != null && title != null
					&& contentType != null) {
				if (currentItem instanceof MediaEntry) {
					((MediaEntry) currentItem).setObjectId(id);
					currentItem.setTitle(title);
					currentItem.setContentType(contentType);
					((MediaEntry) currentItem).setUrl(url);
					((MediaEntry) currentItem).setTotal(total);
					((MediaEntry) currentItem).setChildCount(childCount);
					((MediaEntry) currentItem).setAlbum(album);
					((MediaEntry) currentItem).setArtist(artist);
					currentItem.setSize(size);
					((MediaEntry) currentItem).setDate(date);
					((MediaEntry) currentItem).setGenre(genre);
					((MediaEntry) currentItem).setAlbumArtUri(albumArtUri);
				} else {
					return;
				}

				items.add(currentItem);
			}

			// clean
			currentItem = null;
			id = null;
			title = null;
			contentType = null;
			url = null;
			// total is not reset here, so it keeps the rootmedia value for every item in the
			// document.
			childCount = 0;
			album = null;
			artist = null;
			size = 0;
			date = null;
			genre = null;
			albumArtUri = null;
		} else if (qualifiedName.equals("OBJID")) {
			id = textBuffer.toString();
		} else if (qualifiedName.equals("NAME")) {
			title = textBuffer.toString();
		} else if (qualifiedName.equals("TYPE")) {
			try {
				int type = Integer.parseInt(textBuffer.toString());
				// Example: TYPE text 2 gives AUDIO; other numbers or non-numeric text leave
				// contentType unchanged, which is null right after an item reset, so that item is
				// later dropped.
				switch (type) {
				case 1:
					contentType = ContentType.VIDEO;
					break;

				case 2:
					contentType = ContentType.AUDIO;
					break;

				case 3:
					contentType = ContentType.IMAGE;
					break;

				case 4:
					contentType = ContentType.DIRECTORY;
					break;

				default:
					break;
				}
			} catch (NumberFormatException e) {
			}
		} else if (qualifiedName.equals("URL")) {
			url = textBuffer.toString();
		} else if (qualifiedName.equals("POS")) {
			// The entry is created when POS closes, so POS must end before the enclosing item
			// closes for the item to be kept.
			currentItem = new MediaEntry();
		} else if (qualifiedName.equals("childCount")) {
			// Empty text and non-numeric text both give a child count of 0.
			if (textBuffer.toString().length() == 0) {
				childCount = 0;
			} else {
				try {
					childCount = Integer.parseInt(textBuffer.toString());
				} catch (NumberFormatException e) {
					childCount = 0;
				}
			}
		} else if (qualifiedName.equals("album")) {
			album = textBuffer.toString();
		} else if (qualifiedName.equals("artist")) {
			artist = textBuffer.toString();
		} else if (qualifiedName.equals("size")) {
			try {
				// Non-numeric or empty text gives 0; parsing as long accepts sizes beyond the int
				// range.
				size = Long.parseLong((textBuffer.toString()));
			} catch (NumberFormatException e) {
				size = 0;
			}
		} else if (qualifiedName.equals("date")) {
			date = textBuffer.toString();
		} else if (qualifiedName.equals("genre")) {
			genre = textBuffer.toString();
		} else if (qualifiedName.equals("albumArtURI")) {
			albumArtUri = textBuffer.toString();
		}
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qualifiedName, Attributes atts) {
		elementStack.push(qualifiedName);

		if (qualifiedName.equals("rootmedia")) {
			try {
				// A missing attribute passes null to parseInt, which throws NumberFormatException,
				// so total becomes 0.
				total = Integer.parseInt(atts.getValue("total"));
			} catch (NumberFormatException e) {
				total = 0;
			}
		}

		textBuffer.setLength(0);
	}
}
