/*
 * Base for autocomplete sources: it fixes the argument names a context reads and supplies defaults
 * used when a request omits them. It leaves process to subclasses, which fill a Result.
 */
package com.lantato.tvc.core.gui.autocomplete;

import com.lantato.tvc.core.TVCException;

public abstract class AutoCompleteHandler {
	public static final String NAME_ARG = "name";
	public static final String CASE_SENSITIVE_ARG = "caseSensitive";
	public static final String CONTAINS_ARG = "contains";
	public static final String LOCALIZE_ARG = "localize";
	public static final String LIMIT_ARG = "limit";
	/**
	 * Query text key; the context falls back to input only when q is absent.
	 */
	public static final String QUERY_ARG = "q";
	public static final String QUERY_ALT_ARG = "input";

	public int getDefaultLimit() {
		return 100;
	}

	public boolean isDefaultCaseSensitive() {
		return false;
	}

	public boolean isDefaultContains() {
		return true;
	}

	public boolean isDefaultLocalize() {
		return true;
	}

	public abstract Result process(AutoCompleteContext context) throws TVCException;
}
