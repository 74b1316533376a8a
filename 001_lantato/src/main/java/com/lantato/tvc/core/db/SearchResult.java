/*
 * Unchecked exception whose only state is a boolean ok flag.
 */
package com.lantato.tvc.core.db;

class SearchResult extends RuntimeException {

	private static final long serialVersionUID = 1L;

	final boolean ok;

	SearchResult( boolean ok ) {
		this.ok = ok;
	}
}
