/*
 * Resolves an object named in the request path to an object id and redirects to the navigator page
 * for it, and builds links in that same path form. executeImpl reads the path segments after the
 * servlet path, skipping index 0: with a segment at index 2 or beyond, indexes 1 to 4 are type,
 * name, revision and version; with only index 1, that segment must be an object id or a physical
 * id. Every database lookup runs through TxManager.doPrivileged. getObjectURLs writes the segments
 * that executeImpl reads back, choosing them from the tvc.core.objectlink.identifier property.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MxUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.PolicyInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

/**
 * Action that redirects to the navigator for an object identified in the request path.
 *
 */
public class ShowObjectAction extends TVCAction
{
  /**
   * Link formats that getObjectURLs can emit; each constant pairs with the lowercase key accepted
   * in configuration.
   */
  private enum Identifier
  {
    TNR("tnr"),
    PHYSICAL_ID("physicalid"),
    OBJECT_ID("objectid");
      
    private String identifier;
    private Identifier(String identifier)
    {
      this.identifier = identifier;
    }
    
    /**
     * Matching ignores case and accepts either the constant name or its key, so "TNR", "tnr" and
     * "PHYSICAL_ID" all resolve.
     */
    public static Identifier parse(String identifier)
    {
      for(Identifier value : Identifier.values())
      {
        if(value.name().equalsIgnoreCase(identifier) || value.identifier.equalsIgnoreCase(identifier))
        {
          return value;
        }
      }
      // Reached only when nothing matched, so Enum.valueOf throws IllegalArgumentException for an
      // unknown value.
      return Identifier.valueOf(identifier);
    }
  }
  
  @Override
  public ActionForward executeImpl(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest req,
      HttpServletResponse resp)
      throws Exception
  {
    String requestURI = req.getRequestURI();
    String servletPath = req.getServletPath();
    int j = requestURI.indexOf(servletPath);
    // Keeps only the part after the servlet path, so the segments line up the same way whatever
    // prefix the application runs under.
    String[] parts = StringUtils.split(requestURI.substring(j + servletPath.length()), "/");
    
    // Index 0 is never used as an identifier, so it is left undecoded.
    for (int i = 1; i < parts.length; i++)
    {
      parts[i] = URLUtils.decode(parts[i]);
    }
    
    String objectId = null;
    if (parts.length > 2)
    {
      String t = parts[1];
      String n = parts[2];
      // A missing revision becomes an empty string, which the "*" test below can read without a
      // null check.
      final String r = (parts.length > 3) ? parts[3] : "";
      String v = (parts.length > 4) ? parts[4] : null;

      objectId = TxManager.doPrivileged(new TxAction<String>()
      {
        @Override
        public String run() throws Exception
        {
          // A revision of "*state" asks for the newest object in that state rather than a fixed
          // revision; for example "*Release" picks, among all matches in Release, the one
          // originated last.
          if (r.startsWith("*"))
          {
            String state = r.substring(1);
            
            Query q = Query.newInstance();
            q.setTypePattern(t);
            q.setExpandType(true);
            q.setNamePattern(n);
            // "last.id" is kept as the fallback when no object is in the requested state.
            BusinessObjectWithSelectList bowsl = q.select(new String[] { "id", "current", "policy",
                "originated", "last.id"
            });
            
            String lastId = null;
            String id = null;
            Date originated = null;
            
            for (Iterator<?> itr = bowsl.iterator(); itr.hasNext();)
            {
              BusinessObjectWithSelect bows = (BusinessObjectWithSelect) itr.next();
              // Only the first row's last.id is stored.
              if (lastId == null)
              {
                lastId = bows.getSelectData("last.id");
              }
              
              PolicyInfo pi = PolicyInfo.getInstance(bows.getSelectData("policy"));
              
              // The policy maps the given name to a state name; if it has none, the text is
              // compared literally with the current state.
              String check = pi.getStateName(state);
              if (check == null)
                check = state;
              
              if (check.equals(bows.getSelectData("current")))
              {
                Date d = DateUtils.parse(bows.getSelectData("originated"));
                // A strictly later originated date replaces the pick, so on equal dates the first
                // row read wins.
                if (originated == null || d.after(originated))
                {
                  id = bows.getSelectData("id");
                  originated = d;
                }
              }
            }
            
            return (id != null) ? id : lastId;
          }
          else
          {
            // Return the OID of the matching object, if any
            return BusinessObjectUtils.exists(t, n, r, v) ? BusinessObjectUtils.getObjectId(t, n, r, v) : null;
          }
        }
      });

      // A null here covers both a missing object and a "*state" query with no rows at all.
      if (objectId == null)
      {
        addGlobalError(req, new ActionError("tvc.core.error.objectDoesNotExist", t, n, r));
        return findErrorForward(req, mapping);
      }
    }
    else if (parts.length > 1 && MxUtils.isObjectId(parts[1]))
    {
      objectId = parts[1];
    }
    else if (parts.length > 1 && MxUtils.isPhysicalId(parts[1]))
    {
      objectId = TxManager.doPrivileged(new TxAction<String>()
      {
        @Override
        public String run() throws Exception
        {
          // A physical id is turned into the object id that the navigator link needs.
          return BusinessObjectUtils.select(parts[1], Statement.ID);
        }
      });
    }
    
    if (objectId != null)
    {
      String navigatorURL = AEFUtils.getNavigatorURL();
      // Dropping two characters keeps the slash, so "../nav.jsp" becomes "/nav.jsp", which
      // getAbsoluteURL then resolves from the application root.
      if (navigatorURL.startsWith("../")) navigatorURL = navigatorURL.substring(2);
      
      StringBuilder url = new StringBuilder(RequestUtils.getAbsoluteURL(req, navigatorURL)).append("?")
          .append("objectId").append("=").append(objectId);
      
      return new ActionForward(url.toString(), true);
    }
    // No segment matched any supported form, so no forward is returned.
    return null;
  }
  
