/*
 * Adapts an AbstractColumnDef to the column interface: the constructor stores the definition,
 * hands its column settings to the base class and then runs the base init, after which most
 * getters forward to the definition. Label, alt text, group header, description and group header
 * colour are instead read from this column's own protected fields.
 */
package com.lantato.tvc.core.gui.table.def.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.impl.AbstractColumn;

/**
 * A column that gets its definition from a ColumnDef. 
 */
public class DefinitionBasedColumn extends AbstractColumn {
 
  protected String label;
  protected String alt;
  protected String groupHeader;
  protected String description;
  protected String groupHeaderBGColor;
  
  protected final AbstractColumnDef def;
  
  /**
   * The base constructor rejects a null table or environment before the definition check runs;
   * settings must be applied before init because init reads them to pick handlers and check edit
   * access.
   */
  public DefinitionBasedColumn(final Table forTable, final AbstractColumnDef def, final Environment env) throws TVCException {
    super(forTable,env);
    
    if(def == null)
      throw new NullPointerException();
    
    this.def = def;
  
    // Set the settings
    setColumnSettings(def.getColumnSettings());
    
    // Do the init
    init();
  }
 
  /**
   * Forwarding getters like this one query the definition on every call rather than caching a
   * copy.
   */
  public String getHref() {
    return def.getHref();
  }

  public boolean usesBusinessObject() {
    return def.usesBusinessObject();
  }

  public boolean usesRelationship() {
    return def.usesRelationship();
  }

  public String getExpression() {
    return def.getExpression();
  }

  public boolean isAttributeExpression() {
    return def.isAttributeExpression();
  }

  public String getAttribute() {
    return def.getAttribute();
  }

  public int getAttributeType() {
    return def.getAttributeType();
  }

  public AttributeInfo getAttributeInfo() {
    return def.getAttributeInfo();
  }

  public String getName() {
    return def.getName();
  }

  public String getRangeHref() {
    return def.getRangeHref();
  }

  public String getUpdateURL() {
    return def.getUpdateURL();
  }

  public SortType getSortType() {
    return def.getSortType();
  }

  public boolean isMultiline() {
    return def.isMultiline();
  }
  
  public String getLabel() {
    return label;
  }

  public String getAlt() {
    return alt;
  }

  public String getGroupHeader() {
    return groupHeader;
  }
 
  public String getDescription() {
    return description;
  }

  public String getGroupHeaderBGColor() {
    return groupHeaderBGColor;
  }
}
