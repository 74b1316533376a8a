/*
 * Exposes a produced report's data as an input stream, plus its content length.
 */
package com.lantato.tvc.reportgenerator.concurrent;

import com.lantato.tvc.core.TVCException;

import java.io.IOException;
import java.io.InputStream;

public interface Result {

	InputStream getReportData() throws TVCException, IOException;
	
	long getContentLength() throws TVCException, IOException;
	
}
