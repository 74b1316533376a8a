package com.lantato.tvc.core.gui.menubar.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.jsp.tagext.Tag;

/**
 * Implemented by tags that act as containers for menu bar tags and their
 * content. The use of this interface allows the menu bar to keep all its
 * settings, including the target, separately, hence allowing many menu bar tags
 * on a page with individual target destinations.
 *
 *
 */
public interface MenuBarContainer extends Tag {

	/**
	 * Target element used by the menu bar writer, overriding the tag's own setting.
	 */
	String getTargetElement();

	String getTargetFrame();

	/**
	 * Gets the HtmlWriter that the menu bar code is written to.
	 * <p>
	 * This methods MAY NOT return null.
	 * <p>
	 *
	 * @return The writer to use. Never null.
	 */
	HtmlWriter getMenuBarCodeWriter();
}
