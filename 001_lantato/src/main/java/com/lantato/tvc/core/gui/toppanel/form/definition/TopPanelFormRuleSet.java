/*
 * Registers the digester rules that turn a Form XML definition into section and field definition
 * objects. Each Section element pushes a SectionDef, and each Field or Separator inside it pushes
 * a BaseField or SeparatorField. Child elements then call setters on whatever object is on top of
 * the digester stack. When an element closes, addSetNext hands the object to addField or
 * addSection on the object beneath it. Every child of a field's Settings goes through one shared
 * SettingRule, which keeps the current setting name and text between its begin, body and end
 * callbacks. Access rules are attached to fields, separators and sections alike.
 */
package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSetBase;
import com.lantato.tvc.core.db.util.digester.AccessRule;
import com.lantato.tvc.core.gui.table.impl.xml.XMLTableColumnRuleSet;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>
 * Rule Set for TopPanelForms
 * </p>
 * <p>
 * <pre>
 * &lt;Form&gt;
 *   &lt;Section&gt;
 *     &lt;Field&gt;
 *       &lt;Label&gt;[sl]User Name[/sl]&lt;/Label&gt;
 *       &lt;Expression&gt;PROPERTY1&lt;/Expression&gt;
 *       &lt;Type&gt;String&lt;/Type&gt;
 *       &lt;Href&gt;#{ctx.getField().getValueAsString()}&lt;/Href&gt;
 *       &lt;Editable/&gt;
 *       &lt;Settings&gt;
 *         &lt;Countries&gt;Uk, USA&lt;/Countries&gt;
 *         &lt;Setting name="Region"/&gt;
 *       &lt;/Settings&gt;
 *       &lt;DataHandler&gt;com.lantato.tvc.Foo&lt;/DataHandler&gt;
 *       &lt;Access&gt;
 *         &lt;Role&gt;abc&lt;/Role&gt;
 *       &lt;/Access&gt;
 *     &lt;/Field&gt;
 *   &lt;/Section&gt;
 * &lt;/Form&gt;
 * </pre>
 * </p>
 */
