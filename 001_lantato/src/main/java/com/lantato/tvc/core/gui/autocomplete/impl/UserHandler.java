package com.lantato.tvc.core.gui.autocomplete.impl;

/**
 * Autocomplete handler with exactly the behaviour of PersonHandler under its own class.
 */
public class UserHandler extends PersonHandler {
  
  // uses the behaviour inherited from PersonHandler
}
