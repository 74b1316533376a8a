/*
 * Resolves ${...} macros through a DirectorySource whose registered suite can be changed. The
 * static parse methods reuse one resolver per thread. They set the suite for a single
 * MacroParser.parse call and reset it to null in finally, so one call's suite does not carry over
 * to the next.
 */
package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.source.DirectorySource;

public class DirectoryMacroResolver extends ConfigurableMacroResolver {

  private static final long serialVersionUID = 1L;

  /**
   * One instance per thread, because setRegisteredSuite changes the source held by the instance,
   * and concurrent callers would otherwise see each other's suite.
   */
  private static final ThreadLocal<DirectoryMacroResolver> RES = new ThreadLocal<DirectoryMacroResolver> () {
    @Override
    protected DirectoryMacroResolver initialValue() {
      return new DirectoryMacroResolver ();
    }
  };

  public static String parse (String s) {
    return parse (s, null);
  }

  public static String parse (String s, String registeredSuite) {
    DirectoryMacroResolver res = RES.get();
    String retval;
    try {
      res.setRegisteredSuite(registeredSuite);
      retval = MacroParser.parse(res, s);
    } finally {
      res.setRegisteredSuite(null);
    }
    return retval;
  }
  
  public DirectoryMacroResolver () {
    this (null);
  }
  
  public DirectoryMacroResolver (String registeredSuite) {
    super (bounds, new DirectorySource (registeredSuite));
  }
  
  public String getRegisteredSuite () {
    return ((DirectorySource) getSource()).getRegisteredSuite();
  }
  
  public void setRegisteredSuite (String registeredSuite) {
    ((DirectorySource) getSource()).setRegisteredSuite(registeredSuite);
  }
  
  private static MacroBounds[] bounds = DefaultMacroBounds.create("${", "}");
}
