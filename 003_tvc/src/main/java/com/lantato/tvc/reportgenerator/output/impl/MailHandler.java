/*
 * Delivers the report by mail. initImpl sets only a localized UI message built with an empty
 * argument array. process hands the whole output context to MailUtils.sendReport and lets its
 * TVCException or IOException propagate unchanged.
 */
package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.io.MailUtils;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;

import java.io.IOException;

public class MailHandler extends OutputHandlerBase {

  /**
   * Auto generated Serial Version ID
   */
  private static final long serialVersionUID = 1L;
  
  public MailHandler() {
    super("mail", false);
  }
  
  @Override
  protected void initImpl(Report report){
      String msg = MessageUtils.getMessage(report.getLocale(), "tvc.reportgenerator.outputhandler.mail.message", new Object[0]);
      setUIMessage(msg);
  }
  
  @Override
  public void process(OutputHandlerCtx ctx) throws TVCException, IOException {
    MailUtils.sendReport(ctx);
  }

}
