/*
 * Implemented by components that can be filled from an inquiry; isInquirySupported lets callers
 * check before calling loadFromInquiry.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

public interface InquirySupport {
	
	boolean isInquirySupported(Inquiry inquiry);
	void loadFromInquiry(Inquiry inquiry, Environment env) throws TVCException ;
	void loadFromInquiry(Inquiry inquiry, Environment env, boolean suppressWarnings) throws TVCException ;
	
}
