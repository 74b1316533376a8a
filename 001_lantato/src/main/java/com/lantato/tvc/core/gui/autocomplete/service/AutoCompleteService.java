package com.lantato.tvc.core.gui.autocomplete.service;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteFactory;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.gui.autocomplete.context.AutoCompleteContextFactory;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.core.xml.ajax.annotation.ConverterExtensions;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@AjaxService("autocomplete")
@ConverterExtensions(Converter.class)
public class AutoCompleteService { 
  
  /*
   * The logger instance for the service.
   */
  private static final Logger logger = Logger.getLogger(AutoCompleteService.class);
  
  /**
   * Argument holding the id of the top panel whose object is used as context, if defined.
   */
  private static final String PANEL_ID = "panelId";
  
  /**
   * Main method for performing an auto complete request.
   * <p>
   * The arguments contain the autocomplete context details extracted from the request. The
   * autocomplete query is performed on the autocomplete handler given by the 'name' or 'handler' 
   * parameter passed in.
   * 
   * @param args Map object where argument key-value pairs passed from client in form of
   * form fields are mapped to a Java Map. 
   * 
   * @return Result A resulting arraylist of value-label or value pairs in a serverside Bean.
   * In this case a {@link Result} object
   * @throws TVCException if errors occur during query execution
   */
  @AjaxMethod(useContext = true, txType = TxType.READ, async = true)
  public Result perform(Map<String, Object> args) throws TVCException {
    // "name" takes precedence over "handler"; if neither is given no handler is found.
    String handlerKey = args.containsKey("name") ? "name" : "handler";
    Object name = args.get(handlerKey);
    return process(name == null ? null : AutoCompleteFactory.get(name.toString()), args);
  }
  
  /**
   * Performs the actual processing of autocomplete request passed to which the handler
   * and object context id is determined using a number of heuristics.
   * 
   * @param handler the autocomplete handler
   * @param args the argument map
   * @return result containing the proposed autocomplete alternatives for the request
   * @throws TVCException if errors occur during query execution 
   */
  private static Result process(AutoCompleteHandler handler, Map<String,Object> args) throws TVCException {
    // An unknown handler name leads to a null result instead of an exception.
    if(handler==null) {
      logger.warn("No autocomplete handler found");
      return null;
    }
    HttpServletRequest request = AjaxEngine.getAjaxContext().getRequest();
    String objectId = getObjectId(request, args);
    // The relationship id is read from the request parameters, not from the argument map.
    String relationshipId = request.getParameter("relId");
    AutoCompleteContext ctx = AutoCompleteContextFactory.newContext(handler, args, request, objectId, relationshipId);
    return handler.process(ctx);
  }

  /**
   * Determines the objectId (context) for the autocomplete query using a 
   * set of heuristics.
   * 
   * @param request the http request
   * @param args the argument map
   * @return the object id or null if no id was found
   */
  private static String getObjectId(HttpServletRequest request,  Map<String,Object> args) {
    // Precedence is objectId, then panelId, then object; only the first key present is used.
    String objectId = null;
    if(args.containsKey("objectId"))
      objectId = args.get("objectId").toString();
    else if(args.containsKey(PANEL_ID)) {
      objectId = getContextFromTopPanel(request, args);
    } else if(args.containsKey("object")) {
      objectId = getContextFromTable(args);
    }
    return objectId;
  }

  /**
   * Retrieves the object id of the table row given by the dataId argument.
   * <p>
   * @param args the argument map
   * @return the object id or null if none was found
   */
  private static String getContextFromTable(Map<String,Object> args) {
    String objectId = null;
    String tableName = args.get("object").toString();
    if(tableName!=null) {
      // we have the table, pick up object id from dataId if one is passed as well
      Object o = AjaxEngine.getAjaxContext().getSession().getAttribute(tableName);
      if(o instanceof TableBean) {
        TableBean<?> tableBean = (TableBean<?>) o;
        long dataId = toLong(args.get("dataId"), -1L);
        // A missing or non-integer dataId leaves the object id null.
        if(dataId!=-1L) {
          // Assumes a row with this id exists; a null table data would throw here.
          TableData tableData = tableBean.getTableDataWithId(dataId);
          objectId = tableData.getObjectId();
        }
      }
    }
    return objectId;
  }

  /**
   * Retrieves the current object from the topbar panel. This method uses a {@linkplain TopPanel}'s
   * objectId as the objectId (context) for this query.
   * 
   * @param request the http request
   * @param args the argument map
   * @return the object id of the top panel
   */
  private static String getContextFromTopPanel(HttpServletRequest request, Map<String,Object> args) {
    TopPanel toppanel = TopPanel.lookup(request, args.get(PANEL_ID).toString());
    return toppanel.getObjectId();
  }

  /**
   * Converts a value to long, returning the default for null or for text that is not an integer,
   * e.g. "12" gives 12 and "abc" gives the default.
   */
  private static long toLong(Object o, long defaultValue) {
    if(o==null) return defaultValue;
    // parse only if the string holds an integer
    return StringUtils.isInteger(o.toString()) ? Long.parseLong(o.toString()) : defaultValue;
  }
}
