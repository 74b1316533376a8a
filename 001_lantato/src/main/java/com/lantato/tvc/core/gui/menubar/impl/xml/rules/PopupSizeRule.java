/*
 * Reads the PopupSize element's body and turns it into popup settings on the top object: open as a
 * popup, target the "popup" location, and set the window height and width from the parsed size.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.common.PopupSize;
import com.lantato.tvc.core.gui.menubar.impl.ComponentImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;

public class PopupSizeRule extends Rule {

	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void body(String namespace, String name, String text)
			throws Exception {
		// Parsing happens before the type check, so it runs even when the top object turns out to
		// be neither type and is ignored.
		PopupSize popupSize = PopupSize.parse(text);
		Object top = this.digester.peek();
		// ComponentImpl and ComponentDef receive the same four calls; any other top object is left
		// unchanged.
		if(top instanceof ComponentImpl) {
			ComponentImpl c = (ComponentImpl) top;
			c.setOpenPopup(true);
			c.setTargetLocation("popup");
			c.setWindowHeight(popupSize.getHeight());
			c.setWindowWidth(popupSize.getWidth());
		} else if(top instanceof ComponentDef) {
			ComponentDef c = (ComponentDef) top;
			c.setOpenPopup(true);
			c.setTargetLocation("popup");
			c.setWindowHeight(popupSize.getHeight());
			c.setWindowWidth(popupSize.getWidth());
		}
	}
	
}
