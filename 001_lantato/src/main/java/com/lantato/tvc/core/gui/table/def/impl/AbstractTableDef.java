/*
 * Base for table definitions holding a lazily created list of column definitions, a display name,
 * an enabled flag, an evaluator and reload listeners. Subclasses supply createColumns and
 * isObsolete. ensureLoaded builds the columns once. Reload rebuilds them when they were never
 * built or, in development mode, when the definition is obsolete, and then notifies listeners.
 * createTableColumns turns each column definition into a column for one table.
 */
package com.lantato.tvc.core.gui.table.def.impl;

import com.lantato.tvc.commons.collections.IteratorUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.db.aef.settings.SettingsUtils;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.ColumnDef;
import com.lantato.tvc.core.gui.table.def.DefinitionReloadEvent;
import com.lantato.tvc.core.gui.table.def.DefinitionReloadListener;
import com.lantato.tvc.core.gui.table.def.TableDef;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractTableDef implements TableDef
{
	private static final Logger logger = Logger.getLogger(AbstractTableDef.class);

	private final List<DefinitionReloadListener> listeners = new LinkedList<DefinitionReloadListener>();
	private List<ColumnDef> columns;
	private MultilingualText displayName;
	private boolean enabled;
	private Evaluator evaluator;

	public Evaluator getEvaluator()
	{
		return evaluator;
	}

	public void setEvaluator(Evaluator evaluator)
	{
		this.evaluator = evaluator;
	}

	public void setDisplayName(MultilingualText displayName)
	{
		this.displayName = displayName;
	}

	public MultilingualText getDisplayName()
	{
		return displayName;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Returns an empty iterator rather than loading when columns have not been created yet.
	 */
	public synchronized Iterator<ColumnDef> getColumnDef()
	{
		if (columns == null) { return IteratorUtils.emptyIterator(); }
		return columns.iterator();
	}

	public abstract boolean isObsolete() throws TVCException;

	public synchronized void ensureLoaded() throws TVCException
	{
		if (columns == null)
		{
			columns = createColumns();
		}
	}

	public final void reload() throws TVCException
	{
		// isObsolete is consulted only when columns already exist and development mode is on.
		// Listeners are notified only when a rebuild actually happens.
		if ((columns == null) || (TVCSystem.getInstance().isDevelopmentMode() && isObsolete()))
		{
			if (logger.isDebugEnabled()) logger.debug("About to reload table definition");
			columns = createColumns();
			fireDefinitionReloadEvent();
		}
	}

	protected abstract List<ColumnDef> createColumns() throws TVCException;

	/**
	 * Hidden columns are rejected first. Settings that also implement SettingsSupport must pass
	 * the required-components check.
	 */
	protected boolean isColumnUsable(ColumnDef c)
	{
		// Hidden columns are never used
		if (c.getColumnSettings().isHidden()) { return false; }

		ColumnSettings s = c.getColumnSettings();
		if (s instanceof SettingsSupport)
		{
			return SettingsUtils.hasRequiredComponents((SettingsSupport)s);
		}

		return true;
	}

	public List<Column> createTableColumns(Table table, Environment context)
			throws TVCException
	{
		// Columns keep definition order. Definitions that return null, such as those the user
		// cannot access, are left out.
		List<Column> columns = new CloneableArrayList<Column>();

		Iterator<ColumnDef> itr = getColumnDef();
		while (itr.hasNext())
		{
			ColumnDef columnDef = itr.next();
			Column column = columnDef.createTableColumn(table, context);
			if (column != null) columns.add(column);
		}

		// A null evaluator leaves whatever evaluator the table already has.
		if (evaluator != null) table.setEvaluator(evaluator);

		return columns;
	}

	public void addDefinitionReloadListener(DefinitionReloadListener listener)
	{
		synchronized (listeners)
		{
			// Nulls are ignored, and a listener already present by equals is not added twice.
			if (listener != null)
				if (listeners.indexOf(listener) == -1) listeners.add(listener);
		}
	}

	public void removeDefinitionReloadListener(DefinitionReloadListener listener)
	{
		synchronized (listeners)
		{
			if (listener != null)
			{
				int i;
				// Removes every matching entry, not just the first.
				while ((i = listeners.indexOf(listener)) != -1)
					listeners.remove(i);
			}
		}
	}

	protected void fireDefinitionReloadEvent()
	{
		// One event is shared by all listeners. They are called in registration order while the
		// listener lock is held, so add and remove calls from other threads wait until
		// notification ends.
		DefinitionReloadEvent e = new DefinitionReloadEvent(this);

		synchronized (listeners)
		{
			Iterator<DefinitionReloadListener> i = listeners.iterator();

			while (i.hasNext())
				i.next().definitionReloaded(e);
		}
	}
}
