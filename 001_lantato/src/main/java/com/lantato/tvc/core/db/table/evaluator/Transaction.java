/*
 * Reports whether a transaction is new; evaluators resolve columns only then.
 */
package com.lantato.tvc.core.db.table.evaluator;

public interface Transaction
{
	boolean isNew();
}
