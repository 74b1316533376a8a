/*
 * Holds an inquiry's stored definition and runs it, returning the raw result lines for the given
 * environment map.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;

import java.util.Enumeration;
import java.util.Map;

public interface InquiryDef {
	
	String getName();
	String getCode();
	String getPattern();
	Map<String,String> getArguments();
	Format getFormat();
	
	Enumeration<String> evaluate(Inquiry inquiry, Map<String,String> env) throws TVCException ;
	
}
