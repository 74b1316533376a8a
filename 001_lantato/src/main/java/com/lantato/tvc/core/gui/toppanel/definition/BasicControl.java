/*
 * Mutable definition of one top-panel control, filled through setters. The type starts as VIEW and
 * the height as -1. The icon, icon class, href and popup size are null until they are set.
 */
package com.lantato.tvc.core.gui.toppanel.definition;

import java.awt.Dimension;

/**
 * Control that opens a configured href, as a view unless marked hidden or popup.
 */
public class BasicControl extends ControlBase {

	private ControlType type = ControlType.VIEW;

	private String icon;

	private String iconClass;

	private String href;

	/**
	 * Dimension is mutable and is stored and returned as the same object, so changing its width or
	 * height after the call changes this control's popup size.
	 */
	private Dimension popupSize;

	/**
	 * Defaults to -1 until setHeight is called.
	 */
	private int height = -1;

	public BasicControl() {
	}

	public ControlType getType() {
		return type;
	}

	public void setType(ControlType type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconClass() {
		return iconClass;
	}

	public void setIconClass(String iconClass) {
		this.iconClass = iconClass;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public Dimension getPopupSize() {
		return popupSize;
	}

	public void setPopupSize(Dimension popupSize) {
		this.popupSize = popupSize;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
