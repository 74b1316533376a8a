/*
 * Provides Ajax calls for logging in, logging out and checking login status, none of which needs
 * an existing database context. Login opens a new context for the system host and stores it, with
 * the user and password, in the HTTP session. It then reads the person's profile inside an
 * allocated transaction and returns it. Logout invalidates the whole session.
 */
package com.lantato.tvc.core.services.user;

import com.matrixone.servlet.Framework;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.PersonUtils;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.MatrixException;

@AjaxService("userService")
public class UserService {

  @AjaxMethod(useContext = false)
  public UserInfo login(final String user, final String password)
      throws TVCException {
    try {
      String host = TVCSystem.getInstance().getHost();
      // Any MatrixException raised in this try block, whether from opening the context or from
      // reading the profile, ends in the catch below as one generic failure.
      Context context = ContextUtils.newContext(host, user, password);
      HttpSession session = AjaxEngine.getAjaxContext().getSession();
      // These session values are set before the profile is read, so a later failure still leaves
      // them in the session.
      Framework.setUser(session, user);
      Framework.setPassword(session, password);
      Framework.setContext(session, context);
      // The profile, including whether the user is an administrator, is read inside the allocated
      // transaction for the new context.
      return TxManager.doAlloc(context, new TxAction<UserInfo>() {
        public UserInfo run() throws Exception {
          PersonInfo person = PersonInfo.getInstance();
          return new UserInfo(person.getFullname(), person.getEmail(),
              person.getAssignments(), PersonUtils.isAdministrator());
        }
      });
    } catch (MatrixException e) {
      try {
        // Each failed attempt waits two seconds before the error is returned. An interruption only
        // cuts the wait short.
        Thread.sleep(2000);
      } catch (Exception ex) {
      }
      throw new TVCException("Login failed");
    }
  }

  @AjaxMethod(useContext = false)
  public void logout() {
    // Invalidating the session drops the stored context and everything else bound to it.
    AjaxEngine.getAjaxContext().getSession().invalidate();
  }

  @AjaxMethod(useContext = false)
  public boolean isLoggedIn() {
    return ActionUtils.isLoggedIn(AjaxEngine.getAjaxContext().getRequest());
  }
}
