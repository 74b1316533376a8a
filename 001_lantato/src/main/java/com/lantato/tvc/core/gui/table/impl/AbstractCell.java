/*
 * Implements the shared behaviour of a table cell: an ordered list of values, an editable flag and
 * a numeric type code, plus an inner base class for the values themselves. Each value formats its
 * display text lazily through a subclass-supplied ValueFormat, parses itself as number, date or
 * boolean, and routes edits through the cell's Updater only when the cell is editable. How values
 * are ordered is chosen by the owning column's sort type, and cells compare their values pairwise,
 * which also defines cell equality. Range values are not stored in the cell but read from the
 * column on each call.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.core.util.sort.StringComparator;
import com.lantato.tvc.core.util.sort.TextAndNumberComparator;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * AbstractCell.
 *
 */
public abstract class AbstractCell implements Cell {

  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(AbstractCell.class);
  
  /**
   * Holds all values
   */
  private final List<CellValue> values;

  /**
   * Starts false in the constructor; AbstractCellValue.update reads it under the cell's monitor
   * before allowing a change.
   */
  private boolean editable;

  /**
   * Cell type.
   */
  private final int type;

  /**
   * The column this cell holds values for
   */
  private final Column column;

  /**
   * Set after construction through setRow, so it is null until a row is attached to the cell.
   */
  private Row row;
  
  /**
   * May be null; update then returns false for every value of this cell.
   */
  private final Updater updater;
  
  /**
   * Construct cell
   * 
   * @param column Owner column
   * @param type   Type of cell
   * @param updater Updater used when editing values
   */
  public AbstractCell(final Column column, final int type, final Updater updater) {
    if (column == null) {
      throw new NullPointerException("column can't be null");
    }
    // The list keeps insertion order, which is the order getValueAt, compareTo and the iterators
    // expose; indexed access on a LinkedList walks the list.
    values = new LinkedList<>();
    editable = false;
    this.column = column;
    this.type = type;
    this.updater=updater;
   }

  @Override
  public void setRow(Row row) {
    this.row = row;
  }
  
  @Override
  public Row getRow() {
    return row;
  }
  
  @Override
  public Column getColumn() {
    return column;
  }

  @Override
  public boolean isEditable() {
    return editable;
  }

  @Override
  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public boolean isBoolean() {
    // The type codes tested here are 0, 1, 2, 4, 8 and 16, each compared with equality, so a code
    // such as 3 matches none of these checks.
    return type == 1;
  }

  @Override
  public boolean isDateTime() {
    return type == 2;
  }

  @Override
  public boolean isInteger() {
    return type == 4;
  }

  @Override
  public boolean isReal() {
    return type == 8;
  }

  @Override
  public boolean isString() {
    return type == 16;
  }

  @Override
  public boolean isUnknown() {
    return type == 0;
  }

  @Override
  public CellValue getFirstValue() {
    // Returns null rather than throwing on an empty cell, unlike getValueAt(0).
    if (!this.values.isEmpty()) {
      return this.values.get(0);
    }
    return null;
  }

  @Override
  public Iterator<CellValue> getValues() {
    return this.values.iterator();
  }

  @Override
  public Iterator<CellValue> iterator() {
    return this.values.iterator();
  }

  @Override
  public CellValue getValueAt(int i) {
    // Both bounds are checked here so the message names the failing bound, e.g. index 3 on a
    // two-value cell reports '3 >= 2'.
    if (i < 0) {
      throw new IndexOutOfBoundsException(i + " < 0");
    }
    if (i >= this.values.size()) {
      throw new IndexOutOfBoundsException(i + " >= " + this.values.size());
    }
    return this.values.get(i);
  }

  @Override
  public int getValueCount() {
    return this.values.size();
  }

  @Override
  public int indexOf(CellValue value) {
    return this.values.indexOf(value);
  }

  @Override
  public CellValue addValue(String value) {
    // Forwards to the four-argument addValue with no relationship, object id or object type.
    return addValue(value, null, null, null);
  }
  
