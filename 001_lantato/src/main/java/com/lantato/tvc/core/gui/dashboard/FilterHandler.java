/*
 * Lets a class supply a filter's select statements and derive its filter values from selected
 * data.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.db.table.evaluator.SelectedData;

import java.util.Collection;
import java.util.Locale;

public interface FilterHandler {
    Collection<String> selects();

    Collection<String> filterAs(SelectedData selectedData, Locale locale);
}
