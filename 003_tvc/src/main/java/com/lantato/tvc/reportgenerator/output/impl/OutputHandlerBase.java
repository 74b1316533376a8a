/*
 * Provides the enable switch, name and UI message that each output handler builds on. init decides
 * from the settings whether the handler is enabled, and only then lets the subclass prepare itself
 * in initImpl. Every handler in these files passes false for abortOnError.
 */
package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.output.OutputHandler;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;

import java.io.IOException;

public abstract class OutputHandlerBase implements OutputHandler {

  /**
   * Auto generated Serial Version ID
   */
  private static final long serialVersionUID = 1L;
  
  private final boolean abortOnError;
  private final String name;
  private boolean enabled = true;
  private String uiMsg;
  
  protected OutputHandlerBase(String name, boolean abortOnError) {
    this.name = name;
    this.abortOnError = abortOnError;
  }
  
  public String getName() {
    return name;
  }
  
  protected void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  @Override
  public boolean isEnabled() {
    return enabled;
  }
  
  @Override
  public boolean isAbortOnError() {
    return abortOnError;
  }

  /**
   * Reads "<name>.enabled", for example "ftp.enabled" for the FTP handler. A missing setting keeps
   * the current flag; otherwise isTrueOrYes decides. initImpl may still switch the handler off, as
   * FTPHandler does when no host is set.
   */
  @Override
  public final void init(Report report) {
    String e = report.getSettings().getSetting(name + ".enabled");
    if (e != null) {
      enabled=StringUtils.isTrueOrYes(e);
    }
    if (isEnabled()) {
      initImpl(report);
    }
  }
  
  protected abstract void initImpl(Report report);
  
  protected void setUIMessage(String uiMessage){
    this.uiMsg = uiMessage;
  }
  
  @Override
  public String getUIMessage(){
    return uiMsg;
  }

  @Override
  public abstract void process(OutputHandlerCtx ctx) throws IOException, TVCException;
}
