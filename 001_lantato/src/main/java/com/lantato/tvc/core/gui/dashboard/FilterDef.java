package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Definition of one dashboard filter: either a handler class or a select expression, a label and
 * the values included or excluded by default.
 */
public class FilterDef {

    private String handler;
    /**
     * Holds a message key or plain text; getLabel resolves it for each locale.
     */
    private String label;
    private String expression;
    /**
     * Null until a value is added, so a filter without defaults can be told apart.
     */
    private List<String> defaultIncludes;
    private List<String> defaultExcludes;

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    /**
     * The label is resolved as a message key, e.g. "emxFramework.Label.Type", and given as it is
     * when no message exists.
     */
    public String getLabel(Locale locale) {
        return new ApplicationMultilingualText(label).getText(locale);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public List<String> getDefaultIncludes() {
        // Returns the list itself, not a copy, so changes through it change this definition; it is
        // null when no include was added.
        return defaultIncludes;
    }

    public void addDefaultInclude(String value) {
        if (defaultIncludes == null) {
            defaultIncludes = new ArrayList<String>();
        }
        defaultIncludes.add(value);
    }

    public List<String> getDefaultExcludes() {
        // Like the includes: the live list, or null until addDefaultExclude is first called.
        return defaultExcludes;
    }

    public void addDefaultExclude(String value) {
        if (defaultExcludes == null) {
            defaultExcludes = new ArrayList<String>();
        }
        defaultExcludes.add(value);
    }
}
