/*
 * Runs one server select for a batch of business object or relationship ids and wraps each
 * returned row in a SelectedData view, stored under the row's own "id" select value. doSelect
 * chooses the business object or relationship path and builds a BOWS or RWS wrapper for each row.
 * When the caller passes an existing map, doSelect layers the new wrapper over any entry already
 * stored for that id through CompositeSelectedData. The shared base WS holds the mutable default
 * exact-match flag and the optional stripping of a trailing value suffix from statements. The two
 * subclasses differ only in which select-result type they read.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;

/**
 * A {@link NewEvaluator} that evaluates data from ADK type classes.
 * 
 * @see NewEvaluator
 */
public final class ADKBasedEvaluator extends NewEvaluator {

	private static final Logger logger = Logger.getLogger(ADKBasedEvaluator.class);

	/**
	 * Delegates unchanged to the static doSelect, which can also be called without an evaluator
	 * instance.
	 */
	@Override
	protected Map<String, SelectedData> select(final Map<String, SelectedData> dataMap, final Collection<String> ids, final Collection<String> statements,
			final boolean businessObjectSelect, final boolean exactMatch, final boolean stripEndingValue) throws TVCException {

		return doSelect(dataMap, ids, statements, businessObjectSelect, exactMatch, stripEndingValue);

	}

	/**
	 * Performs a SELECT towards the server.
	 * 
	 * @param dataMap			if non-null this dataMap will be populated
	 * @param ids				the busids or relids to select from
	 * @param statements		the statement to perform in the SELECT
	 * @param businessObjectSelect	whether the ids are busids
	 * @param exactMatch		whether values are retrieved by exact match
	 * @param stripEndingValue	whether statement should be stripped for value suffix
	 * @return the input dataMap or a new dataMap if the input dataMap was null
	 * @throws TVCException if there is a problem with the SELECT
	 */
	public static Map<String, SelectedData> doSelect(final Map<String, SelectedData> dataMap, final Collection<String> ids, final Collection<String> statements,
			final boolean businessObjectSelect, final boolean exactMatch, final boolean stripEndingValue) throws TVCException {

		// The merge with earlier entries runs only when the caller supplied a map; in a fresh map
		// a repeated id simply overwrites the earlier wrapper.
		final boolean notNull = dataMap != null;
		final Map<String, SelectedData> map = dataMap == null ? new HashMap<String, SelectedData>() : dataMap;
		// The guard skips formatting and joining the statements when debug is off; for three
		// business object ids the message reads "About to select data from 3 businessobjects
		// [...]".
		if (logger.isDebugEnabled()) {
			logger.debug(String
					.format("About to select data from %d %s%s [%s]",
							ids.size(),
							businessObjectSelect ? "businessobject" : "relationship",
							ids.size() > 1 ? "s" : "",
							StringUtils.concat(statements, ", ")));
		}
		if (businessObjectSelect) {
			// All ids go to the server in one select call, converted to the array and list forms
			// that BusinessObjectUtils.select takes.
			final BusinessObjectWithSelectList bowsl =
					BusinessObjectUtils.select(StringUtils.toStringArray(ids), StringUtils.toStringList(statements));

			for (final Iterator<?> itr = bowsl.iterator(); itr.hasNext();) {

				final BusinessObjectWithSelect bows = (BusinessObjectWithSelect)itr.next();
				// The map key comes from the row's "id" select value, not from the input
				// collection.
				final String id = bows.getSelectData("id");

				// Each wrapper starts with the caller's exactMatch as its default lookup mode.
				SelectedData sel = new BOWS(bows, exactMatch, stripEndingValue);

				if (notNull) {
					// get old SelectedData
					final SelectedData old = map.get(id);
					if (old != null) {
						// Example: a first call selects "name" for id A and a second selects
						// "revision" for A. The entry becomes Composite(revision row, name row),
						// so lookups try the newer row first. Further calls nest again, with the
						// newest layer outermost.
						sel = new CompositeSelectedData(sel, old);
					}
				}
				map.put(id, sel);

			}

		} else {
			// Mirrors the business object branch above, using relationship rows and RWS wrappers.
			final RelationshipWithSelectList rwsl =
					RelationshipUtils.select(StringUtils.toStringArray(ids), StringUtils.toStringList(statements));

			for (final Iterator<?> itr = rwsl.iterator(); itr.hasNext();) {

				final RelationshipWithSelect rws = (RelationshipWithSelect)itr.next();

				final String id = rws.getSelectData("id");

				SelectedData sel = new RWS(rws, exactMatch, stripEndingValue);

				if (notNull) {
					// get old SelectedData
					final SelectedData old = map.get(id);
					if (old != null) {
						sel = new CompositeSelectedData(sel, old);
					}
				}
				map.put(id, sel);

			}

		}
		// This is the caller's own map instance when one was passed in, so the caller sees the
		// entries added in place.
		return map;

	}

