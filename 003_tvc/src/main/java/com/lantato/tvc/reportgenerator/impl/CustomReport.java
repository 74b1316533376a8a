package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.reportgenerator.DataExtractor;

/**
 * A report implementation that is implemented by the report-user.
 * The implementing class should provide the {@link DataExtractor}.
 *
 */
public abstract class CustomReport extends ReportBase {
	
	/**
	 * The serial version UID. 
	 */		
	private static final long serialVersionUID = 1L;

	/**
	 * Redeclared abstract so every subclass must supply its own extractor.
	 */
	@Override
	public abstract DataExtractor getDataExtractor();

}
