package com.lantato.tvc.reportgenerator.preprocess;

import com.lantato.tvc.reportgenerator.Report;

import javax.servlet.http.HttpServletRequest;

/**
 * Lets a report show a page and collect input before it is generated; init runs on the first
 * request and validate runs when the page is submitted.
 */
public interface PreProcessor {

	/**
	 * <p>
	 * Returns the page to display if pre processing is required. If no
	 * pre-processing is required, returns <code>null</code>
	 * </p>
	 * 
	 * @return
	 */
	public String getPreProcessPage();

	/**
	 * <p>
	 * The request is the original request before the pre processing page has
	 * been shown
	 * </p>
	 * 
	 * @param req
	 * @param report
	 */
	public void init(HttpServletRequest req, Report report);

	/**
	 * <p>
	 * Invoked when the pre-processing page has been submitted. If everything
	 * is valid, return true. Otherwise return false and POST the request to
	 * the same URL as pre-processing (cf {@link #getPreProcessPage()}), the
	 * implementation of this method is responsible for adding warning/error
	 * messages to the request
	 * </p>
	 * 
	 * @param req
	 * @param report
	 * @return
	 */
	public boolean validate(HttpServletRequest req, Report report);
}
