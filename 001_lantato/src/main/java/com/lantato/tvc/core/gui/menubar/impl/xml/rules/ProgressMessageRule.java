/*
 * Stores a localized progress message on the ComponentDef on top of the Digester stack; setText
 * receives the locale and text from MultilingualRule, and for any other top object the text is
 * silently dropped.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;

import java.util.Locale;

public class ProgressMessageRule extends MultilingualRule {

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.xml.digester.rules.MultilingualRule#setText(java.util.Locale, java.lang.String)
	 */
	@Override
	public void setText(Locale locale, String text) {
		Object top = this.getDigester().peek();
		if(top instanceof ComponentDef) {
			ComponentDef c = (ComponentDef) top;
			c.setProgressMessage(locale, text);
		}
	}
	
}
