/*
 * Collects name and value text from property elements and, when a property element closes, hands
 * the pair to the object on top of the digester stack. One instance is registered for the property
 * element and its name and value children, so the two fields carry state from the body callbacks
 * to the end callback. Subclasses decide what the pair does by overriding the two hooks, which do
 * nothing here.
 */
package com.lantato.tvc.core.db.util.digester;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;

public abstract class AddPropertyRule extends Rule {
    private String propertyName;
    private String propertyValue;

    public AddPropertyRule() {
        super();
    }

    protected void setSetting(final Object o, final String name, final String value) {
        // Empty by default
    }

    protected void setProperty(final Object o, final String name, final String value) {
        // Empty by default
    }

    @Override
    public void body(final String namespace, final String name, final String text) throws Exception {
        if ("name".equals(name)) {
            propertyName = text;
        } else if ("value".equals(name)) {
            propertyValue = text;
        }
    }

    @Override
    public void end(final String namespace, final String name) throws Exception {
        if ("property".equals(name)) {
            if (propertyName != null && propertyValue != null) {
                // A leading percent sign marks a setting, so "%mode" calls setSetting with the
                // name "mode".
                if (propertyName.startsWith("%")) {
                    setSetting(digester.peek(), propertyName.substring(1), propertyValue);
                } else {
                    setProperty(digester.peek(), propertyName, propertyValue);
                }
            }
            // Reset after every property, so a property missing its name or value is skipped
            // instead of being paired with the next one's text.
            propertyName = null;
            propertyValue = null;
        }
    }

    public void addRules(final Digester digester, final String prefix) {
        // A prefix of "Root" or "Root/" gives the same
        // "Root/adminProperties/propertyList/property" pattern.
        String rule = prefix;
        if (!rule.endsWith("/"))
            rule += "/";
        rule += "adminProperties/propertyList/property";

        digester.addRule(rule, this);
        digester.addRule(rule + "/name", this);
        digester.addRule(rule + "/value", this);
    }
}
