package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reports an error, for use when a deprecated action is invoked. The error message will be
 * {@code tvc.reportgenerator.error.actionDeprecated}; this key must exist in a bundle if 
 * you wish to localize this error message.
 */
public class WarnDeprecatedAction extends TVCAction {

  /**
   * Every call adds a global error naming the invoked path and sends the request to the mapping's
   * error forward; nothing else runs.
   */
  @Override
  public ActionForward executeImpl(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest req,
      HttpServletResponse res) throws Exception {
    addGlobalError(req, new ActionError("tvc.reportgenerator.error.actionDeprecated", req.getPathInfo()));
    return findErrorForward(req, mapping);
  }

}
