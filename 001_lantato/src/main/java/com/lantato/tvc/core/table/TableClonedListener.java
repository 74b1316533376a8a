/*
 * Listener interface whose wasCloned receives a TableClonedEvent naming a table and its clone.
 */
package com.lantato.tvc.core.table;

import java.util.EventListener;

public interface TableClonedListener extends EventListener {
   void wasCloned(TableClonedEvent e);
}
