/*
 * Redirects to the tree page of the business object named by the required type, name, revision and
 * vault parameters, passing its id as objectId. A missing parameter becomes a ServletException,
 * which NewTxAction's doExecute catches and hands to handleException. Because that is not a
 * TVCException, it is reported as the generic "tvc.core.error.unexpected" error.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MxLinkAction extends NewTxAction
{
    @Override
    public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String type = getParameter(request, "type");
        String name = getParameter(request, "name");
        String revision = getParameter(request, "revision");
        String vault = getParameter(request, "vault");

        String objectId = BusinessObjectUtils.getObjectId(type, name, revision, vault);

        String treeURL = AEFUtils.getTreeURL();
        // An unset or blank tree URL falls back to the default tree page.
        if (StringUtils.isOnlyWhitespaceOrEmpty(treeURL))
        {
            treeURL = "/common/emxTree.jsp";
        }

        return new ActionForward(new StringBuilder()
            .append(treeURL)
            .append("?")
            .append("objectId")
            .append("=")
            .append(objectId)
            .toString(), true);
    }

    private static String getParameter(HttpServletRequest request, String param) throws ServletException
    {
        String value = RequestUtils.getParameter(request, param);

        if (value == null)
        {
            throw new ServletException("No '" + param + "' parameter specified");
        }

        return value;
    }
}