  /**
   * Appends to the end and returns the same object typed as the subclass passed in, so callers
   * keep the concrete value type; null is rejected.
   */
  protected <T extends CellValue >T add(T value) {
    if(value==null) {
      throw new NullPointerException();
    }
    values.add(value);
    return value;
  }
  
  /**
   * @see Cell#removeValueAt(int)
   */
  @Override
  public void removeValueAt(int i) {
    // Same bounds checks as getValueAt; removing shifts later values down by one index.
    if (i < 0) {
      throw new IndexOutOfBoundsException(i + " < 0");
    }
    if (i >= this.values.size()) {
      throw new IndexOutOfBoundsException(i + " >= " + this.values.size());
    }
    this.values.remove(i);
  }

  @Override
  public void clearValues() {
    this.values.clear();
  }

  @Override
  public boolean hasValues() {
    return !this.values.isEmpty();
  }

  /**
   * @see Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Equality follows compareTo under the column's sort type, and cells that compare equal
    // always hold the same number of values, so only the value count is hashed.
    return this.values.size();
  }
  
  /**
   * @see Object#equals(Object)
   */
  @Override
  public boolean equals(final Object o) {
    // Equality follows compareTo, so two cells are equal when their values compare equal pairwise
    // under the column's sort type and the counts match; null or a non-Cell argument is not equal.
    if (!(o instanceof Cell)) {
      return false;
    }
    return compareTo((Cell)o)==0;
  }

  protected String paramString() {
    // Lists the type name, editable flag and each value's toString separated by commas, for use by
    // toString.
    final StringBuffer sb = new StringBuffer();
    sb.append("type=").append(AttributeUtils.toString(this.type));
    sb.append(", editable=").append(this.editable);
    sb.append(", values={");
    final Iterator<CellValue> itr = this.values.iterator();
    while (itr.hasNext()) {
      final CellValue v = itr.next();
      sb.append(v.toString());
      if (itr.hasNext()) {
        sb.append(",");
      }
    }
    sb.append("}");
    return sb.toString();
  }
  
  @Override
  public String toString() {
    return new StringBuffer()
      .append(getClass().getName())
      .append(" [").append(paramString())
      .append("]")
      .toString();
  }
 
  @Override
  public int compareTo(final Cell o) {
    if(o==null) {
      throw new NullPointerException();
    }
    if(o==this) {
      return 0;
    }
    // Values are compared position by position under the column's sort type and the first
    // difference wins; if one list is a prefix of the other the shorter sorts first. Example:
    // values ["a","b"] against ["a","b","c"] tie on both pairs and return 2 - 3 = -1.
    final int len = Math.min(getValueCount(), o.getValueCount());
    for(int i=0;i<len;i++) {
      final int result = getValueAt(i).compareTo(o.getValueAt(i));
      if(result != 0) {
        return result;
      }
    }
    return getValueCount()-o.getValueCount();
  }
  
  /**
   * Base for the values held by a cell; being an inner class, each value reaches its owning cell
   * through AbstractCell.this, which getCell, update and the comparisons rely on.
   */
  protected abstract class AbstractCellValue implements CellValue {
    
    private final String value;

    /**
     * Cached formatted text, null until getDisplayValue first runs; holds UNDEFINED when the
     * format produced nothing.
     */
    private String displayValue;

    private final String relationshipId;

    private final String objectId;

    private final String objectType;

    /**
     * Construct cell value
     * 
     * @param value        Value
     * @param relationshipId Relationship
     * @param objectId       Object Id
     * @param objectType     Object type
     */
    protected AbstractCellValue(final String value, final String relationshipId,
        final String objectId, final String objectType) {
      
      this.value           = value;
      this.relationshipId  = relationshipId;
      this.objectId        = objectId;
      this.objectType      = objectType;
      this.displayValue    = null;
    }

    @Override
    public Cell getCell() {
      return AbstractCell.this;
    }

    @Override
    public int getIndex() {
      // Found by searching the cell's list, so the cost grows with the number of values, and the
      // result is -1 when the list holds no equal element.
      return getCell().indexOf(this);
    }

    @Override
    public String getValue() {
      return this.value;
    }

