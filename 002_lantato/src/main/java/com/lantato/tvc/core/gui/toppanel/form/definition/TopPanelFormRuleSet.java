/*
 * Registers the digester rules that turn a Form XML document into SectionDef objects holding
 * BaseField and SeparatorField entries. Sections, fields and separators are created when their
 * elements open. While a field sits on top of the digester stack, call-method rules and the custom
 * rules below fill it. When an element closes, set-next rules attach it to its parent through
 * addField or addSection. The custom rules cast or test the stack top as a BaseField, so they are
 * registered only under Form/Section/Field. Access rules are added for fields, separators and
 * sections.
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

class TopPanelFormRuleSet extends RuleSetBase
{
  /**
   * Stores each localized label on the field at the top of the stack. The cast holds because this
   * rule is registered only for Form/Section/Field/Label, where a BaseField is on top.
   */
  private static class LabelRule extends MultilingualRule
  {
    @Override
    public void setText(Locale locale, String label)
    {
      ((BaseField)digester.peek()).setLabel(label, locale);
    }
  }

  /**
   * One instance serves every child of a field's Settings element. The name and value are kept in
   * instance fields from begin through body to end, so this relies on setting elements not
   * nesting.
   */
  private static class SettingRule extends Rule
  {
    /**
     * Maps form-specific element names to setting names. It is checked before the table column
     * map, so an entry here wins when both maps know a name.
     */
    private static final Map<String, String> FORM_SETTINGS = Collections.unmodifiableMap(loadCustomSettings());
    private String settingName;
    private String settingValue;

    private static Map<String, String> loadCustomSettings()
    {
      Map<String, String> map = new HashMap<String, String>();
      map.put("MaxLength", "Max Length");
      map.put("MaxRows", "Max Rows");
      map.put("ValueIfEmpty", "Value If Empty");
      return map;
    }

    @Override
    public void begin(String namespace, String name, Attributes attr) throws Exception
    {
      // A generic Setting element takes its name from the name attribute. Any other element name
      // is translated: for example, MaxLength becomes "Max Length". Names found in neither map are
      // used unchanged.
      if ("Setting".equals(name))
      {
        settingName = attr.getValue("name");
      }
      else
      {
        String setting = FORM_SETTINGS.get(name);
        if (!StringUtils.isOnlyWhitespaceOrEmpty(setting))
        {
          name = setting;
        }
        else
        {
          setting = (String)XMLTableColumnRuleSet.getElementToSettingMap().get(name);
          if (!StringUtils.isOnlyWhitespaceOrEmpty(setting))
          {
            name = setting;
          }
        }
        settingName = name;
      }
      // This is reassigned on every begin, possibly to null, so a value from the previous setting
      // never leaks into the next one.
      settingValue = attr.getValue("value");
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception
    {
      // The value attribute takes precedence; the body text is used only when that attribute is
      // absent. For example, <MaxRows>5</MaxRows> yields "5".
      if (settingValue == null)
      {
        settingValue = text;
      }
    }

    @Override
    public void end(String namespace, String name) throws Exception
    {
      // When the stack top is not a BaseField, the setting is dropped without error.
      Object top = digester.peek();
      if (top instanceof BaseField)
      {
        ((BaseField)top).setSetting(settingName, settingValue);
      }
    }
  }

  /**
   * Marks the field editable by the element's mere presence; its text and attributes are ignored.
   */
  private static class EditableRule extends Rule
  {
    @Override
    public void begin(String namespace, String name, Attributes attr) throws Exception
    {
      ((BaseField)digester.peek()).setEditable(true);
    }
  }

  @Override
  public void addRuleInstances(Digester digester)
  {
    digester.addObjectCreate("Form/Section", SectionDef.class);
    digester.addCallMethod("Form/Section/RenderType", "setRenderType", 0);
    digester.addObjectCreate("Form/Section/Field", BaseField.class);
    digester.addRule("Form/Section/Field/Label", new LabelRule());
    digester.addCallMethod("Form/Section/Field/Expression", "setExpression", 0);
    digester.addRule("Form/Section/Field/Editable", new EditableRule());
    digester.addCallMethod("Form/Section/Field/Href", "setHref", 0);
    SettingRule settings = new SettingRule();
    // The "?" step matches any single child of Settings, so arbitrary setting elements reach the
    // one shared SettingRule.
    digester.addRule("Form/Section/Field/Settings/?", settings);
    digester.addCallMethod("Form/Section/Field/DataHandler", "setDataHandlerClass", 0);
    digester.addCallMethod("Form/Section/Field/RangeHandler", "setRangeHandlerClass", 0);
    digester.addCallMethod("Form/Section/Field/FieldCellRenderer", "setFieldCellRendererClass", 0);
    digester.addCallMethod("Form/Section/Field/AutoCompleteHandler", "setAutoCompleteHandler", 0);
    digester.addCallMethod("Form/Section/Field/AutoCompleteSettings", "setAutoCompleteSettings", 0);
    digester.addCallMethod("Form/Section/Field/AutoComplete", "setAutoComplete", 0);
    // A separator becomes its own object and is attached through the same addField method as a
    // regular field.
    digester.addObjectCreate("Form/Section/Separator", SeparatorField.class);
    digester.addSetNext("Form/Section/Separator", "addField", FieldDef.class.getName());
    addAccessControlRules(digester, "Form/Section/Field");
    addAccessControlRules(digester, "Form/Section/Separator");
    addAccessControlRules(digester, "Form/Section");
    digester.addSetNext("Form/Section/Field", "addField", FieldDef.class.getName());
    digester.addSetNext("Form/Section", "addSection", SectionDef.class.getName());
  }

  /**
   * One AccessRule instance is shared by all six Access child element names under the given
   * pattern.
   */
  private void addAccessControlRules(Digester digester, String pattern)
  {
    Rule aclRule = new AccessRule();
    digester.addRule(pattern + "/Access/Role", aclRule);
    digester.addRule(pattern + "/Access/Group", aclRule);
    digester.addRule(pattern + "/Access/Person", aclRule);
    digester.addRule(pattern + "/Access/User", aclRule);
    digester.addRule(pattern + "/Access/Program", aclRule);
    digester.addRule(pattern + "/Access/Mask", aclRule);
  }
}
