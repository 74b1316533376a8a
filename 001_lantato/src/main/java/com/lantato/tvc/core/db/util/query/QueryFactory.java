/*
 * Builds Query objects from named "query" definition resources. Each definition is parsed once by
 * a digester configured from a rules resource on the context class loader, the result is cached
 * under its config name, and every caller receives a copy. SetBodyRule puts the text of
 * Query/Select elements onto the DefaultSelect being built.
 */
package com.lantato.tvc.core.db.util.query;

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
 * Factory for creating <code>Query</code> instances.
 * 
 */
public final class QueryFactory {

	private static class SetBodyRule extends Rule {

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void body(String namespace, String name, String text)
				throws TVCException {
			// The top of the digester stack is the object built for the current element; the text
			// is applied only when that object is a DefaultSelect, otherwise it is dropped.
			Object top = this.getDigester().peek();
			if (top instanceof DefaultSelect) {
				((DefaultSelect)top).setSelect(text);
			}
		}
		
	}
	
	/**
	 * Holds one parsed template per config name, shared by all threads and only ever handed out as
	 * a copy.
	 */
	private static final ObjectCache<String,Query> CACHE = new ObjectCache<String,Query>("TVCQueryCache");
	private static final DefaultResourceDefType DEF = new DefaultResourceDefType("query");
	
	private static final Logger logger = Logger.getLogger(QueryFactory.class);

	private QueryFactory() {
	}

	/**
	 * Obtains an instance of a <code>Query</code>.
	 * 
	 * @param config The configuration name to use.
	 * @return A populated <code>Query</code> instance.
	 * @throws TVCException If failure occurs.
	 */
	public static Query getInstance(String config) throws TVCException {
		try {
			// Existence is checked before the cache on every call, so a name whose resource is
			// gone fails even if it was cached before.
			if (TVCSystem.getInstance().getResourceLocator().exists(DEF, config)) {

				Query query;

				logger.debug("Looking up query-config in cache [name="+config+"]");

				query = CACHE.get(config);

				if (query != null) {
					logger.debug("Located query-config in cache [name="+config+"]");
				}

				if (query == null) {
					// The second get under the lock keeps threads that missed together from
					// parsing the same definition twice.
					synchronized (CACHE) {
						query = CACHE.get(config);
						if (query == null) {

							logger.debug("About to digest query-config [name="+config+"]");

							long t1 = System.currentTimeMillis();

							Digester digester = DigesterLoader.createDigester(
									Thread.currentThread().getContextClassLoader().getResource("com/lantato/tvc/core/db/util/query/resource/Rules.xml")
									);
							
							digester.addRule("Query/Select",new SetBodyRule());
							
							digester.setValidating(true);

							URL url = TVCSystem.getInstance().getResourceLocator().getDefinitionResource(DEF, config);
							
							query = (Query)digester.parse(url.openStream());

							CACHE.set(config, query);

							long t2 = System.currentTimeMillis();

							logger.debug("Finished digesting [time="+(t2-t1)+"]");
						}
					}
				}

				// Callers get a copy, so names or where clauses they add never reach the cached
				// template.
				return query.copy();

			} else {
				// Caught below and rethrown wrapped in a TVCException, like every exception in
				// this method.
				throw new NullPointerException("Unknown query-config [name="+config+"]");
			}
		} catch(Exception e) {
			throw new TVCException(e);
		}
	}

}
