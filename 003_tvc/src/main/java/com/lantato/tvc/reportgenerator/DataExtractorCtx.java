/*
 * Gives a data extractor the report it works on, plus an XML writer and a raw output stream for
 * its output.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.html.io.XMLWriter;

import java.io.IOException;
import java.io.OutputStream;

public interface DataExtractorCtx {

	Report getReport();

	XMLWriter getXMLWriter() throws IOException;

	OutputStream getOutputStream() throws IOException;

}
