/*
 * Converts a report's data, reading and writing through the streams its context supplies.
 */
package com.lantato.tvc.reportgenerator;

import java.io.IOException;
import java.io.Serializable;

public interface Converter extends Serializable {

	void convert(ConverterCtx ctx) throws IOException;

}
