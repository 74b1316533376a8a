/*
 * Prepares the login page by deciding whether the visitor is sent on elsewhere, offered an
 * external auto-login link, or simply shown the page. The login handler comes from the servlet
 * context and answers every configuration question: external authentication, the login page, the
 * main page and the reset-password link. The outcome is handed to the page as the request
 * attributes resetPasswordLink, autoLoginURL and redirectTo, each set only when it has a value.
 * The action itself returns no forward.
 */
package com.lantato.tvc.core.gui.login.actions;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.login.LoginHandler;
import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.SystemProperty;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import matrix.db.Context;

public class InitLoginAction extends TVCAction {

  private static final Logger logger = Logger.getLogger(InitLoginAction.class);

  /**
   * Off by default; when on, a logged-in user whose request has no usable SecurityContext
   * parameter gets the handler's default security context applied to the session context.
   */
  public static final SystemProperty USE_SECURITY_CONTEXT = new SystemProperty(
      "tvc.core.login.useSecurityContext", false);

  /**
   * Session flag marking that a logged-in user reached this page under external authentication.
   */
  private static final String SESSION_EXISTS_KEY = "emxSessionExist";
  public static final String PARAM_EXPLICIT = "explicit";

  private static final String SECURITY_CONTEXT_PARAM = "SecurityContext";
  private static final String COLLAB_SPACE_PARAM = "collabSpace";

  @Override
  public ActionForward executeImpl(final ActionMapping mapping, final ActionForm form,
      final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    if (logger.isDebugEnabled()) {
      logger.debug("Initializing login page...");
    }

    final LoginHandler handler = LoginUtils.getLoginHandler(servlet.getServletContext());

    final boolean externalAuth = handler.isUseExternalAuthentication(request);
    if (externalAuth) {
      LoginUtils.ensureAuthClassIsCompiledNoThrow();
    }

    // Defaults to true and only matters in the last branch below, where a visitor is not on the
    // login page.
    final boolean redirect = RequestUtils.getParameterAsBoolean(request, "redirect", true);

    String redirectTo = null;
    String autoLoginURL = null;
    String resetPasswordURL = null;
    final String loginPage = handler.getLoginPage(request);
    final String currentPage = request.getServletPath();
    if (handler.isLoggedIn(request)) {
      if (externalAuth) {
        final HttpSession session = request.getSession();
        final Object o = session.getAttribute(SESSION_EXISTS_KEY);

        // The flag is written only when it is missing or not truthy, so an existing true value is
        // left untouched.
        if (o == null || !StringUtils.isTrue(o.toString(), false)) {
          session.setAttribute(SESSION_EXISTS_KEY, Boolean.TRUE);
        }
      }
      if (USE_SECURITY_CONTEXT.getBoolean()) {
        final String securityContext = StringUtils.trimToNull(RequestUtils.getParameter(request,
            SECURITY_CONTEXT_PARAM));
        if (StringUtils.isNullOrEqualToNull(securityContext)) {
          setSecurityContext(request, handler);
        }
      }
      // A logged-in user is always sent on to the after-login page, with the handler's main page
      // as the basis.
      redirectTo = LoginUtils.getAfterLoginPageURL(request, handler.getMainPage(request));
    } else {
      if (externalAuth) {
        // When the request asks for it explicitly, or the previous login attempt left errors, the
        // auto-login URL is only offered to the page instead of redirecting straight to it.
        final boolean explicit = RequestUtils.getParameterAsBoolean(request, PARAM_EXPLICIT, false)
            || LoginAction.hasErrors(request);

        final StringBuilder url = new StringBuilder();
        url.append(RequestUtils.getAbsoluteURL(request, handler.getAutoLoginPath(request)));
        // After external authentication the user returns to the /afterExtAuth action, and
        // tvclogin=true is appended as well.
        URLUtils.addParam(url, "targetPage", ActionUtils.getActionURL(request, "/afterExtAuth",
            false));
        URLUtils.addParam(url, "tvclogin", "true");
        if (explicit) {
          autoLoginURL = url.toString();
        } else {
          redirectTo = url.toString();
        }
      } else if (LoginUtils.isLoginOverHttpsForced() && !request.isSecure()) {
        redirectTo = getSecuredLoginURL(request, loginPage);
      } else if (redirect && loginPage.indexOf(currentPage) == -1) {
        redirectTo = RequestUtils.getAbsoluteURL(request, loginPage);
      }
    }

    // An empty link is turned into null, so no attribute is set.
    resetPasswordURL = StringUtils.nullIfEmpty(handler.getResetPasswordLink(request));
    if (resetPasswordURL != null) {
      request.setAttribute("resetPasswordLink", resetPasswordURL);
    }
    if (autoLoginURL != null) {
      request.setAttribute("autoLoginURL", autoLoginURL);
    }
    if (redirectTo != null) {
      request.setAttribute("redirectTo", redirectTo);
    }
    return null;
  }


  /**
   * Does nothing without a session context or a default security context. Otherwise it sets the
   * role "ctx::" plus the value, and exposes the value and its second dot-separated segment with
   * spaces turned into '+'. For example, "Role.My Space.Org" gives a collabSpace of "My+Space".
   * The value must therefore contain at least one dot.
   */
  protected void setSecurityContext(final HttpServletRequest request, final LoginHandler handler) {
    final Context ctx = AEFUtils.getContext(request.getSession());
    if (ctx != null) {
      final String securityContext = handler.getDefaultSecurityContext(request);
      if (securityContext != null) {
        ctx.setRole("ctx::" + securityContext);
        request.setAttribute(SECURITY_CONTEXT_PARAM, securityContext.replace(" ", "+"));
        final String collabSpace = StringUtils.split(securityContext, ".")[1];
        request.setAttribute(COLLAB_SPACE_PARAM, collabSpace.replace(" ", "+"));
      }
    }
  }

  /**
   * The wrapper reports secure, the https scheme, and the port from tvc.core.login.https.port
   * (default 443), and is passed to getAbsoluteURL in place of the incoming request.
   */
  private static String getSecuredLoginURL(final HttpServletRequest req, final String loginPage) {
    final HttpServletRequestWrapper w = new HttpServletRequestWrapper(req) {
      @Override
      public boolean isSecure() {
        return true;
      }

      @Override
      public String getScheme() {
        return "https";
      }

      @Override
      public int getServerPort() {
        return TVCSystem.getInstance().getIntegerProperty("tvc.core.login.https.port", 443);
      }
    };

    String url;

    // A null login page falls back to the current servlet path.
    final String _loginPage = loginPage == null ? req.getServletPath() : loginPage;
    url = RequestUtils.getAbsoluteURL(w, _loginPage);

    // Carries the explicit flag over to the HTTPS request.
    if (RequestUtils.getParameterAsBoolean(req, PARAM_EXPLICIT, false)) {
      url = URLUtils.addParam(url, PARAM_EXPLICIT, "true");
    }

    return url;
  }

}
