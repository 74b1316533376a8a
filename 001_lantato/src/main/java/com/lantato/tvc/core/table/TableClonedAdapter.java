/*
 * No-op TableClonedListener whose wasCloned ignores every event.
 */
package com.lantato.tvc.core.table;

public class TableClonedAdapter implements TableClonedListener {

   public void wasCloned(TableClonedEvent e) {
   }

}