    @Override
    public String getSearchString() {
      return getDisplayValue();
    }
    
    
    @Override
    public String getDisplayValue() {
      // Double-checked locking on this value: the format runs once while the cache is unset, and
      // later calls return without taking the lock.
      if(displayValue==null) {
        synchronized(this) {
          if(displayValue==null) {
            displayValue = getFormat().formatDisplayValue(getValue());
            if(displayValue==null) {
              // Marker meaning "no formatted value, use the raw value"
              displayValue = UNDEFINED;
            }
          }
        }
      }
      // UNDEFINED is compared by identity, so only the marker itself, not any equal-looking
      // formatted string, makes this fall back to the raw value.
      return displayValue==UNDEFINED?getValue():displayValue;
    }

    /**
     * Replaces the cached text; passing null makes the next getDisplayValue call format the raw
     * value again.
     */
    protected synchronized void setDisplayValue(final String displayValue) {
      this.displayValue = displayValue;
    }

    @Override
    public Number getNumberValue() throws ParseException {
      // NumberFormatException from the parser is turned into a ParseException at offset 0 so
      // callers handle one checked exception type.
      try {
        final RealValueFormat fmt = RealValueFormat.getInstance();
        return fmt.parseReal(getValue());
      }
      catch (NumberFormatException nfe) {
        throw new ParseException("Unable to parse value as number", 0);
      }
    }

    @Override
    public Date getDateValue() throws ParseException {
      // Parsing uses the owning column's locale, which falls back to the system locale when the
      // environment has none.
      return
          DateValueFormat.
          getInstance(getCell().getColumn().getLocale())
          .parseDate(getValue());
    }
    
    @Override
    public Boolean getBooleanValue() throws ParseException {
      return  BooleanValueFormat.getInstance().parseBool(getValue());
    }
    
    @Override
    public String getRelationshipId() {
      return this.relationshipId;
    }

    @Override
    public String getObjectId() {
      return this.objectId;
    }

    @Override
    public String getObjectType() {
      return this.objectType;
    }

    /**
     * The editable flag is read while holding the cell's monitor, but the update itself runs
     * outside that lock; a non-editable cell or a missing updater returns false without touching
     * the value.
     */
    @Override
    public boolean update(final TableClient.Entry entry, final String newValue, final Environment env)  throws TVCException {
      // Check
      synchronized(AbstractCell.this) {
        if(!AbstractCell.this.isEditable()) {
          return false;
        }
      }
      if(updater==null) {
        return false;
      }
      // Format before update
      final String v = getFormat().formatForEdit(newValue);
      // The new text is normalized by the value's format first; a null result is sent to the
      // updater as an empty string rather than skipped.
      if(v!=null) {
        return updater.updateCellValue(entry, AbstractCell.AbstractCellValue.this, v, env);
      }
      else {
        return updater.updateCellValue(entry, AbstractCell.AbstractCellValue.this, "", env);
      }
    }

    /**
     * Get the value format for this
     * @return ValueFormat
     */
    protected abstract ValueFormat getFormat();
    
    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
      // The lazily computed display value is left out, so this hash does not change after the
      // first getDisplayValue call.
      int hash = getClass().hashCode();
      if (this.value != null) {
        hash ^= this.value.hashCode();
      }
      if (this.relationshipId != null) {
        hash ^= this.relationshipId.hashCode();
      }
      if (this.objectId != null) {
        hash ^= this.objectId.hashCode();
      }
      return hash;
    }

    /**
     * Chooses the comparison from the owning column's sort type, checked in the order ALPHA,
     * NUMERIC, DATE, STRING, COMPARATOR, COMPARATOR_CELLVALUE, with the subclass's
     * compareToDefault for any other type; a null argument fails the instanceof test and yields
     * Integer.MIN_VALUE.
     */
    public final int compareTo(final com.lantato.tvc.core.gui.table.CellValue o) {
      if(o==this) {
        return 0;
      }
      if(o instanceof CellValue) {
        final CellValue other = (CellValue)o;
        final SortType sortType = getCell().getColumn().getSortType();
        if(sortType==SortType.ALPHA) {
          return compareToAlpha(other);
        }
        if(sortType==SortType.NUMERIC) {
          return compareToNumeric(other);
        }
        if(sortType==SortType.DATE) {
          return compareToDate(other);
        }
        if (sortType==SortType.STRING){
        		return compareToString(other);
        }
        if(sortType==SortType.COMPARATOR) {
          return compareToCustomComparator(other, String.class);
        }
        if(sortType==SortType.COMPARATOR_CELLVALUE) {
          return compareToCustomComparator(other, CellValue.class);
        }
        return compareToDefault(other);
      }
      return Integer.MIN_VALUE;
    }
    
