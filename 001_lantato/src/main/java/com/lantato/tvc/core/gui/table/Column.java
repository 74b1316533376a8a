package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.gui.table.render.CellRenderer;

import java.util.List;
import java.util.Locale;

/**
 * Describes one table column: its expression, access, range values, rendering and settings;
 * per-cell values live in Cell.
 */
public interface Column {

  public String getHref();
  
  public boolean usesBusinessObject();

  public boolean usesRelationship();

  public String getExpression();
  
  public boolean isAttributeExpression();
  
  public boolean hasEditAccess();
  
  public String getAttribute();
  
  public int getAttributeType();
  
  public AttributeInfo getAttributeInfo();
  
  public boolean isVisible();
  
  public void setVisible(boolean value);
  
  public String getName();
  
  public String getRangeHref();
  
  public String getUpdateURL();
  
  public SortType getSortType();
  
  public List<RangeValue> getRangeValues();
  
  public boolean isMultiline();
  
  public Table getTable();
  
  public Locale getLocale();
  
  /**
   * Updates the range values for this column if not previously done or if
   * the range values have been marked as dirty.
   */
  public void updateRangeValues() throws TVCException;
  
  public Localizer getLocalizer();

  public DataHandler getDataHandler();
  
  public ColumnSettings getSettings();
  
  /**
   * Returns the label of this column, that is its column header label.
   * This label is often localized for the current locale.
   * @return String
   */
  public String getLabel();

  /**
   * Returns the alternative text associated with this column.
   * In HTML rendering, the alternative text is used as popup help text.
   * The text is often localized for the current locale.
   * @return String
   */
  public String getAlt();
  
  /**
   * Returns the optional group header associated with this column.
   * Example: Summary Information... to group a 'block' of columns
   * with a header spanning the group.
   * The text is often localized for the current locale.
   * @return String
   */
  public String getGroupHeader();
  
  /**
   * Returns the optional background color associated with this column's group header.
   * Example: #FFAA00 for a yellowish color.
   * @return String
   */
  public String getGroupHeaderBGColor();
  
  /**
   * Returns a description of this column. This property is optional and
   * intended to be a human readable text describing what this column represents.
   * @return String
   */
  public String getDescription();
  
  /**
   * Returns a renderer of the requested class for this column.
   */
  public CellRenderer getCellRenderer(Class<? extends CellRenderer> cls);
  
  /**
   * Fixed columns are intended to stay in place rather than scroll or move with the others.
   */
  public void setFixed(boolean value);
  
  public boolean isFixed();

  public RangeHandler getRangeHandler();
  
  /**
   * Turns a text into the cell's locale; the cell is passed so the result can depend on its row
   * and value.
   */
  public interface Localizer {

    public String localize(Cell cell, String text);
    
  }
  
}
