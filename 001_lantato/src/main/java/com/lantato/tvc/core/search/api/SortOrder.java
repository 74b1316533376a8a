/*
 * Direction for sorting search results by the chosen field.
 */
package com.lantato.tvc.core.search.api;

public enum SortOrder {

	ASCENDING, DESCENDING;
}
