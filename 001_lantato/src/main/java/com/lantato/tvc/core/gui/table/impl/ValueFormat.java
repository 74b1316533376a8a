package com.lantato.tvc.core.gui.table.impl;

/**
 * Turns raw cell strings into the text shown and the text edited.
 */
public interface ValueFormat {
  /**
   * @param source -
   *            a string
   *            <p>
   *            Formats the string representation returned from extracting a table value.
   * @return formatted value for the value
   */
  public String formatDisplayValue(final String source);

  /**
   * @param source -
   *            a string
   *            <p>
   *            Formats the string when editing a value.
   * @return formatted value for the value
   */
  public String formatForEdit(final String source);
}
