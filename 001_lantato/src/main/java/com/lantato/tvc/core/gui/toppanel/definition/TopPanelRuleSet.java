/*
 * Registers the digester rules that turn a TopPanel XML document into a TopPanelDef. Each
 * FormControl or Control element creates a new control on the stack, and its child elements fill
 * that control through setters or the custom rules below. When the element closes, the control is
 * handed to addControl on the object beneath it. TabMenu, TabProvider and Title/Form are applied
 * to that lower object, which is the TopPanelDef passed to DigesterUtils.parse.
 */
package com.lantato.tvc.core.gui.toppanel.definition;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSetBase;
import com.lantato.tvc.core.db.util.digester.AccessRule;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;

import java.awt.Dimension;
import java.util.Locale;

import org.xml.sax.Attributes;

class TopPanelRuleSet extends RuleSetBase {

	/**
	 * Creates the rules to setup the top panel definition.
	 */
	@Override
	public void addRuleInstances(Digester digester) {
		// Form Controls
		digester.addObjectCreate("TopPanel/Controls/FormControl", FormControl.class);
		// The trailing 0 makes each setter receive the element's body text as its single argument.
		digester.addCallMethod("TopPanel/Controls/FormControl/Icon", "setIcon", 0);
		digester.addCallMethod("TopPanel/Controls/FormControl/IconClass", "setIconClass", 0);
		digester.addCallMethod("TopPanel/Controls/FormControl/Form", "setForm", 0);
		digester.addRule("TopPanel/Controls/FormControl/Label", new LabelRule());
		addAccessControlRules(digester, "TopPanel/Controls/FormControl");
		// addSetNext acts when the element ends, so the control is added only after all its child
		// rules have filled it. Naming ControlDef as the parameter type matches
		// addControl(ControlDef) on the panel definition.
		digester.addSetNext("TopPanel/Controls/FormControl",
				"addControl", "com.lantato.tvc.core.gui.toppanel.definition.ControlDef");

		// Basic Controls
		Class<?>[] intArgs = new Class<?>[] { Integer.class };
		digester.addObjectCreate("TopPanel/Controls/Control", BasicControl.class);
		digester.addCallMethod("TopPanel/Controls/Control/Icon", "setIcon", 0);
		digester.addCallMethod("TopPanel/Controls/Control/IconClass", "setIconClass", 0);
		digester.addCallMethod("TopPanel/Controls/Control/Href", "setHref", 0);
		// intArgs makes the body text convert to Integer before setHeight is called, so a Height
		// that is not a number makes the conversion fail instead of passing text through.
		digester.addCallMethod("TopPanel/Controls/Control/Height", "setHeight", 0, intArgs);
		digester.addRule("TopPanel/Controls/Control/Hidden", new HiddenRule());
		// Hidden and Popup both set the control type when their element begins, so if both appear,
		// the later element decides the type.
		digester.addRule("TopPanel/Controls/Control/Popup", new PopupRule());
		digester.addRule("TopPanel/Controls/Control/Label", new LabelRule());
		addAccessControlRules(digester, "TopPanel/Controls/Control");
		digester.addSetNext("TopPanel/Controls/Control",
				"addControl", "com.lantato.tvc.core.gui.toppanel.definition.ControlDef");

		digester.addCallMethod("TopPanel/TabMenu", "setTabMenu", 0);
		digester.addCallMethod("TopPanel/TabProvider", "setTabProviderClass", 0);
		digester.addCallMethod("TopPanel/Title/Form", "setTitleForm", 0);
	}

	private void addAccessControlRules(Digester digester, String patternBase) {
		Rule aclRule = new AccessRule();
		digester.addRule(patternBase + "/Access/Role", aclRule);
		digester.addRule(patternBase + "/Access/Group", aclRule);
		digester.addRule(patternBase + "/Access/Person", aclRule);
		digester.addRule(patternBase + "/Access/User", aclRule);
		digester.addRule(patternBase + "/Access/Program", aclRule);
		digester.addRule(patternBase + "/Access/Mask", aclRule);
	}

	private static class HiddenRule extends Rule {

		HiddenRule() {
		}

		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			((BasicControl) digester.peek()).setType(ControlType.HIDDEN);
		}
	}

	private static class PopupRule extends Rule {

		PopupRule() {
		}

		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			BasicControl control = (BasicControl) digester.peek();
			control.setType(ControlType.POPUP);
			int width = getIntAttribute(attributes, "width", 400);
			int height = getIntAttribute(attributes, "height", 400);
			control.setPopupSize(new Dimension(width, height));
		}

		/**
		 * A missing or unparseable attribute falls back to the default. For example, width=" 600 "
		 * gives 600 after trimming, and width="wide" gives 400.
		 */
		private int getIntAttribute(Attributes attributes, String name, int defaultValue) {
			String value = attributes.getValue(name);
			if (value == null) {
				return defaultValue;
			}
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
	}

	private static class LabelRule extends MultilingualRule {

		/**
		 * Each localized Label text goes to the control on top of the stack, stored under its
		 * locale.
		 */
		@Override
		public void setText(Locale locale, String text) {
			((ControlBase) digester.peek()).setLabel(text, locale);
		}
	}
}
