/*
 * Describes a control that shows a named form as a VIEW, with no popup size. Its link targets the
 * showTopPanelForm action and carries the form name, URL-encoded, as the "form" parameter.
 */
package com.lantato.tvc.core.gui.toppanel.definition;

import com.lantato.tvc.core.util.URLUtils;

import java.awt.Dimension;

public class FormControl extends ControlBase {

	private String form;

	private String icon;

	private String iconClass;

	public FormControl() {
	}

	public String getHref() {
		// For example, form "MyForm" gives "${TVC_ACTION}/showTopPanelForm?form=MyForm", and the
		// placeholder prefix is left unresolved.
		return String.format("${TVC_ACTION}/showTopPanelForm?%s=%s",
				"form", URLUtils.encode(form));
	}

	public String getIcon() {
		return icon;
	}

	public String getIconClass() {
		return iconClass;
	}

	public ControlType getType() {
		return ControlType.VIEW;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIconClass(String iconClass) {
		this.iconClass = iconClass;
	}

	public Dimension getPopupSize() {
		return null;
	}

	public int getHeight() {
		return -1;
	}
}
