package com.lantato.tvc.reportgenerator.postprocess;

import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The post processor context
 *
 */
public interface PostProcessorCtx {
	
	/**
	 * Gets the report
	 * 
	 * @return The report
	 */
	Report getReport();

	/**
	 * Get the input
	 * 
	 * @return The input
	 * @throws IOException If an I/O error occurs
	 */
	InputStream getInput() throws IOException;
	
	/**
	 * Creates an output stream
	 * 
	 * @return The output
	 * @throws IOException If an I/O error occurs
	 */
	OutputStream createOutputStream() throws IOException;
	
	/**
	 * Rollbacks any transactions
	 */
	void rollback();
}
