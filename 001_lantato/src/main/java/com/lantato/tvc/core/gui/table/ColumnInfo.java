/*
 * Holds a column's name, label, data type code and a has-ranges flag as a small serializable value
 * for summary uses such as charts and reports. The Column constructor derives the type from the
 * column's format setting. When the format is undefined, it falls back to the attribute type or to
 * a basic property's data type. getColumnInfo builds one info per chart-enabled visible column,
 * and findColumn maps an info back to its live column by name. Equality, hashing and ordering rest
 * on name, type and label only.
 */
package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.CompareUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds summary information about a column.
 * It can be used to retreive a summary of all applicable columns for some
 * specific purpose, report generation, charts etc.
 */
public class ColumnInfo implements Serializable, Cloneable, Comparable<ColumnInfo> {
  
  private static final long serialVersionUID = 1L;
  
  private String name;
  private String label;
  private int type;
  private boolean hasRanges;
  
  public ColumnInfo() {
  }

  /**
   * Create a "bean" from another bean.
   * @param other
   */
  public ColumnInfo(ColumnInfo other) {
    this.name = other.name;
    this.label = other.label;
    this.type = other.type;
    this.hasRanges = other.hasRanges;
  }
  
  public ColumnInfo(Column c) {

    // Starts from the column's own range values; the basic-property branch below can still turn
    // this on when that list is empty.
    hasRanges = !CollectionUtils.isEmpty(c.getRangeValues());
    
    name = c.getName();
    
    label = TableUtils.getLabelOrAlt(c);
    
    ColumnSettings cs = c.getSettings();

    // An undefined format takes the type from the data: the attribute type for attribute
    // expressions, otherwise a recognised basic property's data type, else 0 (unknown).
    if (cs.isFormatUndefined()) {
      if (c.isAttributeExpression()) {
        type = c.getAttributeType();
      }
      else {
        BasicUtils.BasicInfo basic = BasicUtils.getBasicInfo(c.getExpression());
        if (basic != null) {
          type = basic.getDataType();
          if (!hasRanges) {
            // These basic properties are treated as having ranges even when the column defines
            // none.
            if (basic == BasicUtils.TYPE
                || basic == BasicUtils.CURRENT
                || basic == BasicUtils.POLICY
                || basic == BasicUtils.LOCKED
                || basic == BasicUtils.LOCKER
                || basic == BasicUtils.OWNER
                || basic == BasicUtils.VAULT)
              hasRanges = true;
          }
        }
        else {
          type = 0;
        }
      }
    }
    else if (cs.isFormatString()) {
      // The codes match the Cell TYPE_ constants: boolean 1, datetime 2, integer 4, real 8, string
      // 16, unknown 0; string, email and user formats all map to 16.
      type = 16;
    }
    else if (cs.isFormatEmail()) {
      type = 16;
    }
    else if (cs.isFormatUser()) {
      type = 16;
    }
    else if (cs.isFormatDate()) {
      type = 2;
    }
    else if (cs.isFormatBoolean()) {
      type = 1;
    }
    else if (cs.isFormatInteger()) {
      type = 4;
    }
    else if (cs.isFormatReal()) {
      type = 8;
    }
    else {
      type = 0;
    }
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isTypeUnknown() {
    return 0 == type;
  }
  
  public boolean isTypeDate() {
    return 2 == type;
  }

  public boolean isTypeInt() {
    return 4 == type;
  }

  public boolean isTypeReal() {
    return 8 == type;
  }

  public boolean isTypeNumeric() {
    return isTypeInt() || isTypeReal();
  }

  public boolean isTypeString() {
    return 16 == type;
  }

  public boolean isTypeBoolean() {
    return 1 == type;
  }
  
  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
  
  public boolean getHasRanges() {
    return hasRanges;
  }

  public void setHasRanges(boolean hasRanges) {
    this.hasRanges = hasRanges;
  }

  /**
   * Scans only the visible columns, so a hidden column is never found; returns the first name
   * match or null.
   */
  public Column findColumn(TableBean<?> table) {
    Iterator<Column> i = table.getVisibleColumns();
    while (i.hasNext()) {
      Column c = i.next();
      if (ObjectUtils.equals(c.getName(), getName())) {
        return c;
      }
    }
    return null;
  }
  
  public static List<ColumnInfo> getColumnInfo(TableBean<?> table) {

    if (table == null) {
      throw new NullPointerException("No table given");
    }

    List<ColumnInfo> list = new ArrayList<ColumnInfo>();
    
    Iterator<Column> i = table.getVisibleColumns();
    while (i.hasNext()) {
      Column c = i.next();
      // Only visible columns whose settings allow charts are included, in visible-column order.
      if (c.getSettings().getAllowedInCharts()) {
        list.add(new ColumnInfo(c));
      }
    }

    return list;
    
  }
  
  public static ColumnInfo[] getColumnInfoArray(TableBean<?> table) {
    
    List<ColumnInfo> l = getColumnInfo(table);
    return l.toArray(new ColumnInfo[l.size()]);
    
  }
  
  public ColumnInfo copy() {
    return new ColumnInfo(this);
  }
  
  public Object clone() {
    return copy();
  }

  @Override
  public boolean equals(Object other) {
    // Equal exactly when compareTo finds name, type and label all equal; hasRanges plays no part.
    return compareTo((ColumnInfo)other) == 0;
  }

  @Override
  public int hashCode() {

    // Uses the same three fields as compareTo, so equal infos hash alike; a null name or label
    // adds nothing.
    int hash = type;
  
    if (name != null) {
      hash ^= name.hashCode();
    }
    
    if (label != null) {
      hash ^= (label.hashCode() * 8);
    }

    return hash;

  }

  @Override
  public int compareTo(ColumnInfo o) {
    
    if (o == this) {
      return 0;
    }

    ColumnInfo other = o;
    
    // Orders by name, then by type code difference, then by label; for example, the same name with
    // types 2 and 16 gives 2 - 16 = -14.
    int i = CompareUtils.compare(name, other.name);
    
    if (i == 0) {
      if (type != other.type) {
        i = type - other.type;
      }
      else {
        i = CompareUtils.compare(label, other.label);
      }
    }
    
    return i;
    
  }
  
}
