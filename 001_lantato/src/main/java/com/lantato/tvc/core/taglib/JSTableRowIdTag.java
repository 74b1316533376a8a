/*
 * Writes a script statement that assigns window.<jsId> (default "trip") an object holding the
 * object ids and relationship ids from a TableRowIdParam, along with the row count and
 * bounds-checked accessors. The values are built either from a named request parameter or from the
 * request as a whole. They are then substituted into TEMPLATE through a MacroParser whose resolver
 * maps each ${...} macro name to a value.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.aef.macro.DefaultMacroBounds;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.aef.macro.MacroResolver;
import com.lantato.tvc.core.db.aef.misc.TableRowIdParam;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes JavaScript representation of <code>TableRowIdParam</code>, that is,
 * the initial object id and relationship id.
 */
public class JSTableRowIdTag extends TagSupport
{
  private static final long serialVersionUID = 1L;
  private static final String TEMPLATE =
    "window.${JSID}={" +
    "       aObjectIds: ['${OID_ARRAY}']," +
    "       aRelationshipIds: ['${RID_ARRAY}']," +
    "       getRowCount: function() {" +
    "           return ${ROW_COUNT};" +
    "       }," +
    "       getObjectId: function() {" +
    "           return ${JSID}.aObjectIds;" +
    "       }," +
    "       getObjectIdAt: function(i) {" +
    "           return i<0||i>=${ROW_COUNT}?null:${JSID}.aObjectIds[i];" +
    "       }," +
    "       getRelationshipId: function() {" +
    "           return ${JSID}.aRelationshipIds;" +
    "       }," +
    "       getRelationshipIdAt: function(i) {" +
    "           return i<0||i>=${ROW_COUNT}?null:${JSID}.aRelationshipIds[i];" +
    "       }" +
    "   }";

  /**
   * The list order must match the case numbers in resolve: index 0 is JSID, 1 is OID_ARRAY, 2 is
   * RID_ARRAY and 3 is ROW_COUNT.
   */
  private static final List<String> RECOGNIZED_MACROS = 
    Arrays.asList("JSID", "OID_ARRAY", "RID_ARRAY", "ROW_COUNT");
    
  private String parameterName;
  private String jsId;
  
  @Override
  public int doStartTag() throws JspException
  {
    // Create from known parameters
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    TableRowIdParam trip;
    // A non-blank parameterName restricts the ids to that parameter's values. Otherwise
    // TableRowIdParam reads the request itself.
    if(StringUtils.isOnlyWhitespaceOrEmpty(parameterName)==false)
      trip = new TableRowIdParam(request.getParameterValues(parameterName));
    else
      trip = new TableRowIdParam(request);
    
    // Parse template
    final String id = StringUtils.isOnlyWhitespaceOrEmpty(jsId)?"trip":jsId;
    final String rowCount = Integer.toString(trip.getRowCount());
    final String oidArray = toScriptArrayContent(trip.getObjectId());
    final String ridArray = toScriptArrayContent(trip.getRelationshipId());
    
    MacroParser parser = new MacroParser();
    parser.add(new MacroResolver() {

      public String resolve(String macroName, MacroBounds bounds)
      {
        // Unknown names give index -1, which falls to the default case and resolves to null.
        int macroID = RECOGNIZED_MACROS.indexOf(macroName);
        switch(macroID)
        {
        case 0:
          return id;
        case 1:
          return oidArray;
        case 2:
          return ridArray;
        case 3:
          return rowCount;
        default:
          return null;
        }
      }
    
      public boolean isRecognizedMacro(String macroName, MacroBounds bounds)
      {
        return RECOGNIZED_MACROS.contains(macroName);
      }

      public MacroBounds[] getBounds()
      {
        // Macros are delimited as ${NAME}, matching TEMPLATE.
        return new MacroBounds[] {new DefaultMacroBounds("${","}")};
      }
    });
    
    // Write output
    try
    {
      pageContext.getOut().println(parser.parse(TEMPLATE));
    } catch (IOException e)
    {
      // Only the IOException's message is carried into the JspException.
      throw new JspException(e.getMessage());
    }
    
    // Do not evaluate body
    return SKIP_BODY;
  }
  
  
  @Override
  public int doEndTag() throws JspException
  {
    return EVAL_PAGE;
  }

  /**
   * Joins the escaped values with "','", because TEMPLATE already supplies the outer quotes. So
   * {"a","b"} becomes a','b and renders as ['a','b']. A null element adds an empty string at its
   * position. A null or empty array yields "", which renders as [''], an array with one empty
   * string.
   */
  private static String toScriptArrayContent(String[] values)
  {
    StringBuilder sb = new StringBuilder();
    if (values != null)
    {
      for (int i = 0; i < values.length; i++)
      {
        if (i > 0)
          sb.append("','");
        if (values[i] != null)
          sb.append(StringUtils.escapeJavaString(values[i]));
      }
    }
    return sb.toString();
  }


  // ===========================================================================
  // Accessors
  
  public String getJsId()
  {
    return jsId;
  }

  public void setJsId(String jsId)
  {
    this.jsId = jsId;
  }

  public String getParameterName()
  {
    return parameterName;
  }

  public void setParameterName(String parameterName)
  {
    this.parameterName = parameterName;
  }
}
