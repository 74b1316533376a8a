/*
 * Holds the parts every top-panel control shares, namely a per-locale label and an access
 * definition. Subclasses supply the type, icon, link, popup size and height. The constructor
 * creates both holders, so neither is ever null.
 */
package com.lantato.tvc.core.gui.toppanel.definition;

import com.lantato.tvc.core.db.access.AccessDef;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;

import java.util.Locale;

public abstract class ControlBase implements ControlDef {

	/**
	 * Multilingual label for this control.
	 */
	private final SimpleMultilingualText label;

	/**
	 * Access definition. Wrapper for access rules.
	 */
	private final AccessDef accessDef;

	public ControlBase() {
		label = new SimpleMultilingualText();
		accessDef = new AccessDef();
	}

	public String getLabel(Locale locale) {
		return label.getText(locale);
	}

	public void setLabel(String label, Locale locale) {
		this.label.addText(label, locale);
	}

	public void setLabel(String label) {
		this.label.setDefaultText(label);
	}

	/**
	 * This returns the instance made in the constructor, so callers that add rules to it change
	 * this control's access rules in place.
	 */
	public AccessDef getAccessDef() {
		return accessDef;
	}
}
