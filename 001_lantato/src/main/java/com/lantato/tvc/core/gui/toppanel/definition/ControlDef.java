package com.lantato.tvc.core.gui.toppanel.definition;

import com.lantato.tvc.core.db.access.AccessAware;

import java.awt.Dimension;
import java.util.Locale;

public interface ControlDef extends AccessAware {

	/**
	 * Returns the type of this control.
	 */
	public ControlType getType();

	/**
	 * An absolute public URL, or ${TVC_ACTION}/ for the servlet, or ${TVC_URL}
	 * for the instance.
	 */
	public String getIcon();

	/**
	 * Image class (e.g. ToolNavigatorImage8), or null.
	 */
	public String getIconClass();

	/**
	 * Link the control opens; may hold the same ${...} placeholders as the icon.
	 */
	public String getHref();

	/**
	 * Null when the control does not open a popup.
	 */
	public Dimension getPopupSize();

	public String getLabel(Locale locale);

	/**
	 * A negative value means no height was given.
	 */
	public int getHeight();
}