	/**
	 * Base for the row wrappers. It routes the one-argument lookups through the current default
	 * mode and applies optional suffix stripping before any key is looked up.
	 */
	private static abstract class WS implements SelectedData {

		/**
		 * Not final because setDefaultUseExactMatch changes it; CompositeSelectedData's
		 * constructor uses that to align an older layer with the newer one.
		 */
		private boolean defaultUseExactMatch;
		private final boolean stripEndingValue;

		private WS(final boolean defaultUseExactMatch, final boolean stripEndingValue) {
			this.defaultUseExactMatch = defaultUseExactMatch;
			this.stripEndingValue = stripEndingValue;
		}

		protected abstract boolean hasSelectKey(String s);

		/**
		 * Stripping applies only when enabled and only when the statement text is not itself one
		 * of the row's keys, so a key that literally ends with the suffix is still found as is. A
		 * null statement passes through.
		 */
		protected Statement getStatement(final Statement statement) {
			if (stripEndingValue && statement != null && !hasSelectKey(statement.getStatement())) {
				return EvaluatorUtils.removeEndingValue(statement);
			}
			return statement;
		}

		protected String getStatement(final String statement) {
			if (stripEndingValue && statement != null && !hasSelectKey(statement)) {
				return EvaluatorUtils.removeEndingValue(statement);
			}
			return statement;
		}

		/**
		 * The one-argument overloads all use whatever default mode is set at call time, not the
		 * mode given at construction.
		 */
		@Override
		public int getDataType(final String statement) {
			return getDataType(statement, defaultUseExactMatch);
		}

		@Override
		public int getDataType(final Statement statement) {
			return getDataType(statement, defaultUseExactMatch);
		}

		@Override
		public String getSelectValue(final String statement) {
			return getSelectValue(statement, defaultUseExactMatch);
		}

		@Override
		public String getSelectValue(final Statement statement) {
			return getSelectValue(statement, defaultUseExactMatch);
		}

		@Override
		public Iterator<String> getSelectValues(final Statement statement) {
			return getSelectValues(statement, defaultUseExactMatch);
		}

		@Override
		public Iterator<String> getSelectValues(final String statement) {
			return getSelectValues(statement, defaultUseExactMatch);
		}

		@Override
		public boolean getDefaultUseExactMatch() {
			return defaultUseExactMatch;
		}

		@Override
		public void setDefaultUseExactMatch(final boolean useExactMatch) {
			this.defaultUseExactMatch = useExactMatch;
		}

		/**
		 * Always false; in this file wrappers are built only from rows the server actually
		 * returned.
		 */
		@Override
		public boolean isEmpty() {
			return false;
		}

	}

	/**
	 * Wraps one relationship row from the select.
	 */
	private static final class RWS extends WS {

		private final RelationshipWithSelect ws;

		private RWS(final RelationshipWithSelect rws, final boolean defaultUseExactMatch, final boolean stripEndingValue) {
			super(defaultUseExactMatch, stripEndingValue);
			this.ws = rws;
		}

		@Override
		protected boolean hasSelectKey(final String s) {
			return ws.getSelectKeys().contains(s);
		}

		public Iterator<String> getSelectKeys() {
			return ws.getSelectKeys().iterator();
		}

		/**
		 * In exact mode a statement that is not among the row's keys yields null before any data
		 * is read. That null is what lets CompositeSelectedData fall back to an older layer.
		 * Non-exact lookups are resolved by SelectUtils.
		 */
		public String getSelectValue(final String statement, final boolean exactMatch) {
			final String s = getStatement(statement);
			if (exactMatch) {
				final int index = ws.getSelectKeys().indexOf(s);
				if (index < 0) {
					return null;
				}
				return ws.getSelectData(s);
			}
			return SelectUtils.getSelectData(ws, s);
		}

		/**
		 * Same as the String overload, but the exact-mode key check compares the Statement's text
		 * after stripping.
		 */
		public String getSelectValue(final Statement statement, final boolean exactMatch) {
			if (exactMatch) {
				final String s = getStatement(statement).getStatement();
				final int index = ws.getSelectKeys().indexOf(s);
				if (index < 0) {
					return null;
				}
				return ws.getSelectData(s);
			}
			return SelectUtils.getSelectData(ws, getStatement(statement));
		}

