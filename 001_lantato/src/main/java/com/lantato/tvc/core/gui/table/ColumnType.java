/*
 * Keeps a static, case-insensitive registry mapping column type names to handlers that fill in a
 * MutableColumn's settings, label, alt, href and name. Handlers are registered directly, or built
 * as DefaultColumnTypeHandler from a settings map or from data handler and cell renderer classes.
 * apply reads the column type from the column's settings and finds its handler, falling back to
 * the part before the first ':'. The handler then fills the column, and the column is named after
 * the type if its name is still blank. DefaultColumnTypeHandler only fills gaps, keeping values
 * the column already has.
 */
package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.gui.table.render.CellRenderer;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * This central class allows registration of predefined column types.
 * The concept of column types are for simplifying column construction by referring
 * to some common pre-defined properties.
 */
public final class ColumnType {

  private static final Logger logger = Logger.getLogger(ColumnType.class);
  
  /**
   * Keys are lowercased so lookups ignore case; registering a name again replaces the old handler
   * and logs a warning when warn logging is enabled.
   */
  public static synchronized void register(String columnType, ColumnTypeHandler handler) {
    
    if (columnType == null) {
      throw new IllegalArgumentException("columnType argument may not be null");
    }
    
    if (handler == null) {
      throw new IllegalArgumentException("handler argument may not be null");
    }
    
    columnType = columnType.toLowerCase();
    
    if (logger.isEnabledFor(Level.WARN) && REGISTRY.containsKey(columnType)) {
      logger.warn("Overriding column type: " + columnType);
    }
    else if (logger.isDebugEnabled()) {
      logger.debug("Registering column type: " + columnType);
    }

    REGISTRY.put(columnType, handler);

  }
  
  /**
   * Reverse lookup by identity: gives the lowercased key this exact handler instance was stored
   * under, or null if it is not registered.
   */
  private static String getColumnType(ColumnTypeHandler handler) {
    for (Map.Entry<String, ColumnTypeHandler> e : REGISTRY.entrySet()) {
      if (e.getValue() == handler) {
        return e.getKey();
      }
    }
    return null;
  }

  /**
   * The handler copies the map, so later changes to the caller's map do not reach it.
   */
  public static void register(String columnType, Map<String, Object> settings) {

    if (settings == null) {
      throw new IllegalArgumentException("settings may not be null");
    }

    register(
        columnType,
        new ColumnType.DefaultColumnTypeHandler(settings));
    
  }
  
  public static void register(String columnType,
      Class<? extends DataHandler> dataHandlerClass,
      Class<? extends CellRenderer> cellRendererClass) {

    register(
        columnType,
        new ColumnType.DefaultColumnTypeHandler(dataHandlerClass, cellRendererClass));

  }
  
  /**
   * Does nothing when the column has no column type or no handler matches.
   */
  public static void apply(MutableColumn col) {

    String columnType = col.getSettings().getColumnType();

    ColumnTypeHandler handler = getColumnTypeHandler(columnType);

    if (handler != null) {
    
      handler.apply(col);

      if (StringUtils.isOnlyWhitespaceOrEmpty(col.getName())) {
        // Uses the column type text as written in the settings, not the lowercased registry key.
        col.setName(columnType);
      }

    }
    
  }

  /**
   * Look up the column type handler using the supplied column type name.
   * Lookup is case-insensitive. If the name itself is not registered
   * in the column type registry, the name will be parsed and
   * anything after and including the first ":" will be stripped from it.
   * Then the lookup logic will continue.
   * @param columnType the name of the column type
   * @return the column type handler, or null if none was found
   */
  public static ColumnTypeHandler getColumnTypeHandler(String columnType) {

    if (columnType == null) {
      return null;
    }
    
    //
    // Since column types are case-insensitive(!) we must
    // use a normalized case for the lookup.
    //
    columnType = columnType.toLowerCase();
    
    //
    // Look up the handler in the registry.
    //
    ColumnTypeHandler handler = REGISTRY.get(columnType);
    
    //
    // If there is no handler, strip anything from the first ":"
    // and look up the remaining name.
    //
    if (handler == null) {
      // Example: "File:Large" is looked up as "file:large"; if that is unregistered, "file" is
      // tried.
      int x = columnType.indexOf(':');              
      if (x != -1) {
        columnType = columnType.substring(0, x);
        handler = REGISTRY.get(columnType); 
      }        
    }
    
    return handler;
    
  }
  
  public static String[] getRegisteredColumnTypes() {

    return StringUtils.toStringArray(REGISTRY.keySet());

  }

  /**
   * Declared after the methods, but initialized during class initialization, before any static
   * method here can be called from outside.
   */
  private static final Map<String, ColumnTypeHandler> REGISTRY =
    new HashMap<String, ColumnTypeHandler>();

  public interface ColumnTypeHandler {
    
    public void apply(MutableColumn column);
    
  }
  
  public static class DefaultColumnTypeHandler implements ColumnTypeHandler {
    
