package com.lantato.tvc.core.gui.toppanel.form;

/**
 * This interface declares the constants which are required for the settings of Toppanel
 * form cells
 *
 */
public interface TopPanelFormSettings
{
  /**
   * setting used to determine how many rows are possible for each cell
   */
  public static String SETTING_MAXROWS = "Max Rows";
  /**
   * Default value for {@link #SETTING_MAXROWS}
   */
  public static int SETTING_MAXROWS_DEFAULT = -1;

  /**
   * The key used to get the textlength of field from field definition
   * settings
   */
  public static String SETTING_MAXLENGTH = "Max Length";
  /**
   * Default value for {@link #SETTING_MAXLENGTH}
   */
  public static String SETTING_MAXLENGTH_DEFAULT = null;

  /**
   * The key used to get the value separator for multiline values from
   * field definition settings
   */
  public static String SETTING_SEPARATOR = "Separator";
  /**
   * Default value for {@link #SETTING_SEPARATOR}
   */
  public static String SETTING_SEPARATOR_DEFAULT = null;

  /**
   * The key used to get the value which will be printed in cases value
   * is blank
   */
  public static String SETTING_VALUE_IF_EMPTY = "Value If Empty";
  /** default value of {@link #SETTING_VALUE_IF_EMPTY}*/
  public static String SETTING_VALUE_IF_EMPTY_DEFAULT = "&nbsp;";
}
