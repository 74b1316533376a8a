/*
 * Immutable selection model that pairs a row select type with a select-all flag. Shared constants
 * cover the common combinations. Select-all is reported as enabled only when the type is MULTIPLE.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.common.RowSelectType;

/**
 * The simple selection model used by default.
 */
public final class SimpleSelectionModel implements SelectionModel {

  public static final SimpleSelectionModel NONE = new SimpleSelectionModel(RowSelectType.NONE);
  public static final SimpleSelectionModel SINGLE = new SimpleSelectionModel(RowSelectType.SINGLE);
  public static final SimpleSelectionModel MULTIPLE = new SimpleSelectionModel(RowSelectType.MULTIPLE);
  public static final SimpleSelectionModel PREVENT = new SimpleSelectionModel(RowSelectType.PREVENT);

  public static final SimpleSelectionModel MULTIPLE_ALL_DISABLED =
      new SimpleSelectionModel(RowSelectType.MULTIPLE, false);

  private final RowSelectType type;
  private final boolean selectAllEnabled;

  /**
   * Constructor using a default table selection type and with the "select all" action/button
   * enabled.
   */
  public SimpleSelectionModel(RowSelectType type) {
    // Defaults select-all to enabled, though isSelectAllEnabled still returns false for any type
    // other than MULTIPLE.
    this(type, true);
  }

  public SimpleSelectionModel(RowSelectType rowSelectType, boolean selectAllEnabled) {
    // A null type is replaced with NONE, so getRowSelectType never returns null.
    if (rowSelectType == null) {
      rowSelectType = RowSelectType.NONE;
    }
    this.type = rowSelectType;
    this.selectAllEnabled = selectAllEnabled;
  }

  @Override
  public RowSelectType getRowSelectType() {
    return type;
  }

  @Override
  public boolean isSelectAllEnabled() {
    // For example, a model built with SINGLE and true returns false here because the type is not
    // MULTIPLE, and MULTIPLE_ALL_DISABLED returns false because of its flag.
    return this.selectAllEnabled && this.type == RowSelectType.MULTIPLE;
  }

}
