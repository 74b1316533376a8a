/*
 * Declares one method that writes a bean through a DataExtractorCtx, possibly throwing
 * IOException.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.reportgenerator.DataExtractorCtx;

import java.io.IOException;

public interface XMLSerializer {
	public void serialize(DataExtractorCtx ctx, Object bean) throws IOException;
}
