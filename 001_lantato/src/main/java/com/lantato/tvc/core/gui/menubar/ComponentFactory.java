/*
 * Holds one process-wide factory that turns a resource object into a Command or a Menu for a given
 * Environment. The instance is chosen once, during class initialization, by
 * FactoryBase.getDefaultFactory, and getInstance returns that same instance every time.
 */
package com.lantato.tvc.core.gui.menubar;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.common.FactoryBase;

public abstract class ComponentFactory extends FactoryBase {

	private static final ComponentFactory FACTORY;

	static {
		FACTORY = getDefaultFactory("tvc.core.component.componentFactory",
				"com.lantato.tvc.core.gui.menubar.impl.ComponentFactoryImpl",
				ComponentFactory.class);
	}
	
	
	public abstract Command 	loadCommand	(Object resource, Environment env)	throws TVCException;
	public abstract Menu 		loadMenu	(Object resource, Environment env)	throws TVCException;
	
	
	public static ComponentFactory getInstance() {
		return FACTORY;
	}
		
	
}
