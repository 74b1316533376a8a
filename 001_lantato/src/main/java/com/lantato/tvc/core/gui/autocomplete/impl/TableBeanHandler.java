package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.log4j.Logger;

/**
 * Handler that uses a table bean for providing the autocomplete options. 
 */
public abstract class TableBeanHandler extends AutoCompleteHandler {
  
  /*
   * The logger instance.
   */
  private static final Logger logger = Logger.getLogger(TableBeanHandler.class);

  /**
   * Final so subclasses cannot bypass the table lookup; they implement the table bean callback
   * instead.
   */
  @Override
  public final Result process(AutoCompleteContext ctx) throws TVCException {
    String value = ctx.getArg("object");
    if(value!=null) {
      // The "object" argument is a session attribute key under which the table bean is stored.
      Object o = AjaxEngine.getAjaxContext().getSession().getAttribute(value);
      if(o instanceof TableBean<?>)
        return process((TableBean<?>) o, ctx);
    }
    // Reached both when the argument is missing and when the attribute is not a table bean;
    // callers get null in either case.
    logger.warn(String.format("Unable to locate table. Did you forget to pass parameter %s with "+
        "table name in the request?", "object"));
    return null;
  }
  
  
  /**
   * Callback method that should be implemented by handlers using this superclass. Here
   * the options are provided from the given table bean.
   * 
   * @param tableBean the table bean to use for options search
   * @param ctx the autocomplete context
   * @return the autocomplete result
   * @throws TVCException if providing the options fails
   */
  protected abstract Result process(TableBean<?> tableBean, AutoCompleteContext ctx) throws TVCException;

}
