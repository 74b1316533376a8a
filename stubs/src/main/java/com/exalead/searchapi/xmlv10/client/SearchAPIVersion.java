/*
 * Stand-in for the Exalead Search API client enum SearchAPIVersion, which can't be had: the
 * protocol version a client speaks.
 */
package com.exalead.searchapi.xmlv10.client;

public enum SearchAPIVersion {
	XMLV10_50
}
