/*
 * Checked exception carrying no message, cause or state of its own.
 */
package com.lantato.tvc.core.db.table.evaluator;

public class AbortEvaluationException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
