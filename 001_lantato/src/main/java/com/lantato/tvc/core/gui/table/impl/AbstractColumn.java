/*
 * Holds the state every column shares: owning table, environment, visibility, fixed flag,
 * settings, handlers, renderers and cached range values. Setup takes two steps after construction:
 * setColumnSettings must supply the settings first, then init derives edit access, localizer,
 * renderers, data and range handlers, and finally the range values. Until init runs, those derived
 * members are unset.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.DefaultDataHandler;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.render.CellRenderer;

import java.util.List;
import java.util.Locale;

public abstract class AbstractColumn 
              implements Column {
  
  private final Table table;
  
  private List<RangeValue> rangeValues;
  
  private final Environment env;
  
  private Localizer localizer;
  
  private boolean visible = true;

  private boolean fixed;
  
  private ColumnSettings settings;
  
  private DataHandler dataHandler;
  
  private RangeHandler rangeHandler;
  
  private RendererFinder renderers;
  
  private boolean editable;
  
  protected AbstractColumn(final Table table, final Environment env) {
    // Both table and environment are required; either one null throws NullPointerException before
    // any field is set.
    if(table!=null && env!=null) {
      this.table = table;
      this.env   = env;
    }
    else {
      throw new NullPointerException();
    }
  }

  /**
   * You need to set the column settings to the column BEFORE calling "init"
   * 
   * @param cs Column setting
   * @throws TVCException
   */
  protected void setColumnSettings(final ColumnSettings cs) throws TVCException {
    if(cs==null) {
      throw new NullPointerException("Settings are null!");
    }
    this.settings = cs;
    // Visibility and fixed state are copied from the settings once here; later setVisible or
    // setFixed calls change only this column's fields.
    this.visible = settings.isVisible();
    this.fixed = settings.isFixed();
  }

  /**
   * Invoke init to finish setup
   * @throws TVCException
   */
  protected void init() throws TVCException {
    // Edit access is checked against the settings and environment, so setColumnSettings must have
    // run or getSettings returns null here.
    editable = checkEditAccess(env);
    localizer = findLocalizer();
    // Renderers
    renderers    = ColumnUtils.createRendererFinder(this);
    // Data Handlers & copy
    DataHandler dataHandler = 
      ColumnUtils.getDataHandler(settings.getDataHandlerClass());
    
    if(dataHandler==null)
      dataHandler = DefaultDataHandler.getInstance();
    
    this.dataHandler = dataHandler;
    
    // Range Handlers & copy
    RangeHandler rangeHandler = 
      ColumnUtils.getRangeHandler(settings.getRangeHandlerClass());
    
    // Range handler choice: the class named in settings, else the data handler when it also
    // implements RangeHandler, else the default instance.
    if(rangeHandler==null && dataHandler instanceof RangeHandler)
      rangeHandler = (RangeHandler)dataHandler;
    
    if(rangeHandler==null)
      rangeHandler = DefaultRangeHandler.getInstance();
    
    // Range values are computed last, after both handlers are stored, and the column itself is
    // passed to ColumnUtils.updateRangeValues.
    this.rangeHandler = rangeHandler;
    
    // Range Values
    this.updateRangeValues();
  }
  
  @Deprecated
  public ColumnSettings getColumnSettings() {
    return settings;
  }
  
  protected boolean checkEditAccess(final Environment env) throws TVCException {
    return ColumnUtils.checkAccess(getSettings(), env);
  }
  
  protected Environment getEnv() {
    return env;
  }
  
  /**
   * Get the range values associated with this column
   * 
   * @return List the values
   */
  public synchronized List<RangeValue> getRangeValues() {
    return rangeValues;
  }
  
  /**
   * Reads and recomputation share this column's monitor, so a reader never sees the list
   * mid-assignment; this can be called again later to refresh the list.
   */
  public synchronized void updateRangeValues() throws TVCException {
    rangeValues = ColumnUtils.updateRangeValues(this, getEnv());
  }
  
  /**
   * Get the table
   * 
   * @return Table
   */
  @Override
  public Table getTable() {
    return table;
  }
  
  @Override
  
  public boolean isVisible() {
    return visible;
  }
  
  @Override
  
  public void setVisible(final boolean visible) {
    this.visible = visible;
  }
  
  @Override
  
  public boolean isFixed() {
    return this.fixed;
  }
  
  @Override
  
  public void setFixed(final boolean fixed) {
    this.fixed = fixed;
  }
  
  public Locale getLocale() {
    // Locale
    Locale locale = env.getLocale();
    // Prefers the environment's locale and falls back to the system-wide locale when that is null.
    if(locale==null) {
      locale = TVCSystem.getInstance().getLocale();
    }
    return locale;
  }
  
  protected Column.Localizer findLocalizer() {
    return ColumnLocalizationHelper.findLocalizer(this);
  }
  
  public Column.Localizer getLocalizer() {
    return localizer;
  }
  
  @Override
  
  public DataHandler getDataHandler() {
    return this.dataHandler;
  }
  
  @Override
  
  public RangeHandler getRangeHandler() {
    return this.rangeHandler;
  }
  
  public ColumnSettings getSettings() {
    return settings;
  }
  
  /**
   * Reflects the access check made in init; false until init runs.
   */
  public boolean hasEditAccess() {
    return editable;
  }

  public CellRenderer getCellRenderer(final Class<? extends CellRenderer> type) {
    // Returns null when init has not yet created the renderer finder.
    return renderers==null?null:renderers.getInstance(type);
  }
  
}
