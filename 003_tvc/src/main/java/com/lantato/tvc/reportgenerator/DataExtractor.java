/*
 * Extracts report data, writing it through the supplied extractor context.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;

import java.io.IOException;

public interface DataExtractor {

	void extract(DataExtractorCtx ctx) throws TVCException, IOException;
}