  /**
   * Returns one link per selected row, with each value URL-encoded so that slashes inside names do
   * not split segments.
   */
  public static String[] getObjectURLs(HttpServletRequest req, String[] objectIds) throws TVCException
  {
    // The default "tnr" gives type/name/revision links; "physicalid" and "objectid" give a single
    // segment.
    Identifier indentifier = Identifier.parse(TVCSystem.getInstance().getProperty("tvc.core.objectlink.identifier", "tnr"));
    
    Statement[] stmts;
    if (indentifier.equals(Identifier.PHYSICAL_ID))
    {
      stmts = new Statement[] {Statement.PHYSICALID};
    }
    else if (indentifier.equals(Identifier.OBJECT_ID))
    {
      stmts = new Statement[] {Statement.ID};
    }
    else
    {
      stmts = new Statement[] {Statement.TYPE, Statement.NAME, Statement.REVISION};
    }
    
    BusinessObjectWithSelectList bowsl = BusinessObjectUtils.select(objectIds, stmts);

    final List<String> ret = new ArrayList<String>(objectIds.length);
    StringBuilder s = new StringBuilder();

    s
        .append(ActionUtils.getActionURL(req, "/showObject", true));
    // The length of the shared action prefix; each row cuts the builder back to it before adding
    // its own segments.
    int len = s.length();

    for (int i = 0; i < bowsl.size(); i++)
    {
      BusinessObjectWithSelect bows = (BusinessObjectWithSelect) bowsl.get(i);
      s.setLength(len);
      
      for (Statement stmt : stmts)
      {
        // Example for TNR: Part, P-100, A gives the prefix followed by "/Part/P-100/A".
        s.append("/").append(URLUtils.encode(bows.getSelectData(stmt.getStatement())));
      }
      
      ret.add(s.toString());
    }
    return StringUtils.toStringArray(ret);
  }

  public static String getObjectURL(HttpServletRequest req, String objectId) throws TVCException
  {
    // Takes the first entry of the one-element request.
    return getObjectURLs(req, new String[] { objectId })[0];
  }
}
