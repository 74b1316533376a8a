package com.lantato.tvc.reportgenerator.postprocess;

import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;
import java.io.Serializable;

/**
 * A post processor is used to process the generated report.
 * <p>
 * A post processor could be used to 
 * <ul>
 * <li>Stamp the report
 * <li>Compress the report
 * </ul>
 *
 */
public interface PostProcessor extends Serializable {

	/**
	 * Initializes the post processor
	 * 
	 * @param report The report
	 */
	void init(Report report);
	
	/**
	 * Checks if the post processor is enabled or not
	 * 
	 * @return <code>true</code> if the post processor is enabled otherwise <code>false</code>
	 */
	boolean isEnabled();
	
	/**
	 * Process the report
	 * 
	 * @param ctx The context
	 * @throws IOException If an I/O error occurs
	 */
	void process(PostProcessorCtx ctx) throws IOException;
}
