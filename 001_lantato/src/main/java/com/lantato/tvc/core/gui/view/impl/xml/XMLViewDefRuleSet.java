package com.lantato.tvc.core.gui.view.impl.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.view.impl.xml.XMLViewDef.UpdatableViewDef;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Handles the definition of XML-based view definition.
 * 
 */
public class XMLViewDefRuleSet implements RuleSet {
    private static final Logger logger = Logger.getLogger(XMLViewDefRuleSet.class);

    @Override
    public String getNamespaceURI() {
        return null;
    }

    @Override
    public void addRuleInstances(final Digester digester) {
        // The 0 argument passes the element's body text as the single method parameter.
        digester.addCallMethod("View/Role", "setRoleName", 0);
        digester.addCallMethod("View/ToolBar", "setToolBarName", 0);
        digester.addCallMethod("View/ContextMenu", "setContextMenuName", 0);
        digester.addCallMethod("View/ExpandMode", "setExpandMode", 0);
        digester.addRule("View/DisplayName", new AddDisplayNameRule());
        digester.addRule("View/Filter", new AddFilterRule());
        digester.addRule("View/Table", new AddTableRule());
        digester.addCallMethod("View/DisplayMode", "setDisplayMode", 0);
    }

    /**
     * Base rule for adding text-oriented element (e.g. filters).
     * 
     */
    private abstract static class AddRule extends Rule {
        private String name;
        private boolean enabled;

        @Override
        public void begin(final String namespaceURI, final String localName, final Attributes attributes) {
            // Reset per element, because one rule instance handles all matching elements in turn.
            this.name = null;
            // Either "enabled" or "default" set to "true" (case-insensitive) marks the entry;
            // missing attributes count as false.
            this.enabled = Boolean.valueOf(attributes.getValue("enabled"))
                    || Boolean.valueOf(attributes.getValue("default"));
        }

        @Override
        public void body(final String namespace, final String name, final String text) {
            if (text != null) {
                this.name = text.trim();
            }
        }

        @Override
        public void end(final String namespaceURI, final String localName) {
            Object top = getDigester().peek();
            if (top instanceof UpdatableViewDef) {
                UpdatableViewDef def = (UpdatableViewDef) top;
                // An empty element produces no body text and is skipped; whitespace-only text
                // trims to "" and is then ignored by the setters.
                if (this.name != null) {
                    add(def, this.name, this.enabled);
                }
            } else if (logger.isDebugEnabled()) {
                // A misplaced element is only logged at debug level and otherwise silently
                // ignored.
                logger.debug("The element is not correctly positioned [parent=" + top.getClass().getName() + "]");
            }
        }

        /**
         * Adds an element to the view definition.
         * 
         * @param def the definition to add the element to
         * @param name the name of the entry to add
         * @param enabled whether the parameter is enabled (i.e. selected by default)
         */
        protected abstract void add(UpdatableViewDef def, String name, final boolean enabled);
    }

    /**
     * Rule to handle the definition of filters in the view.
     * 
     */
    private static class AddFilterRule extends AddRule {
        @Override
        protected void add(final UpdatableViewDef def, final String name, final boolean enabled) {
            try {
                def.addFilter(name, enabled);
            } catch (TVCException tvce) {
                logger.warn("Problem to add filter [name=" + name + "]", tvce);
            }
        }
    }

    /**
     * Rule to handle the definition of tables in the view.
     * 
     */
    private static class AddTableRule extends AddRule {
        @Override
        protected void add(final UpdatableViewDef def, final String name, final boolean enabled) {
            try {
                def.addTable(name, enabled);
            } catch (TVCException tvce) {
                logger.warn("Problem to add table [name=" + name + "]", tvce);
            }
        }
    }

    /**
     * Rule to handle the definition of the display name of the view.
     * 
     */
    private static class AddDisplayNameRule extends MultilingualRule {
        @Override
        public void setText(final Locale locale, final String text) {
            Object top = getDigester().peek();
            // Text for each locale is added to the view's display name only when the root object
            // is on top of the stack.
            if (top instanceof UpdatableViewDef) {
                UpdatableViewDef def = (UpdatableViewDef) top;
                def.setDisplayName(text, locale);
            }
        }
    }
}
