package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.db.inquiry.xml.XMLInquiryDef;

/**
 * An inquiry configured in place (for example in a data set) instead of by name: the code,
 * format, pattern and split-by are given directly and evaluated the same way as an inquiry
 * defined in XML.
 */
public class ConfigurableInquiry extends DefaultInquiry {
	
	public ConfigurableInquiry(final String code, final String format, final String pattern, final String splitBy) {
		// A static method builds the definition because no instance exists before the superclass
		// constructor runs.
		super(createDefinition(code, format, pattern, splitBy));
	}
	
	/**
	 * The definition has no name and no arguments; a format without ${OID} leaves the inquiry
	 * unable to evaluate.
	 */
	private static InquiryDef createDefinition(final String code, final String format, final String pattern, final String splitBy) {
		final XMLInquiryDef def = new XMLInquiryDef(null);
		def.setCode(code);
		def.setPattern(pattern);
		def.setFormat(new DefaultFormat(format));
		def.setSplitBy(splitBy);
		// Made read-only last, once code, pattern, format and split-by are all set.
		def.makeReadOnly();
		return def;
	}
}
