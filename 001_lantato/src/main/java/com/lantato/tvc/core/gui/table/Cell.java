package com.lantato.tvc.core.gui.table;

import java.util.Iterator;

/**
 * Interface that defines a cell that contains 0,1 or more values.
 * A cell value can be both a real value and reflect one of the range values for 
 * that cell.
 *
 */
public interface Cell extends Comparable<Cell>, Iterable<CellValue> {

  /** Data type codes, the same bits as the attribute types in AttributeConstants */
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_BOOLEAN = 1;
  public static final int TYPE_DATETIME = 1 << 1;
  public static final int TYPE_INTEGER = 1 << 2;
  public static final int TYPE_REAL = 1 << 3;
  public static final int TYPE_STRING = 1 << 4;
  
  /**
   * @return the row to which this cell belongs
   */
  public Row getRow();
  
  public void setRow(Row row);
  
  /**
   * @return the column that defines this cell
   */
  public Column getColumn();
  
  public boolean isEditable();
  
  public void setEditable(boolean value);
  
  /**
   * @return the data type of this cell
   */
  public int getType();
  
  public boolean isBoolean();

  public boolean isDateTime();
  
  public boolean isInteger();

  public boolean isReal();

  public boolean isString();
  
  public boolean isUnknown();
  
  public CellValue getFirstValue();
  
  public Iterator<CellValue> getValues();
  
  public CellValue getValueAt(int idx);

  public int getValueCount();

  public int indexOf(CellValue v);
  
  public CellValue addValue(String displayValue);

  public CellValue addValue(String value, String displayValue, String relId, String objId);

  public void removeValueAt(int idx);
  
  public void clearValues();
  
  public boolean hasValues();
  
  /**
   * Range values are the allowed choices for the cell, separate from the values it actually holds.
   */
  public Iterator<RangeValue> getRangeValues();
  
  public int getRangeValueCount();

  public RangeValue getRangeValueAt(int idx);
  
}
