/*
 * Hides the input table's rows that fail a filter expression, then may remove duplicates. doFilter
 * puts a one-column table on the bean's view whose cells may show only where the expression holds,
 * validates the bean so every cell is evaluated, and marks rows with an empty cell as invisible.
 * Rows are hidden, not removed, so later steps that read visible data see only the rows that
 * passed.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.gui.table.impl.ConfigurableColumn;
import com.lantato.tvc.core.gui.table.impl.ConfigurableTable;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.util.Iterator;

public class FilteringDP extends DataProducer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(FilteringDP.class);

	private String expression;
	/**
	 * When true, the filter column evaluates against the business object; when false it does not,
	 * as set through setUsesBusinessObject.
	 */
	private boolean objectFilter = true;

	public FilteringDP() {
		
	}
	
	protected FilteringDP(FilteringDP other) {
		super(other);
		this.expression = other.expression;
		this.objectFilter = other.objectFilter;
	}
	
	@Override
	public boolean isInputRequired() {
		return true;
	}
	
	@Override
	protected DataProducer copy() {
		return new FilteringDP(this);
	}
	
	@Override
	protected void debugOther(Debugger d) {

		d.add("filterExpression", getExpression());
		d.add("objectFilter", isObjectFilter());
	}
	
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	public boolean isObjectFilter() {
		return objectFilter;
	}

	public void setObjectFilter(boolean objectFilter) {
		this.objectFilter = objectFilter;
	}
	
	@Override
	public TableBean<?> createTableBean(DataProducerContext dpCtx) throws TVCException {

		if (logger.isDebugEnabled()) {
			logger.debug("About to filter data [expression="+getExpression()+"]");
		}
		
		TableBean<?> t = null;

		// Without an input the result is null; with a null input result a warning is logged and
		// null is returned.
		if (hasInput()) {
			t = getInput().createTableBean(dpCtx);
			if (t != null) {
				
				String expr = getExpression();
				// A blank or empty expression skips filtering, yet removeDuplicates still applies.
				if (!StringUtils.isOnlyWhitespaceOrEmpty(expr)) {
					t = doFilter(t, expr, isObjectFilter());
				}
			
				if (isRemoveDuplicates()) {
					Util.ensureUniqueRowsOnly(t);
				}
			}
			else {
				logger.warn("No input?!?");
			}
		}
		return t;
	}
	
	/**
	 * Replaces the view's active table, so whatever table was active on this bean before is
	 * replaced by the one filter column. The cast relies on the bean having a ConfigurableView,
	 * which DataProducerContext.prepare sets.
	 */
	protected TableBean<?> doFilter(TableBean<?> t, String expression, boolean objectFilter) throws TVCException {
		
		final ConfigurableView view = (ConfigurableView)t.getView();
		final ConfigurableTable ct = new ConfigurableTable();
		final ColumnSettingsImpl cs = new ColumnSettingsImpl();
		
		cs.setCellShowableExpression(expression);

		final ConfigurableColumn cc = ct.addColumn(cs, t.getEnv());
		// The column's value is the constant expression exists, so a cell gets a value wherever
		// the showable expression lets it be shown; the filter lives in the showable expression.
		cc.setExpression("exists");
		cc.setUsesBusinessObject(objectFilter);
		
		view.setActiveTable(ct);

		// Validation evaluates the new column; the loop below reads cell 0, the only column added,
		// and would find no values without it.
		t.validate(t.getEnv());
		
		
		int filtered = 0;
		int tot = 0;
		Iterator<? extends TableData> itr = t.getVisibleTableData();
		while (itr.hasNext()) {
			
			TableData data = itr.next();
			Cell cell = data.getCell(0);
			// For example, 10 visible rows of which 4 have an empty cell leave 6 visible and log
			// 4/10 rows filtered out.
			if (!cell.hasValues()) {
				// no value means the row did not pass the filter
				data.setVisible(false);
				filtered++;
			}
			tot++;
		}

		if (logger.isDebugEnabled()) {
			logger.debug(""+filtered+"/"+tot+" rows filtered out");
		}
		
		return t;
	}
}
