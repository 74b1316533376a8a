/*
 * Singleton ValueFormat that leaves strings unchanged for display and, when preparing a value for
 * editing, only turns null into an empty string.
 */
package com.lantato.tvc.core.gui.table.impl;

public class StringValueFormat implements ValueFormat {
  private static final StringValueFormat instance = new StringValueFormat();

  public static StringValueFormat getInstance() {
    return instance;
  }

  private StringValueFormat() {
    // empty
  }

  @Override
public String formatDisplayValue(final String source) {
    // The original string is returned unchanged
    return source;
  }

  @Override
public String formatForEdit(final String source) {
    return source == null ? "" : source;
  }
}
