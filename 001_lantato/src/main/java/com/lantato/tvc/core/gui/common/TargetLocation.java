/*
 * Lists link target locations, each carrying the target string that toString returns, and parses
 * text into them by that string or by constant name.
 */
package com.lantato.tvc.core.gui.common;

import com.lantato.tvc.core.util.StringUtils;

public enum TargetLocation {
    SELF("_self"), BLANK("_blank"), TOP("_top"), PARENT("_parent"), MEDIA("_media"),
    SEARCH("_search"), CONTENT("content"), HIDDEN_FRAME("hiddenFrame"), TABLE_HIDDEN_FRAME("tableHiddenFrame"),
    /**
     * POPUP and POPUP_MODAL share the target "popup"; values() is scanned in declaration order, so
     * parsing "popup" returns POPUP and POPUP_MODAL is reachable only by its constant name.
     */
    POPUP("popup"), POPUP_MODAL("popup"), CARD("card"), SIDEPANEL("sidepanel");

    private final String target;

    TargetLocation(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return target;
    }

    public static TargetLocation parse(String s) {
        return parse(s, null);
    }

    /**
     * Text rejected by the whitespace check, or matching no constant, yields defaultValue.
     */
    public static TargetLocation parse(String s, TargetLocation defaultValue) {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
            for (TargetLocation value : TargetLocation.values()) {
                if (value.target.equalsIgnoreCase(s) || value.name().equalsIgnoreCase(s)) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
