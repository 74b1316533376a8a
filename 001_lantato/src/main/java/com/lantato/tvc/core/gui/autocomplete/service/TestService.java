/*
 * Exposes small Ajax methods under the service name "jsontest" that try out how arguments and
 * return values pass through the Ajax layer: no result, strings, doubles, dates, maps and a
 * database read. Only getMyName asks for a context and a read transaction, since it reads person
 * data.
 */
package com.lantato.tvc.core.gui.autocomplete.service;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.json.JSON;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.Map;

@AjaxService("jsontest")
public class TestService {

  private static final Logger logger = Logger.getLogger(TestService.class);

  @AjaxMethod
  public void noop() {
    logger.info("noop();");
  }
  
  @AjaxMethod
  public String sayHello() {
    return "Hello From Server!";
  }
  
  /**
   * Echoes the argument of the method by returning it to the client.
   * @param s the value to echo
   * @return the given value
   */
  @AjaxMethod
  public String echo(String s) {
    return s;
  }
  
  @AjaxMethod
  public double sum(double value1, double value2) {
    return value1 + value2;
  }
  
  @AjaxMethod
  public Date getStartUpDate() {
    // getStartupTime's long is passed to Date(long), so it is read as milliseconds since the
    // epoch.
    return new Date(TVCSystem.getInstance().getStartupTime());
  }
  
  @AjaxMethod
  public String formatDate(Date thedate) {
    return DateUtils.format(thedate);
  }

  @AjaxMethod
  public String dumpMap(Map<?,?> input) {
    // Returns the received map as JSON text, showing the client how its map argument was converted
    // on the server.
    return new JSON(true).convert(input);
  }

  @AjaxMethod(useContext=true, txType=TxType.READ)
  public String getMyName() throws TVCException {
    return PersonInfo.getInstance().getFullname();
  }

}
