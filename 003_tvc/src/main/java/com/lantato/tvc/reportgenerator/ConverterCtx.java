/*
 * Gives a converter its input and output streams and the report being converted.
 */
package com.lantato.tvc.reportgenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ConverterCtx {

	InputStream getInput() throws IOException;

	OutputStream getOutput() throws IOException;

	Report getReport();
}
