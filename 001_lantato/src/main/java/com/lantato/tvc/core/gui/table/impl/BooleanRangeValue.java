/*
 * Boolean entry of a range list, holding the boolean and a localized label looked up once at
 * construction. The label key is yes/no by default or true/false when showYesOrNo is false, and
 * English is used when no locale is given.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.util.MessageUtils;

import java.util.Locale;

public class BooleanRangeValue implements RangeValue {
    private final boolean value;
    private final String display;

    public BooleanRangeValue(boolean value) {
        this(value, true, null);
    }

    public BooleanRangeValue(boolean value, Locale locale) {
        this(value, true, locale);
    }

    public BooleanRangeValue(boolean value, boolean showYesOrNo, Locale locale) {
        this.value = value;
        this.display = MessageUtils.getMessage(locale != null ? locale : Locale.ENGLISH, value ? (showYesOrNo ? "tvc.core.label.yes" : "tvc.core.label.true") : (showYesOrNo ? "tvc.core.label.no" : "tvc.core.label.false"));
    }

    public String getDisplayValue() {
        return display;
    }

    /**
     * Always lowercase, whatever the locale or label style.
     */
    public String getValue() {
        return value ? "true" : "false";
    }

    /**
     * Only another BooleanRangeValue may be passed; any other type throws ClassCastException. True
     * sorts first: true against false gives -1.
     */
    @Override
    public int compareTo(RangeValue o) {
        BooleanRangeValue b = (BooleanRangeValue) o;
        if (value == b.value) return 0;
        // TRUE < FALSE
        return value ? -1 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof BooleanRangeValue) {
            BooleanRangeValue b = (BooleanRangeValue) o;
            return value == b.value;
        }
        return false;
    }

    /**
     * Every instance hashes to 1, which agrees with equals since equal values share a hash.
     */
    @Override
    public int hashCode() {
        return 1;
    }
}