class TopPanelFormRuleSet
        extends RuleSetBase
{
    /**
     * @see com.lantato.tvc.commons.digester.RuleSet#addRuleInstances(com.lantato.tvc.commons.digester.Digester)
     */
    @Override
    public void addRuleInstances( Digester digester )
    {
        // The section object must be on the stack before its fields, so that the addSetNext rule
        // for Field finds the SectionDef directly beneath each new field.
        digester.addObjectCreate( "Form/Section", SectionDef.class );
        digester.addCallMethod( "Form/Section/RenderType", "setRenderType", 0 );

        // Every Field element becomes a BaseField, and the Label, Editable, Settings and handler
        // rules below all act on it while it is on top of the stack.
        digester.addObjectCreate( "Form/Section/Field", BaseField.class );
        // LabelRule receives one text per locale and stores each one on the field.
        digester.addRule( "Form/Section/Field/Label", new LabelRule() );
        digester.addCallMethod( "Form/Section/Field/Expression", "setExpression", 0 );
        // The mere presence of an Editable element marks the field editable; its text and
        // attributes are ignored.
        digester.addRule( "Form/Section/Field/Editable", new EditableRule() );
        digester.addCallMethod( "Form/Section/Field/Href", "setHref", 0 );
        // One SettingRule instance serves every child of Settings, so its name and value fields
        // always describe the element currently being processed.
        SettingRule settings = new SettingRule();
        // The last segment stands for the Settings child elements, which SettingRule.begin tells
        // apart by name, such as Countries or Setting in the documented example.
        digester.addRule( "Form/Section/Field/Settings/?", settings );
        digester.addCallMethod( "Form/Section/Field/DataHandler", "setDataHandlerClass", 0 );
        digester.addCallMethod( "Form/Section/Field/RangeHandler", "setRangeHandlerClass", 0 );
        digester.addCallMethod( "Form/Section/Field/FieldCellRenderer", "setFieldCellRendererClass", 0 );
        digester.addCallMethod( "Form/Section/Field/AutoCompleteHandler", "setAutoCompleteHandler", 0 );
        digester.addCallMethod( "Form/Section/Field/AutoCompleteSettings", "setAutoCompleteSettings", 0 );
        digester.addCallMethod( "Form/Section/Field/AutoComplete", "setAutoComplete", 0 );

        // A Separator is pushed and attached to its section like a field, but it gets none of the
        // field property rules.
        digester.addObjectCreate( "Form/Section/Separator", SeparatorField.class );
        digester.addSetNext( "Form/Section/Separator", "addField", FieldDef.class.getName() );

        // Each of the three element kinds gets its own AccessRule instance, attached under its own
        // Access child.
        addAccessControlRules( digester, "Form/Section/Field" );
        addAccessControlRules( digester, "Form/Section/Separator" );
        addAccessControlRules( digester, "Form/Section" );

        // Closing a Field passes the BaseField to addField of the SectionDef below it, with the
        // parameter typed as FieldDef.
        digester.addSetNext( "Form/Section/Field", "addField", FieldDef.class.getName() );
        digester.addSetNext( "Form/Section", "addSection", SectionDef.class.getName() );
    }

    /**
     * Binds one AccessRule to six Access children under the given base pattern. For example, a
     * base of Form/Section/Field yields Form/Section/Field/Access/Role through
     * Form/Section/Field/Access/Mask.
     */
    private void addAccessControlRules(Digester digester, final String aBasePattern)
    {
        Rule aclRule = new AccessRule();
        String pattern = aBasePattern + "/Access";
        digester.addRule( pattern + "/Role", aclRule );
        digester.addRule( pattern + "/Group", aclRule );
        digester.addRule( pattern + "/Person", aclRule );
        digester.addRule( pattern + "/User", aclRule );
        digester.addRule( pattern + "/Program", aclRule );
        digester.addRule( pattern + "/Mask", aclRule );
    }

    /**
     * The Label element in a Field definition is extended with
     * multilingual support. Use this rule to handle language specific labels.
     *
     */
    private static class LabelRule
            extends MultilingualRule
    {
        /**
         * @see com.lantato.tvc.core.xml.digester.rules.MultilingualRule#setText(java.util.Locale, String)
         */
        @Override
        public void setText( Locale locale, String aText )
        {
            ((BaseField)digester.peek()).setLabel( aText, locale );
        }
    }

    /**
     * Flags the field on top of the stack as editable as soon as its Editable element opens.
     */
    private static class EditableRule
            extends Rule
    {

        /**
         * @see com.lantato.tvc.commons.digester.Rule#begin(java.lang.String, java.lang.String,
         * org.xml.sax.Attributes)
         */
        @Override
        public void begin( String namespace, String name, Attributes attributes )
                throws Exception
        {
            ((BaseField)digester.peek()).setEditable( true );
        }
    }

    /**
     * Carries a setting's name from begin and its text from body over to end, where both are
     * stored on the field.
     */
    private static class SettingRule
            extends Rule
    {
        /**
         * Maps form-specific element names to the setting names stored on the field. These are
         * checked before the table column mapping.
         */
        private static final Map<String, String> FORM_SETTINGS;

        static
        {
            FORM_SETTINGS = Collections.unmodifiableMap( loadCustomSettings() );
        }

        private String settingName;
        private String settingValue;

        /**
         * Builds the three form-specific entries, for example MaxLength becomes "Max Length".
         */
        private static Map<String, String> loadCustomSettings()
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put( "MaxLength", "Max Length" );
            map.put( "MaxRows", "Max Rows" );
            map.put( "ValueIfEmpty", "Value If Empty" );
            return map;
        }

        /**
         * @see com.lantato.tvc.commons.digester.Rule#begin(java.lang.String, java.lang.String,
         * org.xml.sax.Attributes)
         */
        @Override
        public void begin( String namespace, String name, Attributes attributes )
                throws Exception
        {
            // A generic Setting element takes its name from the name attribute, so a Setting
            // element with name Region yields "Region".
            if ( "Setting".equals( name ) )
            {
                settingName = attributes.getValue( "name" );
            }
            else
            {
                // Any other element name is translated through FORM_SETTINGS first. For example,
                // ValueIfEmpty becomes "Value If Empty".
                String setting = FORM_SETTINGS.get( name );
                if ( !StringUtils.isOnlyWhitespaceOrEmpty( setting ) )
                {
                    name = setting;
                }
                else
                {
                    // With no non-blank form entry, the table column element map is tried next. If
                    // that gives nothing either, the raw element name is kept, so Countries stays
                    // "Countries".
                    setting = (String)XMLTableColumnRuleSet.getElementToSettingMap().get( name );
                    if ( !StringUtils.isOnlyWhitespaceOrEmpty( setting ) )
                    {
                        name = setting;
                    }
                }
                settingName = name;
            }
        }

        /**
         * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
         */
        @Override
        public void body( String aNamespace, String aName, String text )
                throws Exception
        {
            // Keeps the element text until end, because the setting is only written once the
            // element closes.
            settingValue = text;
        }

        /**
         * @see com.lantato.tvc.commons.digester.Rule#end(java.lang.String, java.lang.String)
         */
        @Override
        public void end( String aNamespace, String aName )
                throws Exception
        {
            // The setting is applied only when a BaseField is on top; any other object there is
            // left untouched.
            Object top = digester.peek();
            if ( top instanceof BaseField )
            {
                ((BaseField)top).setSetting( settingName, settingValue );
            }
        }
    }
}
