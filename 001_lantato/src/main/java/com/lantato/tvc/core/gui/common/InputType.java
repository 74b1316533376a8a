/*
 * Lists form input kinds, each with a lowercase text form that toString returns, and parses text
 * into a kind.
 */
package com.lantato.tvc.core.gui.common;

import com.lantato.tvc.core.util.StringUtils;

public enum InputType {
    TEXTBOX("textbox"), TEXTAREA("textarea"), COMBOBOX("combobox"), LISTBOX("listbox"), RADIOBUTTON("radiobutton"), CHECKBOX("checkbox"), DATEPICKER("datepicker");

    private final String name;

    InputType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns null when nothing matches.
     */
    public static InputType parse(String s) {
        return parse(s, null);
    }

    /**
     * Matching ignores case and checks each constant's text or its enum name, so "DatePicker" and
     * "DATEPICKER" both give DATEPICKER, and "date" is an extra alias for it; text rejected by the
     * isOnlyWhitespaceOrEmpty check, or matching nothing, yields defaultValue.
     */
    public static InputType parse(String s, InputType defaultValue) {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
            for (InputType inputType : InputType.values()) {
                if (s.equalsIgnoreCase(inputType.name) || s.equalsIgnoreCase(inputType.name())) {
                    return inputType;
                }
            }

            if ("date".equalsIgnoreCase(s)) {
                return DATEPICKER;
            }
        }
        return defaultValue;
    }
}
