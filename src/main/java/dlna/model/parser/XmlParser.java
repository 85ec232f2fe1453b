package dlna.model.parser;

import dlna.model.Device;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlParser extends DefaultHandler {

	public abstract boolean parse(String xmlString);

	// Only the device parser holds devices.
	public Vector<Device> getDevices() {
		return null;
	}

	protected void parseXml(DefaultHandler handler, String xmlString)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new InputSource(new StringReader(xmlString)), handler);
	}
}
