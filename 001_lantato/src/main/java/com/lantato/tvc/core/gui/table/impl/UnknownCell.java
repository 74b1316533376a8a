/*
 * A LocalizedCell built from the given column and updater with the fixed second argument 0, adding
 * no behaviour of its own.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Column;

public class UnknownCell extends LocalizedCell {
  public UnknownCell(final Column column, final Updater updater) {
    super(column, 0, updater);
  }
}
