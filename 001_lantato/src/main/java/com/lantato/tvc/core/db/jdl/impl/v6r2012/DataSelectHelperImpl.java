/*
 * Runs select statements against business objects or relationships through the interface and
 * session of the current local transaction context. Each public select overload turns its ids and
 * statements into String arrays and passes them to doSelect. doSelect rejects null arrays, returns
 * an empty list when there are no ids, and otherwise wraps doSelectImpl in tracing or debug
 * logging. doSelectImpl makes the database call and wraps the result in a DataSelectListImpl. The
 * single-id overloads return the first entry of that list.
 */
package com.lantato.tvc.core.db.jdl.impl.v6r2012;

import com.matrixone.jdl.MatrixSession;
import com.matrixone.jdl.bosInterface;
import com.matrixone.jdl.bosSelectObjectsDataSt;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.db.jdl.impl.DataSelectHelperBase;
import com.lantato.tvc.core.db.jdl.impl.EmptyDataSelectList;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

import matrix.db.Context;

public class DataSelectHelperImpl extends DataSelectHelperBase {
	
	private static final Logger logger = Logger.getLogger(DataSelectHelperImpl.class);

	@Override
	public DataSelect select(final String id, final Statement statement, final boolean businessObjectSelect) throws TVCException {
		// The id is wrapped in a one-element array, and entry 0 is read back from the result.
		// DataSelectListImpl throws IndexOutOfBoundsException if the result holds no entry.
		if (id == null) {
			throw new NullPointerException();
		}
		return this.doSelect(new String[] { id }, new String[] { statement.getStatement() }, businessObjectSelect).getSelectedData(0);
	}

	@Override
	public DataSelect select(final String id, final String statement, final boolean businessObjectSelect) throws TVCException {
		if (id == null) {
			throw new NullPointerException();
		}
		return this.doSelect(new String[] { id }, new String[] { statement }, businessObjectSelect).getSelectedData(0);
	}

	@Override
	public DataSelect select(final String id, final Statement[] statements, final boolean businessObjectSelect) throws TVCException {
		if (id == null) {
			throw new NullPointerException();
		}
		// toStringArr returns null for a null array, so doSelect then throws NullPointerException.
		return this.doSelect(new String[] { id }, toStringArr(statements), businessObjectSelect).getSelectedData(0);
	}

	@Override
	public DataSelect select(final String id, final String[] statements, final boolean businessObjectSelect) throws TVCException {
		if (id == null) {
			throw new NullPointerException();
		}
		return this.doSelect(new String[] { id }, statements, businessObjectSelect).getSelectedData(0);
	}

	@Override
	public DataSelectList select(final String[] ids, final Statement[] statements, final boolean businessObjectSelect) throws TVCException {
		return this.doSelect(ids, toStringArr(statements), businessObjectSelect);
	}

	@Override
	public DataSelectList select(final String[] ids, final String[] statements, final boolean businessObjectSelect) throws TVCException {
		return this.doSelect(ids, statements, businessObjectSelect);
	}

	@Override
	public DataSelectList select(final String[] ids, final List<String> statements, final boolean businessObjectSelect) throws TVCException {
		return this.doSelect(ids, StringUtils.toStringArray(statements), businessObjectSelect);
	}

	@Override
	public DataSelectList select(final String[] ids, final String statement, final boolean businessObjectSelect) throws TVCException {
		return this.doSelect(ids, new String[] { statement }, businessObjectSelect);
	}

	@Override
	public DataSelectList select(final String[] ids, final Statement statement, final boolean businessObjectSelect) throws TVCException {
		return this.doSelect(ids, new String[] { statement.getStatement() }, businessObjectSelect);
	}

	protected DataSelectList doSelect(final String[] ids, final String[] statements, final boolean businessObjectSelect) throws TVCException {
		// Null arrays fail with a bare NullPointerException before any database work, so the ids
		// check below only filters out the zero-length case.
		if (statements == null || ids == null) {
			throw new NullPointerException();
		}
		if (ids != null && ids.length > 0) {
			// If tracing starts, the finally block ends the trace even when doSelectImpl throws.
			// Example: three ids with an object select record "Selected data from 3 objects:
			// [...]". Without tracing, the same facts go to the debug log before the call.
			if (Tracer.startTrace()) {
				try {
					return this.doSelectImpl(ids, statements, businessObjectSelect);
				} finally {
					Tracer.endTrace("Selected data from " + ids.length + (businessObjectSelect ? " object" : " relationship") + (ids.length == 1 ? ": " : "s: ") + " [" + StringUtils.concat(statements, ", ") + "]");
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("About to select data from %d %s%s [%s]", ids.length, (businessObjectSelect ? " object" : " relationship"), (ids.length == 1 ? "" : "s"), StringUtils.concat(statements, ", ")));
				}
				return this.doSelectImpl(ids, statements, businessObjectSelect);
			}
		}
		// Zero ids skip the database call entirely.
		return EmptyDataSelectList.getInstance();
	}

	protected DataSelectList doSelectImpl(final String[] ids, final String[] statements, final boolean businessObjectSelect) throws TVCException {
		bosSelectObjectsDataSt result;
		try {
			// The interface and the session come from the same transaction-bound context, so the
			// select runs inside the caller's current transaction.
			Context ctx = TxManager.getLocalTxContext().getContext();
			bosInterface inter = ctx.getInterface();
			MatrixSession session = ctx.getSession();
			// The flag picks the business object call or the relationship call. Both take the same
			// ids and statements.
			if (businessObjectSelect) {
				result = inter.getSelectBusinessObjectData(session, ids, statements);
			} else {
				result = inter.getSelectRelationshipData(session, ids, statements);
			}
		} catch (Exception e) {
			// Any exception, checked or runtime, is rethrown as a TVCException that keeps the
			// original message and cause.
			throw new TVCException(e.getMessage(), e);
		}
		return new DataSelectListImpl(result);
	}

	/**
	 * Keeps statement order, so the output array matches the input position by position. A null
	 * element throws NullPointerException.
	 */
	private static String[] toStringArr(final Statement[] statements) {
		if (statements != null) {
			int count = statements.length;
			String[] ret = new String[count];
			for (int i = 0; i < count; i++) {
				ret[i] = statements[i].getStatement();
			}
			return ret;
		} else {
			return null;
		}
	}

}