		/**
		 * A null list from the row becomes an empty iterator, so callers always get an iterator
		 * back.
		 */
		public Iterator<String> getSelectValues(final Statement statement, final boolean exactMatch) {
			List<String> l;
			if (exactMatch) {
				l = ws.getSelectDataList(getStatement(statement).getStatement());
			} else {
				l = SelectUtils.getSelectDataList(ws, getStatement(statement));
			}
			if (l != null) {
				return l.iterator();
			}
			return IteratorUtils2.emptyIterator();
		}

		public Iterator<String> getSelectValues(final String statement, final boolean exactMatch) {
			List<String> l;
			if (exactMatch) {
				l = ws.getSelectDataList(getStatement(statement));
			} else {
				l = SelectUtils.getSelectDataList(ws, getStatement(statement));
			}
			if (l != null) {
				return l.iterator();
			}
			return IteratorUtils2.emptyIterator();
		}

		/**
		 * The server-side type of the selected value is converted to an int code by
		 * AttributeUtils.translateFromMatrixType; exact mode asks the row directly, otherwise
		 * SelectUtils resolves the statement.
		 */
		public int getDataType(final String statement, final boolean exactMatch) {
			if (exactMatch) {
				return AttributeUtils.translateFromMatrixType(ws.getSelectDataType(getStatement(statement)));
			} else {
				return AttributeUtils.translateFromMatrixType(SelectUtils.getSelectDataType(ws, getStatement(statement)));
			}
		}

		public int getDataType(final Statement statement, final boolean exactMatch) {
			if (exactMatch) {
				return AttributeUtils.translateFromMatrixType(ws.getSelectDataType(getStatement(statement).getStatement()));
			} else {
				return AttributeUtils.translateFromMatrixType(SelectUtils.getSelectDataType(ws, getStatement(statement)));
			}
		}

	}

	/**
	 * Wraps one business object row; its lookups mirror RWS, reading a BusinessObjectWithSelect
	 * instead.
	 */
	private static final class BOWS extends WS {

		private final BusinessObjectWithSelect ws;

		private BOWS(final BusinessObjectWithSelect bows, final boolean defaultUseExactMatch, final boolean stripEndingValue) {
			super(defaultUseExactMatch, stripEndingValue);
			this.ws = bows;
		}

		@Override
		protected boolean hasSelectKey(final String s) {
			return ws.getSelectKeys().contains(s);
		}

		public Iterator<String> getSelectKeys() {
			return ws.getSelectKeys().iterator();
		}

		/**
		 * Exact mode returns null for a statement that is not a key of the row, which allows
		 * fallback when this wrapper is the newer layer of a composite.
		 */
		public String getSelectValue(final String statement, final boolean exactMatch) {
			final String s = getStatement(statement);
			if (exactMatch) {
				final int index = ws.getSelectKeys().indexOf(s);
				if (index < 0) {
					return null;
				}
				return ws.getSelectData(s);
			}
			return SelectUtils.getSelectData(ws, s);
		}

		public String getSelectValue(final Statement statement, final boolean exactMatch) {
			if (exactMatch) {
				final String s = getStatement(statement).getStatement();
				final int index = ws.getSelectKeys().indexOf(s);
				if (index < 0) {
					return null;
				}
				return ws.getSelectData(s);
			}
			return SelectUtils.getSelectData(ws, getStatement(statement));
		}

		public Iterator<String> getSelectValues(final Statement statement, final boolean exactMatch) {
			List<String> l;
			if (exactMatch) {
				l = ws.getSelectDataList(getStatement(statement).getStatement());
			} else {
				l = SelectUtils.getSelectDataList(ws, getStatement(statement));
			}
			if (l != null) {
				return l.iterator();
			}
			return IteratorUtils2.emptyIterator();
		}

		public Iterator<String> getSelectValues(final String statement, final boolean exactMatch) {
			List<String> l;
			if (exactMatch) {
				l = ws.getSelectDataList(getStatement(statement));
			} else {
				l = SelectUtils.getSelectDataList(ws, getStatement(statement));
			}
			if (l != null) {
				return l.iterator();
			}
			return IteratorUtils2.emptyIterator();
		}

		public int getDataType(final String statement, final boolean exactMatch) {
			if (exactMatch) {
				return AttributeUtils.translateFromMatrixType(ws.getSelectDataType(getStatement(statement)));
			} else {
				return AttributeUtils.translateFromMatrixType(SelectUtils.getSelectDataType(ws, getStatement(statement)));
			}
		}

		public int getDataType(final Statement statement, final boolean exactMatch) {
			if (exactMatch) {
				return AttributeUtils.translateFromMatrixType(ws.getSelectDataType(getStatement(statement).getStatement()));
			} else {
				return AttributeUtils.translateFromMatrixType(SelectUtils.getSelectDataType(ws, getStatement(statement)));
			}
		}

	}

}
