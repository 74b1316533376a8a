package com.lantato.tvc.core.gui.table.def;

import java.util.EventObject;

/**
 * This is an event implementation to provide notifications of a reloaded table
 * definition.
 */
public class DefinitionReloadEvent extends EventObject
{
	/**
	 * Fixed so serialized events keep matching while the class's fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new instance with the specified system table definition. This
	 * object is used as the event source.
	 * 
	 * @param def The table definition providing the context for the event.
	 */
	public DefinitionReloadEvent(TableDef def)
	{
		// The definition becomes the event source, which is why both getters can cast getSource
		// back to TableDef.
		super(def);
	}

	/**
	 * Gets the source system table definition (i.e. the definition that was
	 * reloaded). The source is specified in the constructor.
	 * 
	 * @return the system table definition
	 */
	@Deprecated
	public TableDef getSystemTableDef()
	{
		return (TableDef)getSource();
	}

	/**
	 * Gets the source table definition (i.e. the definition that was reloaded).
	 * The source is specified in the constructor.
	 * 
	 * @return The source table definition.
	 */
	public TableDef getTableDef()
	{
		return (TableDef)getSource();
	}
}
