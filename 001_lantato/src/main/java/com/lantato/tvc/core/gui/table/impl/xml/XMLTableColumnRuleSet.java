package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.settings.Settings;
import com.lantato.tvc.core.db.aef.settings.annotation.ColumnSetting;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class XMLTableColumnRuleSet implements RuleSet {
    private static final Logger logger = Logger.getLogger(XMLTableColumnRuleSet.class);

    /**
     * Built once from annotated Settings fields; custom mappings are later added to this same map
     * under its own lock.
     */
    private static final Map<String, String> ELEMENT_SETTINGS_MAP = createElementToSettingMap();

    /**
     * Gets the mapping between XML element names and column settings that are
     * recognized by this rule set.
     * 
     * @return the map, which cannot be modified.
     */
    public static Map<String, String> getElementToSettingMap() {
        // The read-only view is backed by the live map, so later custom mappings appear in it.
        return Collections.unmodifiableMap(ELEMENT_SETTINGS_MAP);
    }
    
    /**
     * Gets the name of XML element for the given setting.
     * @param setting the name of the setting.
     * @return the name of the XML element that will be used to populate the
     *          value of the setting or {@code null} if no such element supported.
     */
    public static String getElementForSetting(String setting) {
        Map<String, String> map = getElementToSettingMap();
        Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();
            // Lookup is a linear scan by value; with several elements mapped to one setting, the
            // first key in TreeMap order wins.
            if (CompareUtils.compare(setting, entry.getValue())==0) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Registers custom mapping between an XML element name used during XML
     * processing and the column setting value to which the value of the element
     * shall be mapped.
     * <p>
     * Example usage:
     * 
     * <pre>
     * public static void main(String[] args) {
     *     XMLTableColumnRuleSet.registerCustomMapping(
     *             &quot;CUSTOM_FIELD&quot;,
     *             &quot;CUSTOM_FIELD&quot;);
     * }
     * </pre>
     * 
     * Doing this means a {@code <CUSTOM_FIELD>VALUE</CUSTOM_FIELD>} will result
     * in the {@code CUSTOM_FIELD} settings value being mapped to
     * &quot;VALUE&quot;, which is equivalent to using the {@code <Setting>}
     * element like in
     * {@code <Setting name="CUSTOM_FIELD" value="VALUE" />}.
     * 
     * @param element
     *            the XML element name
     * @param setting
     *            the setting name
     */
    public static void registerCustomMapping(String element, String setting) {
        // Null arguments are ignored silently.
        if (element!=null && setting!=null) {
            synchronized(ELEMENT_SETTINGS_MAP) {
                // Existing mappings, built-in or custom, are never replaced; a duplicate only logs
                // a warning.
                if (ELEMENT_SETTINGS_MAP.containsKey(element)) {
                    logger.warn(String.format("The element '%s' is already mapped to the setting '%s'. It is not allowed to remove an already existing mapping!", element, ELEMENT_SETTINGS_MAP.get(element)));
                } else {
                    logger.info(String.format("Adding custom element/setting mapping [element=%s, setting=%s]",element,setting));
                    // Only rule sets that call addRuleInstances after this registration pick up
                    // the new element.
                    ELEMENT_SETTINGS_MAP.put(element, setting);
                }
            }
        }
    }
    
    private static Map<String, String> createElementToSettingMap() {
        Map<String, String> m = new TreeMap<String, String>();
        // Loop through all the setting names declared in the setting class
        // and see if there are any entries annotated with the
        // ColumnSetting annotation
        for (Field field : Settings.class.getFields()) {
            ColumnSetting cs = field.getAnnotation(ColumnSetting.class);
            if (cs != null) {
                // An empty annotation value means the field has no XML element and is skipped.
                String element = StringUtils.nullIfEmpty(cs.value());
                if (element != null) {
                    try {
                        // Static fields are read with a null instance; any failure, such as a null
                        // value or an instance field, skips that field.
                        m.put(element, field.get(null).toString());
                    } catch (Throwable t) {
                        // Ignored
                    }
                }
            }
        }
        return m;
    }

    public XMLTableColumnRuleSet() {
        super();
    }

    @Override
    public String getNamespaceURI() {
        return null;
    }

    /**
     * Adds the rules using the given {@code digester}.
     * <p>
     * This implementation contains rules to handle the following format:
     * <p>
     * 
     * <pre>
     * &lt;Column ref="optional reference"&gt;
     * 		&lt;Name&gt;name&lt;/Name&gt;
     * 		&lt;Label&gt;Name&lt;/Label&gt;
     * 		&lt;Href&gt;display.name&lt;/Href&gt;
     * 		&lt;Alt&gt;tooltip.name&lt;/Alt&gt;
     * 		&lt;User&gt;user&lt;/User&gt;
     * 		&lt;Expression&gt;expression&lt;/Expression&gt;
     * 		&lt;RangeHref&gt;display.className.name&lt;/RangeHref&gt;
     * 		&lt;UpdateURL&gt;updateURL.name&lt;/UpdateURL&gt;
     * 		&lt;GroupHeader&gt;group header&lt;/GroupHeader&gt;
     * 		&lt;GroupHeaderBGColor&gt;color&lt;/GroupHeaderBGColor&gt;
     * 		&lt;Description&gt;description&lt;/Description&gt;
     * 		&lt;Setting name="SETTING_NAME" value="SETTING_VALUE" /&gt;
     * &lt;/Column&gt;
     * </pre>
     * 
     * In addition, every element registered in the element to setting map is
     * mapped to its column setting.
     * 
     * @param digester
     *            the digester to add the rules to
     */
    @Override
    public void addRuleInstances(Digester digester) {
        // Create a new Column definition as soon as an element is encountered
        digester.addRule("*/Column", new CreateColumnDefRule());
        // Set other properties from the attributes
        digester.addSetProperties("*/Column");
        // Start setting properties
        digester.addCallMethod("*/Column/Name", "setName", 0);
        digester.addRule("*/Column/Label", new AddColumnLabelRule());
        digester.addCallMethod("*/Column/Href", "setHref", 0);
        digester.addRule("*/Column/Alt", new AddColumnAltRule());
        digester.addCallMethod("*/Column/User", "addUser", 0);
        digester.addCallMethod("*/Column/Expression", "setExpression", 0);
        digester.addCallMethod("*/Column/RangeHref", "setRangeHref", 0);
        digester.addCallMethod("*/Column/UpdateURL", "setUpdateURL", 0);
        digester.addRule("*/Column/GroupHeader", new AddGroupHeaderRule());
        digester.addCallMethod("*/Column/GroupHeaderBGColor",
                "setGroupHeaderBGColor", 0);
        digester.addRule("*/Column/Description", new AddDescriptionRule());
        digester.addRule("*/Column/Setting", new AddCustomSettingRule());
        AddSettingRule addSettingRule = new AddSettingRule();
        // Iterating without the map's lock; a mapping registered concurrently could disturb this
        // loop.
        Iterator<String> itr = ELEMENT_SETTINGS_MAP.keySet().iterator();
        while (itr.hasNext()) {
            digester.addRule("*/Column/"+itr.next(), addSettingRule);
        }
    }

    /**
     * A rule that constructs the column definition prototype and pushes it onto
     * the stack when an column element is encountered.
     * <p>
     * Upon completion of the XML element the column definition prototype will
     * create a final definition which will be added to the parent table.
     * 
     */
    private static class CreateColumnDefRule extends Rule {
        public CreateColumnDefRule() {
            super();
        }

        @Override
        public void begin(String namespace, String name, Attributes attributes) {
            Object top = getDigester().peek();
            String ref = attributes.getValue("ref");
            // A blank or missing ref gives a fresh empty prototype.
            if (StringUtils.isOnlyWhitespaceOrEmpty(ref)) {
                // No reference, just push another prototype
                getDigester().push(new ColumnDefPrototype());
            } else {
                // Load referenced column
                ColumnDefRef columnRef = null;
                try {
                    columnRef = ColumnDefRef.get(ref);
                } catch (TVCException t) {
                    // A reference that fails to load is logged and replaced with an empty
                    // prototype, so the parse continues.
                    logger.error("Problem to load referred column [ref=" + ref
                            + "]", t);
                }
                if (columnRef != null) {
                    // Successfully loaded the column!
                    ColumnDefPrototype cdp = null;
                    // Directly under a table, the reference is recorded as a dependency so
                    // development mode can detect changes to it.
                    if (top instanceof XMLTableDef.UpdatableXMLTableDef) {
                        // The ref can be modified so we add it as a dependency
                        // of the Table. in case the reference is updated.
                        columnRef
                                .addDependencies((XMLTableDef.UpdatableXMLTableDef) top);
                        // Use the updatable prototype instance from here on.
                        cdp = columnRef.getColumnDefPrototype();
                    } else if (top instanceof ColumnDefRef) {
                        // Nested dependencies
                        ColumnDefRef cdr = (ColumnDefRef) top;
                        // Inside another reference, the outer reference is linked to this one and
                        // passes the dependency upward.
                        cdr.setDerivedFrom(columnRef);
                        // Alright, the nested ref promised to add the dependency
                        // further up in the stack.
                        // Use the updatable prototype from here.
                        cdp = cdr.getColumnDefPrototype();
                    }
                    // For safety we have to copy any prototype we are going to
                    // use. Otherwise multiple tables with columns having same
                    // reference would manipulate the same prototype instance.
                    getDigester().push(cdp.copy());
                } else {
                    // Create an empty prototype
                    getDigester().push(new ColumnDefPrototype());
                }
            }
        }

        @Override
        public void end(String namespace, String name) {
            // end must pop exactly what begin pushed, so the stack top after the pop is the
            // enclosing table or reference.
            Object col = getDigester().pop();
            Object next = getDigester().peek();
            if (col instanceof ColumnDefPrototype) {
                ColumnDefPrototype cdp = (ColumnDefPrototype) col;
                if (next instanceof XMLTableDef.UpdatableXMLTableDef) {
                    XMLTableDef.UpdatableXMLTableDef table = (XMLTableDef.UpdatableXMLTableDef) next;
                    /*
                     * Add the column to the table.
                     */
                    try {
                        // The column index is the current column count, so indices follow document
                        // order; a rejected column does not take an index.
                        table.addColumn(cdp.createDef(table.getOrigin(),
                                table.columns.size()));
                    } catch (TVCException tvce) {
                        // A column that cannot be built is logged and dropped; the rest of the
                        // table still loads.
                        logger.warn("Unable to create column " + cdp, tvce);
                    }
                } else if (next instanceof ColumnDefRef) {
                    ColumnDefRef cdr = (ColumnDefRef) next;
                    // Inside a referenced column definition, the finished prototype becomes that
                    // reference's content.
                    cdr.setColumnDefPrototype(cdp);
                }
            }
        }
    }

    /**
     * A rule that maps the mapped value of a given XML element to a
     * column settings
     * 
     */
    private static class AddSettingRule extends Rule {
        /** The XML value */
        private String value;

        /**
         * Constructs this rule....
         */
        public AddSettingRule() {
            super();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lantato.tvc.commons.digester.Rule#begin(java.lang.String,
         * java.lang.String, org.xml.sax.Attributes)
         */
        @Override
        public void begin(String namespace, String name, Attributes attributes) {
            // The value attribute takes priority over the element body.
            value = attributes.getValue("value");
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String,
         * java.lang.String, java.lang.String)
         */
        @Override
        public void body(String namespace, String name, String text) {
            // Body text is used, trimmed, only when the attribute is blank or missing.
            if (text != null && StringUtils.isOnlyWhitespaceOrEmpty(value)) {
                value = text.trim();
            }
        }

        @Override
        public void end(String namespace, String name) {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
                Object top = getDigester().peek();
                if (top instanceof ColumnDefPrototype) {
                    ColumnSettingsImpl settings = ((ColumnDefPrototype) top)
                            .getSettings();
                    // The element name selects the setting; elements without a mapping are
                    // ignored.
                    String setting = ELEMENT_SETTINGS_MAP.get(name);
                    if (setting!=null) {
                        settings.setSetting(setting, value);
                    }
                }
            }
            // Cleared on every end because one rule instance is shared by all mapped elements.
            value = null;
        }

    }

    /**
     * A rule that will map the values from a custom setting to an actual
     * column settings.
     * <p>
     * This rule handles the following XML format:
     * 
     * <pre>
     * &lt;Setting name="CUSTOM_SETTING_NAME" value="CUSTOM_SETTING_VALUE"&gt;optional setting value&lt;/Setting&gt;
     * </pre>
     * 
     * This rule sets the value for the {@code CUSTOM_SETTING_NAME} setting on
     * the column.
     * 
     */
    private static class AddCustomSettingRule extends Rule {
        private String name;
        private String value;

        public AddCustomSettingRule() {
            // Nothing
        }

        @Override
        public void begin(String ns, String n, Attributes attributes) {
            name = attributes.getValue("name");
            value = attributes.getValue("value");
        }

        @Override
        public void body(String ns, String n, String text) {
            // An explicit value attribute, even an empty one, wins over the body text.
            if (value==null && text!=null) {
                value = text.trim();
            }
        }

        @Override
        public void end(String ns, String n) {
            // Fields are reset only when both name and value were found, so a Setting without a
            // name keeps its value for the next Setting.
            if (name!=null && value!=null) {
                Object top = getDigester().peek();
                if (top instanceof ColumnDefPrototype) {
                    ColumnDefPrototype cdp = (ColumnDefPrototype) top;
                    cdp.getSettings().setSetting(name, value);
                }
                name = null;
                value = null;
            }
        }
        
    }

    private static abstract class ColumnMultilingualRule extends MultilingualRule {
        public ColumnMultilingualRule() {
            super();
        }

        @Override
        public final void setText(Locale locale, String text) {
            // Text outside a column prototype, for example within a reference wrapper, is dropped.
            Object top = getDigester().peek();
            if (top instanceof ColumnDefPrototype) {
                setText((ColumnDefPrototype) top, locale, text);
            }
        }

        protected abstract void setText(ColumnDefPrototype column,
                Locale locale, String text);
    }

    private static class AddColumnLabelRule extends ColumnMultilingualRule {
        private AddColumnLabelRule() {
            super();
        }

        @Override
        protected void setText(ColumnDefPrototype column, Locale locale,
                String text) {
            column.addLabel(text, locale);
        }
    }

    private static class AddColumnAltRule extends ColumnMultilingualRule {
        private AddColumnAltRule() {
            super();
        }

        @Override
        protected void setText(ColumnDefPrototype column, Locale locale,
                String text) {
            column.addAlt(text, locale);
        }
    }

    private static class AddDescriptionRule extends ColumnMultilingualRule {
        private AddDescriptionRule() {
            super();
        }

        @Override
        protected void setText(ColumnDefPrototype column, Locale locale,
                String text) {
            column.addDescription(text, locale);
        }
    }

    private static class AddGroupHeaderRule extends ColumnMultilingualRule {
        private AddGroupHeaderRule() {
            super();
        }

        @Override
        protected void setText(ColumnDefPrototype column, Locale locale,
                String text) {
            column.addGroupHeader(text, locale);
        }
    }

}
