package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GadgetExpression {

    /**
     * Kept in a TreeMap, so getExpressions returns the expressions in sorted order, and adding an
     * expression again replaces its label.
     */
    private final Map<String,String> expressions = new TreeMap<String, String>();

    public void addExpression(String expression, String label) {
        this.expressions.put(expression, label);
    }

    public List<String> getExpressions() {
        return new ArrayList<String>(expressions.keySet());
    }

    /**
     * Converts the given expression to its label. Will return
     * <code>expression</code> if the label is undefined.
     * @param expression the expression to get the label for
     * @return the label or <code>expression</code> if the look up failed
     */
    public String getExpressionLabel(String expression) {
        // A missing or empty label falls back to the expression itself.
        return StringUtils
                .defaultIfEmpty(expressions.get(expression), expression);
    }
}
