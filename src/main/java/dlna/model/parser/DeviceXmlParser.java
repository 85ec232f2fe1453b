/*
 * Reads a devs list of dev elements into Device objects using SAX callbacks. The text of each
 * UUID, name and type element is captured when that element closes. Type DMS creates a MediaServer
 * and DMR a MediaRenderer. A closing dev sets uuid and name and adds the device to devices only
 * when a type, a name and a UUID were all seen. The pending fields are then reset, so one dev's
 * values never carry into the next.
 */
package dlna.model.parser;

import dlna.model.Device;
import dlna.model.MediaRenderer;
import dlna.model.MediaServer;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeviceXmlParser extends XmlParser {

	private Stack<String> elementStack;
	/**
	 * Replaced by a new buffer at every start tag, so it holds only text read since the latest
	 * opening element.
	 */
	private StringBuffer textBuffer;
	private Vector<Device> devices;

	private Device currentDevice;
	private String udn, name;

	public DeviceXmlParser() {
		elementStack = new Stack<String>();
		devices = new Vector<Device>();
	}

	/**
	 * Returns false on any setup, SAX or I/O failure; devices finished before the error stay in
	 * devices.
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
		// Fail
		return false;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String newValue = new String(ch, start, length);
		textBuffer.append(newValue);
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		// A dev whose type is neither DMS nor DMR, or that lacks a UUID or name, is skipped
		// silently.
		if (qName.equals("dev")) {
			if (currentDevice != null && name != null && udn != null) {
				currentDevice.setUuid(udn);
				currentDevice.setName(name);
				devices.add(currentDevice);
			}
			// clean
			udn = null;
			name = null;
			currentDevice = null;
		} else {
			if (qName.equals("UUID")) {
				udn = textBuffer.toString();
			} else if (qName.equals("name")) {
				name = textBuffer.toString();
			} else if (qName.equals("type")) {
				// The type must close before its dev does, since that is when the device object is
				// created.
				if (textBuffer.toString().equals("DMS")) {
					currentDevice = new MediaServer();
				} else if (textBuffer.toString().equals("DMR")) {
					currentDevice = new MediaRenderer();
				}
			} else {
				return;
			}

			elementStack.pop();
		}
	}

	@Override
	public Vector<Device> getDevices() {
		return devices;

	}

	@Override
	public void startDocument() {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qualifiedName, Attributes atts) {
		if (!qualifiedName.equals("dev")) {
			elementStack.push(qualifiedName);
		}
		textBuffer = new StringBuffer();
	}
}
