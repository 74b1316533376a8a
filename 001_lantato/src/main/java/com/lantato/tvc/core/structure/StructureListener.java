/*
 * Receives StructureEvents when a node is expanded or collapsed. Listeners are registered through
 * StructureBean.addStructureListener.
 */
package com.lantato.tvc.core.structure;

import java.util.EventListener;

public interface StructureListener extends EventListener {

	public void nodeExpanded(StructureEvent event);

	public void nodeCollapsed(StructureEvent event);
}
