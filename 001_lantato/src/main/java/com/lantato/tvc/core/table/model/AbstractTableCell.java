/*
 * Adapts one column of a TableColumnModel into a single-valued Cell. Subclasses supply the row,
 * the column model, the raw value through getValueImpl and storage through setValue. This class
 * derives the type, display text, edit parsing and ordering from those. The type code is looked up
 * from the column model by this cell's column index. The inner CellValue reads getValueImpl afresh
 * on every call, so it always reflects the current raw value. Edits flow from CellValue.update,
 * which parses text by column type and passes the result to setValue. Cell operations that would
 * add rows, change editability or change the value list throw UnsupportedOperationException.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.NumberUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.SingleItemIterator;
import com.lantato.tvc.core.util.sort.HtmlComparator;
import com.lantato.tvc.core.util.sort.TextAndNumberComparator;
import com.lantato.tvc.log4j.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public abstract class AbstractTableCell implements Cell {

    private static final Logger logger = Logger.getLogger(AbstractTableCell.class);
    
    /**
     * The column this cell belongs to; its column index is the key into the column model for type,
     * comparator and HTML flag.
     */
    protected final TableColumnImpl col;

    protected AbstractTableCell(TableColumnImpl col) {
        this.col = col;
    }

    @Override
	public abstract Row getRow();
    
    protected abstract TableColumnModel getColumnModel();
    
    @Override
	public Column getColumn() {
        return col;
    }

    @Override
	public abstract boolean isEditable();
    
    @Override
	public void setRow(Row row) {
        throw new UnsupportedOperationException("setRow() not supported");
    }

    @Override
	public void setEditable(boolean editable) {
        throw new UnsupportedOperationException("setEditable() not supported");
    }
    
    @Override
	public int getType() {
        // The type is looked up on every call rather than cached. Each is* method below compares
        // this code to one fixed value, for example isString to 16.
        return getColumnModel().getColumnType(col.getColumnIndex());
    }

    @Override
	public boolean isBoolean() {
        return getType() == 1;
    }

    @Override
	public boolean isDateTime() {
        return getType() == 2;
    }

    @Override
	public boolean isInteger() {
        return getType() == 4;
    }

    @Override
	public boolean isReal() {
        return getType() == 8;
    }

    @Override
	public boolean isString() {
        return getType() == 16;
    }

    @Override
	public boolean isUnknown() {
        return getType() == 0;
    }

    /**
     * The only CellValue this cell exposes. getFirstValue, getValues, getValueAt(0) and iterator
     * all return this same instance, and indexOf matches against it by identity.
     */
    private final CellValue value = new CellValue() {
        @Override
		public int getIndex() {
            return 0;
        }
        @Override
		public Cell getCell() {
            return AbstractTableCell.this;
        }
        @Override
		public String getValue() {
            // Text is derived from the raw value's runtime class, not the column type. A String
            // left in an integer column by a failed parse in update is returned unchanged.
            Object value = getValueImpl();
            if (value == null) {
                return null;
            }
            else if (value instanceof String) {
                return (String)value;
            }
            else if (value instanceof Date) {
                return DateUtils.formatForDisplay((Date)value, getColumn().getLocale());
            }
            else if (value instanceof Number) {
               if (isInteger()) {
                  return NumberUtils.formatInteger((Number)value);
               }
               else {
                  return NumberUtils.formatDecimal((Number)value);
               }
            }
            else {
                return value.toString();
            }
        }
        @Override
		public String getSearchString() {
            // Searching and display both use the same formatted text that getValue produces.
            return getValue();
        }
        @Override
		public String getDisplayValue() {
            return getValue();
        }
        @Override
		public Number getNumberValue() throws ParseException {
            // Nothing is parsed here: only a value that is already a Number is returned, so a
            // String value yields null instead of a ParseException.
            Object value = getValueImpl();
            if (value instanceof Number) {
                return (Number)value;
            }
            else {
                return null;
            }
        }
        @Override
		public Date getDateValue() throws ParseException {
            // As with getNumberValue, only an existing Date is returned; text is never parsed.
            Object value = getValueImpl();
            if (value instanceof Date) {
                return (Date)value;
            }
            else {
                return null;
            }
        }

      @Override
		public Boolean getBooleanValue() throws ParseException {
        Object value = getValueImpl();
        if (value instanceof Boolean) {
            return (Boolean)value;
        }
        else {
            return null;
        }
      }

        // No relationship or object identifiers are kept for these cells, so these three getters
        // return null.
        @Override
		public String getRelationshipId() {
            return null;
        }
        @Override
		public String getObjectId() {
            return null;
        }
        @Override
		public String getObjectType() {
            return null;
        }
        // Parses the edited text according to the column type and stores the result through
        // setValue. It returns true whenever the cell is editable, including when parsing failed
        // and the raw text was stored instead.
        @Override
		public boolean update(TableClient.Entry entry, String value, Environment env) throws TVCException {
            // Non-editable cells are left untouched and report no update
            if (isEditable()) {
                Object val;
                if (isDateTime()) {
                    // Blank input clears a date cell; for example "  " trims to length 0 and
                    // stores null.
                    String s = value.trim();
                    if (s.length()==0) {
                        val = null;
                    }
                    else {
                       try {
                          // Parsing uses the column model's locale, while getValue formats with
                          // the column's own locale.
                          val = DateUtils.getDisplayFormatInstance(getColumnModel().getLocale()).parse(s);
                       } catch (ParseException e) {
                          logger.error("Error parse display date", e);
                          // On a parse failure the untrimmed text itself is stored. The cell then
                          // holds a String, which compareTo sorts after parsed values.
                          val = value;
                       }
                    }
                }
                else if (isInteger()) {
                   try {
                      // For example " 42 " trims to "42" and becomes BigInteger 42, while "4.2"
                      // throws and the raw text is kept.
                      val = new BigInteger(value.trim());
                   } catch (NumberFormatException e) {
                      logger.error("Error parse integer", e);
                      val = value;
                   }
                }
                else if (isReal()) {
                   try {
                      // Commas become points before parsing, so "3,5" becomes BigDecimal 3.5. Text
                      // with grouping such as "1,234.5" becomes "1.234.5", fails to parse and is
                      // kept as text.
                      val = new BigDecimal(value.trim().replace(',', '.'));
                   } catch (NumberFormatException e) {
                      logger.error("Error parse decimal", e);
                      val = value;
                   }
                }
                else if (isBoolean()) {
                    // Boolean.valueOf gives true only for "true" in any letter case. Any other
                    // text, such as "yes", becomes false rather than failing.
                    val = Boolean.valueOf(value.trim());
                }
                else {
                    val = value;
                }
                // A TVCException thrown by setValue propagates out of update.
                AbstractTableCell.this.setValue(val);
                return true;
            }
            else {
                return false;
            }
        }

      // Every pair of CellValue objects compares as equal here; ordering between cells is done by
      // the cell-level compareTo below.
      @Override
		public int compareTo(CellValue o) {
         return 0;
      }
    };

    @Override
	public Iterator<CellValue> iterator() {
        return getValues();
    }

    @Override
	public CellValue getFirstValue() {
        return value;
    }

    @Override
	public Iterator<CellValue> getValues() {
        // Each call returns a new iterator over the single value.
        return new SingleItemIterator<CellValue>(value);
    }

    @Override
	public CellValue getValueAt(int i) {
        if (i == 0) {
            return value;
        }
        else {
            // Only index 0 exists; any other index, including a negative one, throws with the
            // index as the message.
            throw new IndexOutOfBoundsException(String.valueOf(i));
        }
    }

    @Override
	public int getValueCount() {
        return 1;
    }
    
    @Override
	public int indexOf(CellValue value) {
        if (value == this.value) {
            return 0;
        }
        else {
            return -1;
        }
    }

    @Override
	public CellValue addValue(String value) {
        throw new UnsupportedOperationException("addValue() not supported");
    }

    @Override
	public CellValue addValue(String value, String relationshipId,
            String objectId, String objectType) {
        throw new UnsupportedOperationException("addValue() not supported");
    }

    @Override
	public void removeValueAt(int i) {
        throw new UnsupportedOperationException("removeValueAt() not supported");
    }

    @Override
	public void clearValues() {
        throw new UnsupportedOperationException("clearValues() not supported");
    }

    @Override
	public boolean hasValues() {
        // Returns true even when getValueImpl is null, because the single CellValue always exists.
        return true;
    }

    @Override
	public Iterator<RangeValue> getRangeValues() {
        // Range values come from the column, not the cell, so every cell in a column shares the
        // same choices.
        return getColumn().getRangeValues().iterator();
    }

    @Override
	public int getRangeValueCount() {
        return getColumn().getRangeValues().size();
    }

    @Override
	public RangeValue getRangeValueAt(int i) {
        return (RangeValue)getColumn().getRangeValues().get(i);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
	public int compareTo(Cell o) {
        // The cast requires o to be an AbstractTableCell as well; any other Cell implementation
        // causes a ClassCastException.
        AbstractTableCell other = (AbstractTableCell)o;
        Object value1 = getValueImpl();
        Object value2 = other.getValueImpl();
        
        // A column comparator, when present, takes over the whole comparison, including the null
        // and text rules below. It therefore receives nulls and any raw strings left by failed
        // edits.
        Comparator<Object> comparator = getColumnModel().getColumnComparator(col.getColumnIndex());
        if (comparator != null) {
            return comparator.compare(value1, value2);
        }
        
        // Nulls sort first: null against null gives 0, and null against any value gives -1.
        if (value1 == null) {
            if (value2 == null) {
                return 0;
            }
            else {
                return -1;
            }
        }
        else if (value2 == null) {
            return 1;
        }
        else if (value1 instanceof String) {
            // Unparsed text left by an edit sorts after parsed values in the same column.
            if (!(value2 instanceof String)) {
                return 1;
            }
            Comparator<String> c;
            // HTML columns use HtmlComparator; all other columns use TextAndNumberComparator for
            // the column model's locale.
            if (getColumnModel().isColumnHTML(col.getColumnIndex())) {
                c = new HtmlComparator();
            }
            else {
                c = new TextAndNumberComparator(getColumnModel().getLocale());
            }
            
            return c.compare((String)value1, (String)value2);
        }
        else if (value2 instanceof String) {
            // Mirror of the rule above: a parsed value sorts before text.
            return -1;
        }
        else if (value1 instanceof Comparable) {
            // Other Comparable values, such as the BigInteger, BigDecimal, Date and Boolean values
            // produced by update, go to CompareUtils.compare. The type of value2 is not checked
            // before it is passed on.
            return CompareUtils.compare((Comparable)value1, (Comparable)value2);
        }
        else if (value1 instanceof Boolean) {
            if (((Boolean)value1).booleanValue()) {
                if (!((Boolean)value2).booleanValue()) {
                    return 1;
                }
            }
            else {
                if (!((Boolean)value2).booleanValue()) {
                    return -1;
                }
            }
        }
        // Values that match none of the rules above compare as equal.
        return 0;
    }

    /**
     * Raw stored value that every read, format and comparison here starts from; it may be null, a
     * String, Date, Number, Boolean or any other object.
     */
    public abstract Object getValueImpl();
    
    /**
     * Receives the object built by update: null, a Date, BigInteger, BigDecimal, Boolean, or the
     * raw String when parsing failed.
     */
    protected abstract void setValue(Object value) throws TVCException;
}
