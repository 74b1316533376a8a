/*
 * A table column built from a form field that can return its field definition.
 */
package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.core.gui.table.Column;

public interface FieldColumn extends Column {

    FieldDef getField();
}
