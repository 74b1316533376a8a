package com.lantato.tvc.core.util.mail.impl.commons;

import com.lantato.tvc.core.TVCException;

/**
 * Checked exception for parse failures in this mail package.
 */
public class ParseException extends TVCException {

  private static final long serialVersionUID = 1L;
  
  /**
   * Public default constructor.
   */
  public ParseException() {
  }

  /**
   * Public constructor.
   * @param message Message
   */
  public ParseException(String message) {
    super(message);
  }
}
