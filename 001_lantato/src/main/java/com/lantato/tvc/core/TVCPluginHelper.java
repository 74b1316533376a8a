package com.lantato.tvc.core;

import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteFactory;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.table.ColumnType;
import com.lantato.tvc.core.gui.table.render.CellRenderer;
import com.lantato.tvc.core.xml.ajax.AjaxConfig;
import com.lantato.tvc.struts.action.Action;
import com.lantato.tvc.struts.action.ActionForm;

import java.util.Map;

/**
 * Helper methods that could/should be called from TVC plugins.
 * 
 */
public final class TVCPluginHelper
{

  private TVCPluginHelper() {}

  // -------------------------------------------------------------------------
  // Methods added to simplify TVC plugins (ActionRegistry)
  // -------------------------------------------------------------------------

  /**
   * Registers one or more action-mapping class(es) to be used by TVC so it can
   * detect their corresponding configs (using annotations).
   * 
   * @param clazz an array of action classes to detect.
   * @see ActionRegistry#registerActions(Class...)
   */
  @SafeVarargs
  public static void registerAction(Class<? extends Action>... clazz)
  {
    // Passes the classes straight to ActionRegistry.registerActions.
    ActionRegistry.registerActions(clazz);
  }

  /**
   * Registers the actions in the package specified by {@code packageName}.<br/>
   * This does recursively scan all sub-packages.
   * 
   * @param packageName the package to scan
   * @see ActionRegistry#registerPackage(String, boolean)
   */
  public static void registerActions(final String packageName) 
  {
    // This overload always includes sub-packages.
    ActionRegistry.registerPackage(packageName, true);
  }
  
  /**
   * Registers the actions in the specified {@code packageName}.
   * 
   * @param packageName the package to scan
   * @param includeSubPackages if includes sub-packages (recursive)
   * @see ActionRegistry#registerPackage(String, boolean)
   */
  public static void registerActions(final String packageName, boolean includeSubPackages) 
  {
    // With includeSubPackages false only classes directly in the given package are registered.
    ActionRegistry.registerPackage(packageName, includeSubPackages);
  }

  /**
   * Registers one or more class(es) extending from {@link ActionForm} to be used by TVC.
   * 
   * @param clazz an array of classes to detect.
   * @see ActionRegistry#registerForms(Class...)
   */
  @SafeVarargs
  public static void registerActionForm(Class<? extends ActionForm>... clazz)
  {
    // Passes the form classes straight to ActionRegistry.registerForms.
    ActionRegistry.registerForms(clazz);
  }

  /**
   * Registers a global action forward so that it can be used from all steps.
   * 
   * @param name the name of the forward
   * @param path the path to forward to
   * @param redirect <code>true</code> that this forward should perform a client
   *          redirect
   * @see ActionRegistry#registerGlobalForward(String, String, boolean)
   */
  public static void registerGlobalActionForward(String name, String path, boolean redirect)
  {
    // Passes the forward straight to ActionRegistry.registerGlobalForward; redirect true makes it
    // a client redirect.
    ActionRegistry.registerGlobalForward(name, path, redirect);
  }
  
  // -------------------------------------------------------------------------
  // Methods added to simplify TVC plugins (AJAX)
  // -------------------------------------------------------------------------

  /**
   * Registers one or more java type(s) to be used when building up an AJAX call.
   *  
   * @param serviceClass an array of service classes to register.
   */
  public static void registerAjaxService(Class<?>...serviceClass)
  {
    // Each class is registered on its own; an empty argument registers nothing.
    for(Class<?> clazz : serviceClass) {
      AjaxConfig.registerAjaxService(clazz);
    }
  }
  
  /**
   * Registers all AJAX services in the specified {@code packageName}.<br/>
   * This does recursively scan all sub-packages.
   * 
   * @param packageName the package to scan
   * @see AjaxConfig#registerAjaxServices(String, boolean)
   * @see AjaxConfig#registerAjaxService(Class)
   */
  public static void registerAjaxServices(String packageName)
  {
    // This overload always scans sub-packages.
    AjaxConfig.registerAjaxServices(packageName, true);
  }
  
  /**
   * Registers all AJAX services in the specified {@code packageName}.
   * 
   * @param packageName the package to scan
   * @param includeSubPackages if includes sub-packages (recursive)
   * @see AjaxConfig#registerAjaxServices(String, boolean)
   */
  public static void registerAjaxServices(String packageName, boolean includeSubPackages)
  {
    // With includeSubPackages false only classes directly in the given package are registered.
    AjaxConfig.registerAjaxServices(packageName, includeSubPackages);
  }
  
  /**
   * Registers an AutoComplete handler for use in AJAX.
   * 
   * @param name name of the handler
   * @param handler the handler
   * @see AutoCompleteFactory
   */
  public static void registerAutoCompleteHandler(String name, AutoCompleteHandler handler) 
  {
    // Passes the name and handler straight to AutoCompleteFactory.register.
    AutoCompleteFactory.register(name, handler);
  }

  // -------------------------------------------------------------------------
  // Methods added to simplify TVC plugins (Table)
  // -------------------------------------------------------------------------

  /**
   * Register a new column-type handler for use in all step's tables.
   * 
   * @param columnType the new column-type name.
   * @param handler the column-type handler to use
   * @see #registerColumnType(String, Class, Class)
   */
  public static void registerColumnType(String columnType, ColumnType.ColumnTypeHandler handler)
  {
    // Passes the handler straight to ColumnType.register; the type is then available to tables in
    // all steps.
    ColumnType.register(columnType, handler);
  }

  /**
   * Register a new column-type handler for use in all step's tables.
   * @param columnType the new column-type name.
   * @param settings the handler settings (as a {@code Map<String, Object>}).
   * @see #registerColumnType(String, Class, Class)
   */
  public static void registerColumnType(String columnType, Map<String, Object> settings) 
  {
    // The settings map is passed as is to ColumnType.register.
    ColumnType.register(columnType, settings);
  }
  
  /**
   * Register a new column-type handler for use in all step's tables.
   * 
   * @param columnType the new column-type name.
   * @param dataHandlerClass data handler class
   * @param cellRendererClass cell renderer class
   */
  public static void registerColumnType(String columnType, Class<? extends DataHandler> dataHandlerClass, Class<? extends CellRenderer> cellRendererClass)
  {
    // Passes both classes straight to ColumnType.register for the given type name.
    ColumnType.register(columnType, dataHandlerClass, cellRendererClass);
  }
  
}
