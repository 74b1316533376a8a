/*
 * Represents one dashboard filter: a key plus the distinct values met so far, each flagged as
 * included or excluded. Values are stored by their text. They are returned as a fresh list sorted
 * with the comparator given at construction.
 */
package com.lantato.tvc.core.gui.dashboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A filter for a dashboard.
 */
public class Filter {

    /**
     * One entry per distinct value text; the entry's flag is shared by every later add of that
     * value.
     */
    private final Map<String, SelectValue> selectValues = new HashMap<String, SelectValue>();
    private final String key;
    private final Comparator<SelectValue> comparator;

    public Filter(String key, Comparator<SelectValue> comparator) {
        this.key = key;
        this.comparator = comparator;
    }

    public static class SelectValue {
        private final String selectValue;
        private boolean included;

        /**
         * New values start as included until add applies the caller's flag.
         */
        public SelectValue(String selectValue) {
            this.selectValue = selectValue;
            this.included = true;
        }

        public boolean isIncluded() {
            return included;
        }

        public void setIncluded(boolean included) {
            this.included = included;
        }

        public String getSelectValue() {
            return selectValue;
        }
    }

    /**
     * Only the first add of a value sets its flag. For example, add("A", false) then add("A",
     * true) both return false.
     */
    public boolean add(String value, boolean isIncluded) {
        if (!selectValues.keySet().contains(value)) {
            SelectValue select = new SelectValue(value);
            selectValues.put(value, select);
            select.setIncluded(isIncluded);
        }
        return selectValues.get(value).isIncluded();
    }

    public Collection<SelectValue> getSelectValues() {
        // Sorting happens on a copy for each call, so the stored map is never reordered.
        List<SelectValue> values = new ArrayList<SelectValue>();
        values.addAll(selectValues.values());
        Collections.sort(values, comparator);
        return values;
    }

    public String getKey() {
        return this.key;
    }
}
