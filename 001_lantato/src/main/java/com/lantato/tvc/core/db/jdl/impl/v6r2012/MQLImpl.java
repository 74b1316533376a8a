/*
 * Adapts MQL results for the base class: enumerations always read results_2, and text output reads
 * errors_2 or results_2 depending on the errors flag.
 */
package com.lantato.tvc.core.db.jdl.impl.v6r2012;

import com.matrixone.jdl.bosMQLResultSt;
import com.lantato.tvc.core.db.jdl.impl.MQLBase;

import java.util.Enumeration;

public class MQLImpl extends MQLBase {

	@Override
	protected Enumeration<String> toEnumeration(final bosMQLResultSt result, final String delim) {
		return toEnumeration(result.results_2, delim);
	}

	@Override
	protected String toString(final bosMQLResultSt result, final boolean errors) {
		return toString(errors ? result.errors_2 : result.results_2);
	}
	
}
