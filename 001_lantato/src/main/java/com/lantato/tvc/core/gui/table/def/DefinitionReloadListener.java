package com.lantato.tvc.core.gui.table.def;

import java.util.EventListener;

/**
 * The interface that must be implemented by classes desiring event
 * notifications of a reloaded table definition.
 * 
 * @see DefinitionReloadEvent
 */
public interface DefinitionReloadListener extends EventListener
{
	/**
	 * Called whenever the associated table definition is reloaded from the
	 * system.
	 * 
	 * @param e The event describing the context.
	 */
	public void definitionReloaded(DefinitionReloadEvent e);
}
