/*
 * Implements the factory by asking a chain of loaders, built in the constructor, whether each can
 * handle the given resource. The first loader that answers yes loads the Command or Menu. If no
 * loader accepts, a TVCException naming the resource is thrown. The chain is held in a final array
 * and is not changed after construction.
 */
package com.lantato.tvc.core.gui.menubar.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.menubar.impl.MxComponentLoaderImpl;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.ComponentFactory;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.impl.xml.loader.ClassPathLoader;
import com.lantato.tvc.core.gui.menubar.impl.xml.loader.InputSourceLoader;
import com.lantato.tvc.core.gui.menubar.impl.xml.loader.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

public class ComponentFactoryImpl extends ComponentFactory {

	private final Loader[]			loaders;
	
	
    public ComponentFactoryImpl() {
		// The first loader that accepts a resource is used
		List<Loader> loaders		=	new ArrayList<Loader>();
		// Reordering these lines changes which loader handles a resource that more than one loader
		// can accept.
		loaders.add(new ResourceLoader());
		loaders.add(new MxComponentLoaderImpl());
		loaders.add(new ClassPathLoader());
		loaders.add(new InputSourceLoader());
		this.loaders				=	(Loader[]) loaders.toArray(new Loader[loaders.size()]);
	}
	
	/**
	 * Tries the loaders in array order and stops at the first match. Later loaders are never asked
	 * once one has accepted.
	 */
	public Command loadCommand(Object resource, Environment env) throws TVCException {
		for (Loader loader : loaders) {
			if (loader.canLoadCommand(resource)) {
				return loader.loadCommand(resource,env);
			}
		}		
		throw new TVCException("Unknown resource: " + resource);	
	}
	
	public Menu loadMenu(Object resource, Environment env) throws TVCException {
		for (Loader loader : loaders) {
			if (loader.canLoadMenu(resource)) {
				return loader.loadMenu(resource,env);
			}
		}		
		throw new TVCException("Unknown resource: " + resource);		
	}

	/**
	 * Each loader is asked canLoadCommand or canLoadMenu first, and the factory calls the matching
	 * load method only on a loader that accepted the resource.
	 */
	public static interface Loader {
		
		public boolean 		canLoadCommand(Object resource);
		public Command 		loadCommand(Object resource, Environment env)	throws TVCException;
		
		public boolean 		canLoadMenu(Object resource);
		public Menu 		loadMenu(Object resource, Environment env)	throws TVCException;
		
	}
	
}
