/*
 * Orders rows by the sort columns of a SortableTableBean. For each index in getSortOrder, the
 * cells at that position are compared and the first non-zero result decides, negated when the mode
 * is 2. Mode 0 skips the column, and rows lacking a Row object compare as equal.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Row;

import java.util.Comparator;

public class TableDataComparator<T extends TableData> implements Comparator<T> {
      
   private SortableTableBean<T> sortableTable;
   private Comparator<Cell> cellComparator;
   
   public TableDataComparator(SortableTableBean<T> sortableTable) {
      this(sortableTable, null);
   }
   
   public TableDataComparator(SortableTableBean<T> sortableTable, Comparator<Cell> cellComparator) {
      if (sortableTable == null) {
         throw new NullPointerException();
      }
      this.sortableTable = sortableTable;
      this.cellComparator = cellComparator;
   }

   /**
    * Example: sort order [2, 0] with modes 2 and 1. If the cells at index 2 differ, the inverted
    * result is returned; otherwise index 0 decides in ascending order.
    */
   public int compare(T o1, T o2) {
      Row r1 = o1.getRow();
      Row r2 = o2.getRow();
      if (r1 != null && r2 != null) {
         int[] indices = sortableTable.getSortOrder();
         for (int index : indices) {
            int sortMode = sortableTable.getSortMode(index);
            if (sortMode != 0) {
               Cell c1 = getCell(r1, index);
               Cell c2 = getCell(r2, index);
               int result = compareCells(c1, c2);
               
               if (result != 0) {
                  if (sortMode == 2) {
                     // Invert the result if we're sorting in descending order.
                     result = -result;
                  }
                  return result;
               }
            }
         }
      }
      return 0;
   }
   
   /**
    * An index outside the row's cells yields null, which is then treated as a missing cell.
    */
   private Cell getCell(Row row, int index) {
      if (index >= 0 && index < row.getCellCount()) {
         return row.getCellAt(index);
      }
      else {
         return null;
      }
   }
   
   /**
    * Missing cells sort before present ones; a supplied cellComparator takes the place of Cell's
    * natural order.
    */
   private int compareCells(Cell c1, Cell c2) {
      if (c1 == null) {
         if (c2 == null) {
            return 0;
         }
         else {
            return -1;
         }
      }
      else if (c2 == null) {
         return 1;
      }
      else if (cellComparator != null) {
         return cellComparator.compare(c1, c2);
      }
      else {
         return c1.compareTo(c2);
      }
   }
   
   /**
    * Equality is by identity only, so two comparators over the same table are never equal.
    */
   public boolean equals(Object o) {
      return (o == this);
   }

   
}