    private String href;
    private String label;
    private String alt;
    private String expression;
    private Map<String, Object> settings;
    /**
     * Kept as class names so they can be written as setting values; the Class-based constructors
     * convert with getName.
     */
    private String dataHandlerClass;
    private String cellRendererClass;
    
    public DefaultColumnTypeHandler() {
    }

    public DefaultColumnTypeHandler(Map<String, Object> settings) {
      this(null, null, null, null, settings);
    }
    
    public DefaultColumnTypeHandler(Class<? extends DataHandler> dataHandlerClass,
        Class<? extends CellRenderer> cellRendererClass) {
      this(null, null, dataHandlerClass, cellRendererClass, null);
    }
    
    public DefaultColumnTypeHandler(Class<? extends DataHandler> dataHandlerClass,
        Class<? extends CellRenderer> cellRendererClass,
        Map<String, Object> settings) {
      this(null, null, dataHandlerClass, cellRendererClass, settings);
    }

    public DefaultColumnTypeHandler(String label,
        String alt,
        Class<? extends DataHandler> dataHandlerClass,
        Class<? extends CellRenderer> cellRendererClass,
        Map<String, Object> settings) {

      this.label = label;
      this.alt = alt;
      this.dataHandlerClass = dataHandlerClass != null ? dataHandlerClass.getName() : null;
      this.cellRendererClass = cellRendererClass != null ? cellRendererClass.getName() : null;
      
      if (settings != null) {
        this.settings = new HashMap<String, Object>();
        this.settings.putAll(settings);
      }
      
    }
    
    /**
     * A null name is ignored and a null value removes the setting, so chained calls can also clear
     * an entry.
     */
    public DefaultColumnTypeHandler addSetting(String name, String value) {
      
      if (name != null) {
        
        if (settings == null) {
          settings = new HashMap<String, Object>();
        }
        
        if (value != null) {
          settings.put(name, value);
        }
        else {
          settings.remove(name);
        }
        
      }
      
      return this;
      
    }
    
    public DefaultColumnTypeHandler setHref(String href) {
      this.href = href;
      return this;
    }
    
    public DefaultColumnTypeHandler setLabel(String label) {
      this.label = label;
      return this;
    }
    
    public DefaultColumnTypeHandler setAlt(String alt) {
      this.alt = alt;
      return this;
    }
    
    public DefaultColumnTypeHandler setDataHandlerClass(String dataHandlerClass) {
      this.dataHandlerClass = dataHandlerClass;
      return this;
    }
    
    public DefaultColumnTypeHandler setCellRendererClass(String cellRendererClass) {
      this.cellRendererClass = cellRendererClass;
      return this;
    }

    /**
     * The class fields are applied before the extra settings, and applySetting never overwrites,
     * so the class fields win over same-named map entries and a value the column already has wins
     * over both.
     */
    public void apply(MutableColumn column) {

      MutableColumnSettings s = column.getSettings();
      
      applySetting(s, "Data Handler Class", dataHandlerClass);
      applySetting(s, "Cell Renderer Class", cellRendererClass);

      if (settings != null) {
        for (String name : settings.keySet()) {
          Object value = settings.get(name);
          if (value != null) {
            applySetting(s, name, value.toString());
          }
        }
      }
      
      // Expression and href are filled only when the column's own value is blank.
      if (expression != null && StringUtils.isOnlyWhitespaceOrEmpty(column.getExpression())) {
        column.setExpression(expression);
      }
      
      if (href != null && StringUtils.isOnlyWhitespaceOrEmpty(column.getHref())) {
        column.setHref(href);
      }
      
      column.setLabel(i18n(column.getLabel(), s, label));
      
      column.setAlt(i18n(column.getAlt(), s, alt));

      // Names the column after this handler's registry key, so ColumnType.apply then finds a name
      // and keeps it.
      if (StringUtils.isOnlyWhitespaceOrEmpty(column.getName())) {
        column.setName(ColumnType.getColumnType(this));
      }
      
    }
    
    /**
     * Leaves any setting the column already defines untouched, so column definitions override the
     * type's defaults.
     */
    protected void applySetting(MutableColumnSettings s, String setting, String value) {
      if (value != null && !s.hasSetting(setting)) {
        s.setSetting(setting, value);
      }
    }
    
    /**
     * Returns the original when the key is blank or the column already has text; otherwise builds
     * a text for the key, bound to the registered suite when one is set.
     */
    private MultilingualText i18n(MultilingualText original, MutableColumnSettings settings, String labelKey) {
      if (!StringUtils.isOnlyWhitespaceOrEmpty(labelKey)
          && (original == null || original.getText() == null)) {
        String suite = settings.getRegisteredSuite(); 
        if (!StringUtils.isOnlyWhitespaceOrEmpty(suite)) {
          return new ApplicationMultilingualText(suite, labelKey);
        }
        return new ApplicationMultilingualText(labelKey);
      }
      return original; 
    }
    
  }
  
}