    protected int compareToNumeric(final CellValue other) {
      // Values that fail to parse sort after those that parse, and two unparsable values tie; for
      // example "12" against "n/a" gives -1.
      Number thisNumber = null;
      Number otherNumber = null;
      
      try { 
        thisNumber = getNumberValue();
      }
      catch(ParseException e) {}
      
      try {
        otherNumber = other.getNumberValue();
      }
      catch(ParseException e) {}
      
      if(thisNumber==null) {
        // Could not parse A
        if(otherNumber==null) {
          // Could not parse B. These values are thereby equal
          return 0;
        }
       
        // Could parse B but not A. This value shall be last
        return 1;
      }
      
      if(otherNumber==null) {
        // Could parse A but not B. This value shall be before 
        return -1; 
      }

      
      // thisNumber != null, otherNumber != null
      // HOWEVER, different classes were used when parsing
      if(!thisNumber.getClass().equals(otherNumber.getClass())) {
        // Mixed classes, such as a Long 3 against a Double 2.5, are both widened to BigDecimal,
        // giving 3 against 2.5 and a result of 1.
        if(logger.isDebugEnabled()) {
          logger.debug("The numbers was not an instance of the same class " +
          		"[column="+AbstractCell.this.getColumn().getName()+
          		", values={'" + thisNumber + "','" + otherNumber + "'}"+
          		", class=" + thisNumber.getClass().getName() +
          		", otherClass=" + otherNumber.getClass().getName()+
          		"]");
        }
        // Expand both numbers to bigdecimal
        return expandNumber(thisNumber).compareTo(expandNumber(otherNumber));
      }
      
      
      // Same class: natural ordering of that class; if the cast or comparison fails, a warning is
      // logged and 1 is returned, placing this value after the other.
      try {
        // both numbers are of the same class
        return ((Comparable<Number>)thisNumber).compareTo(otherNumber);
      }
      catch(ClassCastException cce) {
        if(logger.isEnabledFor(Level.WARN)) {
          if(!(thisNumber instanceof Comparable)) {
            logger.warn("The number was not a comparable [class="+
                thisNumber.getClass().getName()+"]", cce);
          }
          else {
            logger.warn("Failed to compare numbers", cce);
          }
        }
        return 1;
      }
      catch(Exception e) {
        if(logger.isEnabledFor(Level.WARN)) {
          logger.warn("Failed to compare numbers", e);
        }
        return 1;
      }
    }
    
    /**
     * BigDecimal is returned as is and BigInteger converted exactly; every other Number goes
     * through doubleValue, so its precision is that of a double.
     */
    private BigDecimal expandNumber(final Number number) {
      if(number instanceof BigDecimal) {
        return (BigDecimal)number;
      }
      if(number instanceof BigInteger) {
        return new BigDecimal((BigInteger)number);
      }
      return new BigDecimal(number.doubleValue());
    }
    
    protected int compareToAlpha(final CellValue other) {
      // Both raw values pass through StringUtils.notNull, then a TextAndNumberComparator built for
      // the column's locale on each call compares them.
      String value     = StringUtils.notNull(getValue());
      String otherValue = StringUtils.notNull(other.getValue());
      return new TextAndNumberComparator(getCell().getColumn().getLocale()).compare(value, otherValue);
    }

protected int compareToString(final CellValue other) {
      // Same as compareToAlpha except that a StringComparator does the comparing.
      String value     = StringUtils.notNull(getValue());
      String otherValue = StringUtils.notNull(other.getValue());
      return new StringComparator(getCell().getColumn().getLocale()).compare(value, otherValue);
}
    
