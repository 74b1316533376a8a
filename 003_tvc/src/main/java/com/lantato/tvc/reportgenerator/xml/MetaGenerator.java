/*
 * Contract for writing report meta-data through a data extraction context.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.reportgenerator.DataExtractorCtx;

import java.io.IOException;

public interface MetaGenerator {
	public void writeData (DataExtractorCtx ctx) throws IOException;
}
