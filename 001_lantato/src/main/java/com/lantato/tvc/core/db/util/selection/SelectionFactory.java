/*
 * Builds Selection objects from named "selection" definition resources. Each definition is parsed
 * once by a digester configured from a rules resource, the result is cached under its config name,
 * and each caller receives a copy. SetBodyRule puts the text of Selection/Select and
 * Selection/Attribute elements onto the DefaultSelect being built.
 */
package com.lantato.tvc.core.db.util.selection;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.xmlrules.DigesterLoader;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.util.selection.impl.DefaultSelect;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;

/**
 * Factory for instances of <code>Selection</code>.
 * 
 * 
 */
public final class SelectionFactory {
	
	private static class SetBodyRule extends Rule {

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void body(String namespace, String name, String text)
				throws TVCException {
			// Only a DefaultSelect on top of the digester stack receives the text; with any other
			// top object the text goes unused.
			Object top = this.getDigester().peek();
			if (top instanceof DefaultSelect) {
				((DefaultSelect)top).setSelect(text);
			}
		}
		
	}

	/**
	 * Shared across threads; the cached Selection is used only as a template that is copied for
	 * each request.
	 */
	private static final ObjectCache<String,Selection> CACHE = new ObjectCache<String,Selection>("TVCSelectionCache");
	private static final DefaultResourceDefType DEF = new DefaultResourceDefType("selection");

	private static final Logger logger = Logger.getLogger(SelectionFactory.class);

	private SelectionFactory() {
	}

	/**
	 * Obtains an instance of a <code>Selection</code>.
	 * 
	 * @param config The configuration name to use.
	 * @return A populated <code>Selection</code> instance.
	 * @throws TVCException If failure occurs.
	 */
	public static Selection getInstance(String config) throws TVCException {
		try {
			// The resource must exist on every call, whether or not it is already cached.
			if (TVCSystem.getInstance().getResourceLocator().exists(DEF, config)) {

				Selection sel;

				logger.debug("Looking up selection-config in cache [name="+config+"]");

				sel = CACHE.get(config);

				if (sel != null) {
					logger.debug("Located selection-config in cache [name="+config+"]");
				}

				if (sel == null) {
					// The second get under the lock stops threads that missed together from
					// parsing the same definition twice.
					synchronized(CACHE) {
						sel = CACHE.get(config);
						if (sel == null) {

							URL url = TVCSystem.getInstance().getResourceLocator().getDefinitionResource(DEF,config);

							logger.debug("About to digest selection-config [name="+config+"]");

							long t1 = System.currentTimeMillis();

							Digester digester = DigesterLoader.createDigester(
									Thread.currentThread().getContextClassLoader().getResource("com/lantato/tvc/core/db/util/selection/resource/Rules.xml")
							);

							digester.addRule("Selection/Select",new SetBodyRule());
							// Attribute elements are handled like Select elements, so their text
							// also becomes the select text of the DefaultSelect on top.
							digester.addRule("Selection/Attribute",new SetBodyRule());

							digester.setValidating(true);
							
							sel = (Selection)digester.parse(url.openStream());

							CACHE.set(config, sel);

							long t2 = System.currentTimeMillis();

							logger.debug("Finished digesting [time="+(t2-t1)+"]");

						}
					}
				}

				// Handing out a copy keeps changes made by callers out of the cached template.
				return sel.copy();

			} else {
				// Caught below and rethrown wrapped in a TVCException, as every exception here is.
				throw new NullPointerException("Unknown selection-config [name="+config+"]");
			}
		} catch(Exception e) {
			throw new TVCException(e);
		}
	}

}
