/*
 * Maps an inquiry loader element onto an Inquiry. addDigesterRules routes the Name, Code, Pattern,
 * Format and SplitBy child elements to their setters, and configure reads the name attribute from
 * the element's start tag.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.Inquiry;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class InquiryRule extends CreateDataLoaderRule {

	public InquiryRule() {
		super(Inquiry.class);
	}

	@Override
	public void addDigesterRules(Digester d, String e) {
		d.addCallMethod(e + "/Name", "setInquiryName", 0, STRING_ARG);
		d.addCallMethod(e + "/Code", "setCode", 0,	STRING_ARG);
		d.addCallMethod(e + "/Pattern", "setPattern", 0, STRING_ARG);
		d.addCallMethod(e + "/Format", "setFormat", 0, STRING_ARG);
		d.addCallMethod(e + "/SplitBy", "setSplitBy", 0, STRING_ARG);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		Inquiry inquiry = (Inquiry)dataloader;
		String s = attributes.getValue("name");
		// A blank or missing name attribute skips the setter, so a Name child element can still
		// supply the inquiry name.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			inquiry.setInquiryName(s);
		}
	}
}
