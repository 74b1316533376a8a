/*
 * Converter that trims attribute values on external-graphic elements by wrapping their attributes
 * before the base class sees them. It also acts as the ReleaseHandler for XFCUriResolver,
 * releasing every collected item, such as temp image files, only after the base clean has run.
 */
package com.lantato.tvc.reportgenerator.xfc;

import com.lantato.tvc.core.util.Releasable;
import com.lantato.tvc.xmlmind.fo.converter.Converter;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XFCConverter extends Converter implements ReleaseHandler {
	
	/**
	 * Items are released in the order they were added.
	 */
	private final List<Releasable> releaseItems = new LinkedList<Releasable>();
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Attribute values of external graphics are trimmed.
		if("external-graphic".equals(localName)) {
			attributes = new AttributesWrapper(attributes);
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	protected void clean() throws Exception {
		super.clean();
		// Postpone release till after clean has been 
		// executed.
		for(Releasable r : releaseItems) {
			r.release();
		}
	}

	
	
	public void add(Releasable r) {
		releaseItems.add(r);
	}

}
