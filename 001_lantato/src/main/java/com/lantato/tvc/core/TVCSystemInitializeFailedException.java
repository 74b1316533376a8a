package com.lantato.tvc.core;

/**
 * Exception thrown when initialization of the TVC-system failed.
 */
public class TVCSystemInitializeFailedException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so callers need not declare it.
   */
  public TVCSystemInitializeFailedException(String message) {
    super(message);
  }
}
