package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

/**
 * A {@link DataProducer} producing its output by performing one or more select
 * statements on a set of objects (either the report source objects or the
 * output of an upstream DataProducer).
 */
public class SelectDP extends DataProducer implements Debugger.Debuggable {
	
	//
	// Properties
	//

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SelectDP.class);
	private CloneableList<String> statements = new CloneableArrayList<String>();

	//
	// Constructors
	//
	
	/** Creates a new select data producer. */
	public SelectDP() {
		// Select output turns off duplicate removal only if a caller disables it after
		// construction.
		setRemoveDuplicates(true);
	}

	/**
	 * Copy constructor.
	 * @param other Other select data producer.
	 */
	public SelectDP(SelectDP other) {
		super(other);
		// Shallow clone, so later addStatement calls on either copy do not change the other's
		// list.
		statements = other.statements.shallowClone();
	}
	
	//
	// Public Members
	//
	
	/** @param statement A select statement. */
	public void addStatement(String statement) {
		statements.add(statement);
	}
	
	//
	// Overriden Members
	//

	@Override public DataProducer copy() {
		return new SelectDP(this);
	}
	
	@Override public TableBean<?> createTableBean(DataProducerContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to select... [statement=" + StringUtils.concat(statements, ", ") + "]");
		}
		BusinessObjectWithSelectList bowsl = null;
		// With no statements nothing is selected and the method ends in the warn-and-null path
		// below.
		if (!CollectionUtils.isEmpty(statements)) {
			
			// Construct select expressions
			List<String> sl = new ArrayList<String>(statements.size());
			for (String string : statements) {
				// A blank statement becomes null here, not an empty string.
				sl.add(Util.parseExpression(string));
			}
			
			// Get the object identifiers to select data for
			String[] objectIds = null;
			// Upstream output takes precedence over the report source objects; the source objects
			// are used only when there is no input.
			if (hasInput()) {
				objectIds = Util.getObjectIds(getInput().createTableBean(ctx));
			}
			else if (ctx.getReport().hasSourceObject()) {
				objectIds = Util.getSourceIds(ctx.getReport());
			}
			
			// Perform the select
			if (objectIds != null) {
				// With neither input nor source objects objectIds stays null and nothing is
				// selected.
				bowsl = BusinessObjectUtils.select(objectIds, StringUtils.toStringList(sl));
			}
		}
		if (bowsl == null) {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("No data selected?");
			}
			// Callers must handle a null table from this producer.
			return null;
		}
		
		// Create table
		DefaultFlatTableBean dft = ctx.newDefaultFlatTableBean(this);
		for (int i = 0; i < bowsl.size(); i++) {
			BusinessObjectWithSelect bows = (BusinessObjectWithSelect) bowsl.get(i);
			
			// Extract all select data from the BusinessObjectWithSelect object
			for (Iterator<?> keys = bows.getSelectKeys().iterator(); keys.hasNext();) {
				String key = (String) keys.next();
				List<String> value = bows.getSelectDataList(key);
				// Keys without a data list are skipped and add no row.
				if (value != null) {
					dft.addTableData(StringUtils.toStringArray(value));
				}
			}
		}
		
		// Keep only unique rows in table
		if (isRemoveDuplicates()) {
			// Runs after all rows are added, so duplicates are found across objects and
			// statements.
			Util.ensureUniqueRowsOnly(dft);
		}
		return dft;
	}

	@Override public void debugOther(Debugger d) {
		d.add("statements", StringUtils.concat(statements, ", "));
	}
}
