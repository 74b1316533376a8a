/*
 * Turns request parameters into a business object id and redirects to a target page with that id
 * appended. An explicit objectId parameter is used as given; otherwise type, name, revision and
 * vault drive either an exact lookup or a one-row query. A missing id gives a 204 response. A
 * blank or external targetPage is replaced with the navigator page. The constructor asks
 * NewTxAction for a read transaction and to skip client-task handling.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetObjectIdAction extends NewTxAction
{
    private static final Logger logger = Logger.getLogger(GetObjectIdAction.class);

    public GetObjectIdAction()
    {
        super(TxType.READ);

        // Sets the NewTxAction flag that makes doExecute skip handleClientTasks after this action
        // runs.
        ignoreClientTasks();
    }

    @Override
    public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        ResponseUtils.turnOffCache(response);

        String type = null;
        String name = null;
        String revision = null;
        String vault = null;

        String objectId = request.getParameter("objectId");
        String targetPage = request.getParameter("targetPage");

        if (objectId == null)
        {
            // Type and vault go through resolve, so a wildcard in either is dropped and the query
            // runs without that filter.
            type = resolve(request.getParameter("type"));
            name = request.getParameter("name");
            revision = request.getParameter("revision");
            vault = resolve(request.getParameter("vault"));

            try
            {
                // An exact lookup is possible only when type, name and revision are all present;
                // otherwise a name alone is enough for a query.
                if (type != null && name != null && revision != null)
                {
                    objectId = BusinessObjectUtils.getObjectId(type, name, revision, vault);
                }
                else if (name != null)
                {
                    Query q = Query.newInstance();
                    q.setNamePattern(name);

                    if (type != null)
                    {
                        q.setTypePattern(type);
                        q.setExpandType(true);
                    }

                    if (revision != null)
                    {
                        q.setRevPattern(revision);
                    }
                    else
                    {
                        // With no revision given, the query is limited to the latest revision.
                        q.setWhere("revision == last");
                    }

                    if (vault != null)
                    {
                        q.setVaultPattern(vault);
                    }

                    // Only one id is fetched, and the first one returned is used even if more
                    // objects match.
                    q.setQueryLimit(1);

                    String[] ids = q.selectId();

                    if (ids.length > 0)
                    {
                        objectId = ids[0];
                    }

                    TxManager.getLocalTxContext().getClientTasks();
                }
            }
            catch (TVCException e)
            {
            }
        }

        // Reached when no objectId was given and neither lookup found one, including when a
        // TVCException was swallowed above.
        if (objectId == null)
        {
            logger.warn("Unable to find object id [type=" + type + ", name=" + name + ", revision=" + revision + ", vault=" + vault + "]");
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return null;
        }

        if (StringUtils.isOnlyWhitespaceOrEmpty(targetPage) || isExternalPage(targetPage))
        {
            targetPage = "/common/emxNavigator.jsp";
        }

        // The true flag makes this a redirect to the absolute URL, with objectId added as a query
        // parameter.
        return new ActionForward(URLUtils.addParam(RequestUtils.getAbsoluteURL(request, targetPage), "objectId", objectId), true);
    }

    /**
     * Returns true for paths that open with two slashes or backslashes in any mix, or that have a
     * colon before the first '/', '?' or '#'.
     */
    private static boolean isExternalPage(String page)
    {
        String p = page.trim();

        if (p.startsWith("//") || p.startsWith("\\\\") || p.startsWith("/\\") || p.startsWith("\\/"))
        {
            return true;
        }

        for (int i = 0; i < p.length(); i++)
        {
            char c = p.charAt(i);
            if (c == ':')
            {
                return true;
            }
            if (c == '/' || c == '?' || c == '#')
            {
                break;
            }
        }

        return false;
    }

    /**
     * Returns null for a missing value or one with '*' or '?'; otherwise maps the name through
     * Naming, and on a TVCException logs it and returns null so the parameter counts as absent.
     */
    private String resolve(String s)
    {
        if (s == null || s.indexOf('*') != -1 || s.indexOf('?') != -1)
        {
            return null;
        }

        try
        {
            return Naming.getInstance().getRealName(s, s);
        }
        catch (TVCException e)
        {
            logger.error(e, e);
            return null;
        }
    }
}
