package com.lantato.tvc.core;

/**
 * Exception thrown if the TVC system is already initialized in a way that
 * conflicts with a requested initialization.
 */
public class TVCSystemAlreadyInitializedException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  
  /**
   * Unchecked, so the init methods can throw it without declaring it.
   */
  public TVCSystemAlreadyInitializedException(String message) {
    super(message);
  }
}