    protected int compareToDate(final CellValue other) {
      // Follows the same rule as compareToNumeric: unparsable dates sort last and two unparsable
      // dates tie.
      Date thisDate = null;
      Date otherDate = null;
      
      try {
        thisDate = getDateValue();
      }
      catch(ParseException e) {}
      
      try {
        otherDate = other.getDateValue();
      }
      catch(ParseException e) {}

      if(thisDate==null) {
        // Could not parse A
        if(otherDate==null) {
          // Could not parse B. These values are thereby equal
          return 0;
        }
        
        // Could parse B but not A. This value shall be last
        return 1;
      }
      
      if(otherDate==null) {
        // Could parse A but not B. This value shall be before 
        return -1; 
      }
      
      return thisDate.compareTo(otherDate);
    }
    
    protected <T> int compareToCustomComparator(final CellValue other, final T compareType) {
      // The comparator class name comes from the column settings; when it is missing or the cache
      // cannot supply an instance, alpha ordering is used instead.
      final String className = getCell().getColumn().getSettings().getSortComparator();
      if(className==null) {
        logger.error("Sort Comparator not specified " +
          "[column="+getCell().getColumn().getName()+"]");
        return compareToAlpha(other);
      }
      final Comparator<T> comparator = AbstractCell.getComparator(className);
      
      if(comparator==null)
        return compareToAlpha(other);
      
      // compareType is a Class object compared by identity: String.class passes the raw values,
      // CellValue.class passes the values themselves, and anything else throws
      // IllegalArgumentException.
      if(compareType==String.class) {
        return comparator.compare(
            (T)getValue(), 
            (T)other.getValue());
      }
      if(compareType==CellValue.class) {
        return comparator.compare(
            (T)this, 
            (T)other);
      }
      throw new IllegalArgumentException(String.format("Comparing with type '%s' is not supported", compareType));
      
    }
    
    protected abstract int compareToDefault(final CellValue cv);
    
    /**
     * displayValue prints as null until first formatted, and may print the UNDEFINED marker.
     */
    protected String paramString() {
      StringBuffer sb = new StringBuffer(); 
      sb.append("value=").append(this.value);
      sb.append(", displayValue=").append(this.displayValue);
      sb.append(", relationshipId=").append(this.relationshipId);
      sb.append(", objectId=").append(this.objectId);
      return sb.toString();
    }
    
    @Override
    public String toString() {
      return getClass().getName()+" ["+paramString()+"]";
    }
  }
  
  /**
   * Shared across all cells; comparators are looked up by class name in a named cache whose loader
   * is an ObjectInstantiator for Comparator.
   */
  private final static Cache COMPARATORS = Cache.newNamedCache("cellComparator", new ObjectInstantiator(Comparator.class)); 
  
  @SuppressWarnings("unchecked")
  private static<T> Comparator<T> getComparator(final String className) {
    // A TVCException from the cache is logged and turned into null, which callers treat as a
    // signal to fall back to alpha ordering.
    try {
      return (Comparator<T>)COMPARATORS.get(className);
    }
    catch(TVCException e) {
      logger.error("Failed to get comparator: "+className, e);
    }
    return null;
  }
 
  /**
   * new String() gives an instance distinct from every other string, so identity checks against it
   * cannot match a format's real result.
   */
  private static String UNDEFINED = new String();
  
  /* *
   * Range Values
   */
@Override
public RangeValue getRangeValueAt(int i) {
  // Walks the column's range values to index i; the list is fetched afresh on every call.
  final Iterator<RangeValue> itr = getRangeValues();
  if(itr!=null) {
    return IteratorUtils2.getElement(itr, i);
  }
  throw new IndexOutOfBoundsException();
}

@Override
public int getRangeValueCount() {
  // Counted by iterating, so the cost grows with the number of range values.
  return IteratorUtils2.countElements(getRangeValues());
}

@Override
public Iterator<RangeValue> getRangeValues() {
  // Range values belong to the column, so every cell in it sees the same list; a null list is
  // reported as an empty iterator.
  final List<RangeValue> rangeValues = getColumn().getRangeValues();
  if(rangeValues==null)
    return IteratorUtils2.emptyIterator();
  
  return rangeValues.iterator();
}

}
