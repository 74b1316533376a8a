/*
 * Contract for sources of reports: given an Input holding object ids, their types and Assignments,
 * return the reports to offer.
 */
package com.lantato.tvc.core.gui.report;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Assignments;

import java.util.List;

public interface ReportProvider {

	public List<Report> getReports(final Input input) throws TVCException;
	
	public interface Input {

		public Assignments getAssignments();

		public String[] getObjectIds();

		public String[] getObjectTypes();

		public boolean hasObjectId();
	}

}
