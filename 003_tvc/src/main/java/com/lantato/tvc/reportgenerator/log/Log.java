/*
 * Receives a callback for each report that is created.
 */
package com.lantato.tvc.reportgenerator.log;

import com.lantato.tvc.reportgenerator.Report;

public interface Log {

	void logCreate(Report r);
}
