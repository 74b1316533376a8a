/*
 * For each User element, adds a user name to the ComponentDef on top of the Digester stack; the
 * name comes from the name attribute or, if that is absent, the trimmed body text, and is mapped
 * through Naming.getRealName.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;

import org.xml.sax.Attributes;

public class AddUserRule extends Rule {

	private String name;
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#begin(java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void begin(String namespace, String name, Attributes attributes) {
		// Kept across callbacks: begin runs before body, and a name attribute takes precedence
		// over body text.
		this.name = attributes.getValue("name");
	}
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void body(String namespace, String name, String text) throws Exception {
		String value = this.name;
		if(value == null) {
			value = text;
		}
		if(value != null) {
			value = value.trim();
			value = Naming.getInstance().getRealName(value, value);
		}
		this.name = value;
	}
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String elementName) throws Exception {
		// If both the attribute and the body are missing, nothing is added.
		if(this.name != null) {
			Object top = this.getDigester().peek();
			if(top instanceof ComponentDef) {
				ComponentDef def = (ComponentDef) top;
				def.addUser(this.name);
			}
		}
		// Reset so a following User element without a name attribute does not reuse this value.
		this.name = null;
	}
	
}
