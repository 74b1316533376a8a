/*
 * Describes one top panel form field: its label in each locale, select expression, link, named
 * settings, auto-complete options and the handlers that load, range and render its value. asColumn
 * adapts it to a table column for a given locale, and init finishes the definition, which in
 * BaseField makes it read-only.
 */
package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.core.db.access.AccessAware;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldCellRenderer;

import java.util.Locale;

public interface FieldDef extends AccessAware {

    String getLabel();
    String getLabel(Locale locale);
    String getExpression();
    String getHref();
    String getSetting(String name);
    DataHandler getDataHandler();
    RangeHandler getRangeHandler();
    FieldCellRenderer getFieldCellRenderer();

    Column asColumn(Locale locale);
    boolean isEditable();
    void init();
    boolean isAutoComplete();
    String getAutoCompleteHandler();
    String getAutoCompleteSettings();
}
