package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;

/**
 * Query whose object ids are the ones returned by the named inquiry.
 */
public class InquiryQuery implements Query {

	// Fields

	private final String inquiry;

	// Constructor

	public InquiryQuery(final String inquiry) {
		this.inquiry = inquiry;
	}

	// Methods

	@Override
	public String[] getObjectIds(final Environment env) throws TVCException {
		// The inquiry is looked up by name on each call and evaluated in the given environment.
		return new DefaultInquiry(inquiry).evaluateList(env).getObjectId();
	}

}
