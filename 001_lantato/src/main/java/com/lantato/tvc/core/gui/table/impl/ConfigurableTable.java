/*
 * A named table that holds an ordered column list and an optional evaluator. Columns are added
 * through addColumn or copied from another table's columns with addFromTemplate, which also runs
 * each new column's init. The first evaluate call snapshots the column list into origColumns, and
 * afterwards getColumns refills an emptied list from that snapshot. Access to the column list and
 * the evaluator is synchronized on the table.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;
import com.lantato.tvc.core.db.table.evaluator.EvaluatorFactory;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.util.CloneableArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfigurableTable implements Table
{
	private List<Column> columns;
	/**
	 * Snapshot taken by the first evaluate; only evaluate assigns it, so later column changes do
	 * not update it.
	 */
	private List<Column> origColumns;
	private Evaluator evaluator;
	private String displayName;
	private String name;

	public ConfigurableTable()
	{
	}

	protected ConfigurableTable(final ConfigurableTable original)
	{
		// The copy shares the original's Column objects and evaluator instead of duplicating them,
		// and the snapshot is not carried over.
		if (original != null)
		{
			this.name = original.name;
			this.displayName = original.displayName;
			this.evaluator = original.evaluator;
			for (final Column c : original.getColumns())
			{
				if (columns == null)
					columns = new CloneableArrayList<Column>();
				columns.add(c);
			}
		}
	}

	public ConfigurableTable(String name, String displayName)
	{
		this.name = name;
		this.displayName = displayName;
	}

	public synchronized void clear()
	{
		// getColumns may first refill an empty list from the snapshot, so after evaluate a cleared
		// table shows the snapshot again on the next getColumns call.
		List<Column> l = getColumns();
		if (l != null)
			l.clear();
	}

	public void clearColumns()
	{
		clear();
	}

	@Override
	public Iterator<Column> iterator()
	{
		return getColumns().iterator();
	}

	public synchronized ConfigurableColumn addColumn(Environment env) throws TVCException
	{
		// Defaults to null settings and a business object column.
		return addColumn(null, true, env);
	}

	public synchronized ConfigurableColumn addColumn(ColumnSettings settings, boolean usesBusinessObject, Environment env) throws TVCException
	{
		ConfigurableColumn col = addColumn(settings, env);
		col.setUsesBusinessObject(usesBusinessObject);
		return col;
	}

	public synchronized ConfigurableColumn addColumn(ColumnSettings settings, Environment env) throws TVCException
	{
		// init is not called here; addFromTemplate calls it after copying the template's fields.
		ConfigurableColumn col = ConfigurableColumn.create(this, settings, env);
		if (columns == null)
			columns = new CloneableArrayList<Column>();
		columns.add(col);
		return col;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public synchronized Table copy()
	{
		return new ConfigurableTable(this);
	}

	/**
	 * This will create a ConfigurableTable based upon an existing Table (template).
	 * 
	 * @param template The table from which to create a new table.
	 * 
	 * @return The newly created {@link ConfigurableTable}
	 * @throws TVCException if creating the instance fails
	 */
	public static final ConfigurableTable createFromTemplate(Table template, Environment env) throws TVCException
	{
		ConfigurableTable cst = new ConfigurableTable();
		// Columns are added in the template's order, and an exception from any column stops the
		// build.
		Iterator<Column> itr = template.getColumns().iterator();
		while (itr.hasNext())
		{
			Column columnTemplate = itr.next();
			// create a new column
			cst.addFromTemplate(columnTemplate, env);
		}
		
		return cst;
	}
	
	public synchronized ConfigurableColumn addFromTemplate(Column columnTemplate, Environment env) throws TVCException
	{
		// create a new column
		ConfigurableColumn newColumn = addColumn(columnTemplate.getSettings(), env);
	
		// apply options
		newColumn.setName(columnTemplate.getName());
		
		newColumn.setExpression(columnTemplate.getExpression());
		newColumn.setGroupHeader(columnTemplate.getGroupHeader());
		newColumn.setGroupHeaderBGColor(columnTemplate.getGroupHeaderBGColor());
		
		newColumn.setLabel(columnTemplate.getLabel());
		newColumn.setAlt(columnTemplate.getAlt());
		newColumn.setHref(columnTemplate.getHref());
		newColumn.setMultiline(columnTemplate.isMultiline());
		newColumn.setSortType(columnTemplate.getSortType());
		newColumn.setUpdateURL(columnTemplate.getUpdateURL());
		newColumn.setRangeHref(columnTemplate.getRangeHref());
		newColumn.setUsesBusinessObject(columnTemplate.usesBusinessObject());
		
		newColumn.setVisible(columnTemplate.isVisible());
		newColumn.setFixed(columnTemplate.isFixed());
		
		newColumn.setDescription(columnTemplate.getDescription());
		
		// The template's effective edit access becomes an explicit override on the new column, so
		// it no longer follows the inherited rule.
		newColumn.setEditAccess(columnTemplate.hasEditAccess());
		
		// The user object is copied only from ConfigurableColumn templates, and the same reference
		// is shared.
		if (columnTemplate instanceof ConfigurableColumn) {
			final ConfigurableColumn cc = (ConfigurableColumn)columnTemplate;
			newColumn.setUserObject(cc.getUserObject());
		}		
		newColumn.init();
		
		return newColumn;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public boolean isEnabled()
	{
		return true;
	}

	public synchronized List<Column> getColumns()
	{
		// An empty list is refilled from the snapshot if there is one. Without a snapshot it
		// becomes a new empty list that addColumn can add to.
		if (columns == null || columns.isEmpty())
		{
			if (origColumns == null)
				columns = new CloneableArrayList<Column>();
			else
				columns = new ArrayList<Column>(origColumns);
		}
		return columns;
	}

	public synchronized void setEvaluator(Evaluator evaluator)
	{
		this.evaluator = evaluator;
	}

	public synchronized Evaluator getEvaluator()
	{
		// With no evaluator set, the default from EvaluatorFactory is used.
		if (evaluator != null)
			return evaluator;
		else
			return EvaluatorFactory.getDefaultEvaluator();
	}

	public synchronized boolean evaluate(TableClient client, Environment env) throws TVCException
	{
		// Only the first call records the snapshot; with no columns yet it is an immutable empty
		// list, which getColumns copies into a new list anyway.
		if (origColumns == null)
		{
			if (columns == null)
				origColumns = Collections.emptyList();
			else
				origColumns = new ArrayList<Column>(columns);
		}
		return getEvaluator().evaluate(this, client, env);
	}

}
