/*
 * Lets an administrator change and inspect logging levels through Ajax calls that run with a
 * database context. Each public method calls checkAdmin first, so a non-administrator gets
 * IllegalAccessException before any logging state is read or changed.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.db.PersonUtils;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.core.xml.ajax.types.DefaultLiteral;
import com.lantato.tvc.core.xml.ajax.types.DefaultStruct;
import com.lantato.tvc.core.xml.ajax.types.Struct;
import com.lantato.tvc.log4j.Level;

import java.util.ArrayList;
import java.util.List;

@AjaxService("admin")
public class AdminService {

  @AjaxMethod(useContext = true)
  public void setLogLevel(String logger, String level) throws TVCException,
      IllegalAccessException {
    checkAdmin();
    // The level name is converted by Level.toLevel. What an unrecognised name turns into is
    // decided by the logging library.
    TVCLogManager.setLevel(logger, Level.toLevel(level));
  }

  @AjaxMethod(useContext = true)
  public void disableLoggers() throws TVCException, IllegalAccessException {
    checkAdmin();
    // Turns logging off through the log manager as a whole, not for one logger.
    TVCLogManager.turnOff();
  }

  @AjaxMethod(useContext = true)
  public List<Struct> listLoggers() throws TVCException, IllegalAccessException {
    checkAdmin();
    List<Struct> l = new ArrayList<Struct>();
    // Each logger becomes a struct with two literal fields, name and level, so the client receives
    // a list of name/level pairs.
    for (TVCLogManager.LoggerInfo info : TVCLogManager.getLoggerInfos()) {
      Struct s = new DefaultStruct();
      s.set("name", new DefaultLiteral(info.getName()));
      s.set("level", new DefaultLiteral(info.getLevel().toString()));
      l.add(s);
    }
    return l;
  }

  /**
   * Throws rather than returning a flag, so the callers need no branch of their own.
   */
  private void checkAdmin() throws TVCException, IllegalAccessException {
    if (!PersonUtils.isAdministrator()) {
      throw new IllegalAccessException("Current user is not an Administrator");
    }
  }
}
