/*
 * Stand-in for the Exalead Search API client class SearchClientException, which can't be had: a
 * failed query.
 */
package com.exalead.searchapi.xmlv10.client;

public class SearchClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
