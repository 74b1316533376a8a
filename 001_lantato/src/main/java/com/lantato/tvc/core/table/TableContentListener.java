/*
 * Callbacks for rows being added, removed or cleared, each receiving a TableContentEvent.
 */
package com.lantato.tvc.core.table;

public interface TableContentListener {
   public void added(TableContentEvent e);
   public void removed(TableContentEvent e);
   public void cleared(TableContentEvent e);
}
