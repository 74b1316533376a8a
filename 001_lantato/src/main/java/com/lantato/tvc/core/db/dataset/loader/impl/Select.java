/*
 * Runs the configured select statements on the ids of its one input, taking either object ids or
 * relationship ids. Each value returned becomes a row of a flat table, as a relationship id or an
 * object id depending on selectReturnsConnectionIds. Statements are added one at a time; each is
 * passed through parseExpression and dropped if that gives null. The result is null when no
 * statements are configured or the input gives no ids.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Selects ids from the objects or connections of the input.
 * </p>
 */
public class Select extends DataLoaderImpl {

	private static final Logger logger = Logger.getLogger(Select.class);

	/**
	 * Kept in the order added and passed to the select helper as an array in that order.
	 */
	private final List<String> statements = new LinkedList<String>();

	/**
	 * Chooses which ids are read from the input. Its negation is the last argument of the select
	 * call, so that argument is true when selecting on objects.
	 */
	private boolean selectFromConnections;
	private boolean selectReturnsConnectionIds;
	/**
	 * Defaults to true and is set on the select result before any values are read.
	 */
	private boolean useExactMatch = true;

	/**
	 * @return the selectFromConnections
	 */
	public boolean isSelectFromConnections() {
		return selectFromConnections;
	}

	/**
	 * @param value
	 *            the selectFromConnections to set
	 */
	public void setSelectFromConnections(boolean value) {
		this.selectFromConnections = value;
	}

	/**
	 * @return the selectReturnsConnectionIds
	 */
	public boolean isSelectReturnsConnectionIds() {
		return selectReturnsConnectionIds;
	}

	public void setSelectReturnsConnectionIds(boolean value) {
		this.selectReturnsConnectionIds = value;
	}

	public void addStatement(String statement) {
		// Null results are skipped, so the list never holds null.
		statement = parseExpression(statement);
		if (statement != null) {
			this.statements.add(statement);
		}
	}

	/**
	 * <p>
	 * Use exact match is default.
	 * </p>
	 * 
	 * 
	 * @return <code>useExactMatch</code>
	 */
	public boolean isUseExactMatch() {
		return useExactMatch;
	}

	/**
	 * @param useExactMatch
	 *            the useExactMatch to set
	 */
	public void setUseExactMatch(boolean useExactMatch) {
		this.useExactMatch = useExactMatch;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		DataSelectList dsl = null;
		if (!CollectionUtils.isEmpty(this.statements)) {
			// The input is loaded exactly once, in whichever branch is taken.
			String[] ids = isSelectFromConnections() ? getRelationshipIds(getInput(ctx)) : getObjectIds(getInput(ctx));
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("About to select... [statement=%s, objectCount=%d]", StringUtils.concat(this.statements,
					                ", "), ids != null ? ids.length : -1));
			}
			if (ids != null) {
				dsl = JDLFactory.getInstance().selectHelper().select(ids, StringUtils.toStringArray(this.statements),
					                !isSelectFromConnections());
			}
		}
		// Reached when there are no statements or no ids; the caller gets null rather than an
		// empty table.
		if (dsl == null) {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("No data selected?");
			}
			return null;
		}

		FlatTableBean dft = ctx.newFlatTableBean();
		// Must be set before getSelectedData is read so that the matching mode applies to the
		// values below.
		dsl.setUseExactMatch(isUseExactMatch());
		Iterator<DataSelect> itr = dsl.getSelectedData();
		while (itr.hasNext()) {
			DataSelect ds = itr.next();
			Iterator<String> keys = ds.getSelectKeys();
			while (keys.hasNext()) {
				String key = keys.next();
				Iterator<String> values = ds.getSelectValues(key);
				while (values.hasNext()) {
					String id = values.next();
					// For example, with connection ids on, a value v becomes a row with
					// relationship id v and a null object id.
					if (isSelectReturnsConnectionIds()) {
						dft.addTableData(id, null);
					} else {
						dft.addTableData(null, id);
					}
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info(String.format("Got %d %s from select...", dft.getTableDataCount(), (isSelectReturnsConnectionIds() ? "connections"
			                : "objects")));
		}
		return dft;
	}
}
