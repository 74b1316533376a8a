/*
 * Gathers the reports that registered providers offer for one object. Providers must be added with
 * register before getInstance first runs; after that register throws. getReports asks each
 * provider in registration order with one shared input and calls init on every report it returns,
 * so each report can later build its URL from that input.
 */
package com.lantato.tvc.core.gui.report;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.select.Statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReportFactory {

	private static final List<ReportProvider> PROVIDERS = new ArrayList<ReportProvider>(8);

	private static ReportFactory instance;

	public static void register(final ReportProvider provider) {
		if (provider == null) {
			throw new NullPointerException("provider is null??");
		}

		synchronized (ReportFactory.class) {
			if (instance != null) {
				throw new IllegalStateException(
					"Can not register provider now. This has to be done during TVC-startup; e.g. from the plugin");
			}
			PROVIDERS.add(provider);
		}
	}

	public List<Report> getReports(final String objectId) throws TVCException {
		if (!PROVIDERS.isEmpty()) {
			List<Report> l = new ArrayList<Report>();

			ReportProvider.Input input = new InputImpl(objectId);

			List<Report> sub;
			for (ReportProvider p : PROVIDERS) {
				sub = p.getReports(input);
				// A provider may return null or an empty list to offer nothing.
				if (sub != null && !sub.isEmpty()) {
					for (Report r : sub) {
						r.init(input);
						l.add(r);
					}
				}
			}

			return l;
		} else {
			// With no providers the result is the shared immutable empty list, so callers must not
			// add to it.
			return Collections.emptyList();
		}
	}

	public static ReportFactory getInstance() {
		if (instance == null) {
			synchronized (ReportFactory.class) {
				if (instance == null) {
					instance = new ReportFactory();
				}
			}
		}

		return instance;
	}

	private static class InputImpl implements ReportProvider.Input {

		private String[] objectIds, objectTypes;
		private Assignments assignments = Assignments.getInstance();

		private InputImpl(final String objectId)
			throws TVCException {
			// A null objectId still becomes a one-element array, so hasObjectId reports true for
			// it.
			this(new String[]{objectId});
		}

		private InputImpl(final String[] objectIds)
			throws TVCException {

			if (objectIds != null && objectIds.length > 0) {
				this.objectIds = objectIds;
				// Types are looked up for all ids in one select call; with no ids both arrays stay
				// null.
				this.objectTypes = BusinessObjectUtils.select(objectIds, Statement.TYPE);
			}

		}

		public Assignments getAssignments() {
			return this.assignments;
		}

		public String[] getObjectIds() {
			return objectIds;
		}

		public String[] getObjectTypes() {
			return objectTypes;
		}

		public boolean hasObjectId() {
			return objectIds != null && objectIds.length > 0;
		}

	}

}
