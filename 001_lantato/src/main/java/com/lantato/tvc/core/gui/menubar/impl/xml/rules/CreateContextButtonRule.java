/*
 * Supplies a new ContextButtonImpl for CreateCompRule to push; a MenuBarImpl parent then adds it
 * as a context button.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.core.gui.menubar.impl.ContextButtonImpl;

import org.xml.sax.Attributes;

public class CreateContextButtonRule extends CreateCompRule {
	
	public Object create(String name, Attributes attributes) {		
		return new ContextButtonImpl();
	}
	
}
