/*
 * Queries the database for number generator objects and turns each result row into a generator
 * through a subclass factory. Subclasses supply the type and vault patterns, an optional where
 * clause and extra select statements. find appends id, name and revision selects after those,
 * collects each extra statement's values per row and passes every non-null generator to the
 * callback. Static helpers let subclasses build attribute selects and read the collected values.
 */
package com.lantato.tvc.core.db.numgen;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

/**
 * The <code>NumberGeneratorFinder</code> finds 
 * {@link NumberGenerator number generators}. 
 */
public abstract class NumberGeneratorFinder<T extends NumberGenerator> {
	
	private static final Logger logger = 
		Logger.getLogger(NumberGeneratorFinder.class);
	
	/**
	 * Callback used when finding number generators.
	 *
	 */
	public interface FinderCallback<T extends NumberGenerator> {
		
		/**
		 * Adds the specified number generator.
		 * 
		 * @param ng The number generator to add.
		 */
		void add(T ng);
	}
	
	/**
	 * Finds all available number generators and delegates to the specified callback.
	 * 
	 * @param callback The callback.
	 * @throws TVCException 
	 */
	public void find(FinderCallback<T> callback) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to find number generators...");
		}
		
		Statement[] stmts = getStatements();
		// Subclass statements come first, then REVISION, NAME and ID fill the last three slots,
		// which the reads below rely on.
		Statement[] selected = new Statement[stmts.length + 3];
		selected[selected.length - 1] = Statement.ID;
		selected[selected.length - 2] = Statement.NAME;
		selected[selected.length - 3] = Statement.REVISION;
		System.arraycopy(stmts, 0, selected, 0, stmts.length);
		
		Query query = Query.newInstance();
		query.setTypePattern(getTypePattern());
		query.setVaultPattern(getVaultPattern());
		query.setWhere(getWhereClause());
		
		BusinessObjectWithSelectList bowsl = query.select(selected);
		for (int i = 0; i < bowsl.size(); i++) {
			BusinessObjectWithSelect data = (BusinessObjectWithSelect)bowsl.get(i);
			
			if (Tracer.isTraceEnabled()) {
				logger.debug(BusinessObjectUtils.debug(data));
			}
			
			// The object's name is taken as the type the generator is valid for.
			String validFor = data.getSelectData(
				selected[selected.length - 2].getStatement());
			
			Map<Statement, String[]> values = new HashMap<Statement, String[]>();
			for (Statement stmt : stmts) {
				// Every value of a statement is kept; a missing list becomes an empty array.
				StringList sl = data.getSelectDataList(stmt.getStatement());
				values.put(stmt, (sl == null ? StringUtils.EMPTY_STRING_ARRAY : 
											StringUtils.toArray(sl)));
			}
			
			T numberGenerator = createNumberGenerator(validFor, 
					data.getSelectData(selected[selected.length - 1].getStatement()), 
						data.getSelectData(selected[selected.length - 3].getStatement()), 
							values);
			
			// A null from the factory means the row is skipped.
			if (numberGenerator != null) {
				callback.add(numberGenerator);
			}
		}
	}
	
	protected abstract T createNumberGenerator(String validFor, String id, String revision, 
		Map<Statement, String[]> values) throws TVCException;
	
	/**
	 * Returns null by default; subclasses override it to narrow the query.
	 */
	protected String getWhereClause() {
		return null;
	}
	
	protected abstract String getTypePattern();
	
	protected abstract String getVaultPattern();
	
	protected abstract Statement[] getStatements();
	
	protected static Statement attribute(SymbolicName s) {
		return new StatementBuilder().attribute(s.get()).toStatement();
	}
	
	protected static int toInt(String value, int defaultValue) {
		// Falls back to the default whenever StringUtils.isInteger rejects the value.
		if (StringUtils.isInteger(value)) {
			return Integer.parseInt(value);
		}
		return defaultValue;
	}
	
	protected static String get(Map<Statement, String[]> values, Statement statement) {
		String[] value = values.get(statement);
		// Only the first value is returned; an absent or empty entry logs a warning and yields
		// null.
		if (value != null && value.length != 0) {
			return value[0];
		}
		
		logger.warn(String.format("No value mapped to %s", statement));
		return null;
	}

	protected abstract T[] toArray(List<T> generators);
}
