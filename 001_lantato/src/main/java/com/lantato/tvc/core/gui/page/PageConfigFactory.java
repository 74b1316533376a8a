/*
 * Gives one shared factory that builds empty PageConfigImpl objects and loads named page configs
 * through a cache. On the first getInstance call the factory gathers the PageConfigLoader arrays
 * published by each plugin component under FEATURE_PAGE_CONFIG_LOADERS and hands them all to a
 * cache named pageConfig. A lookup that finds a PageConfigDef returns a copy built for the given
 * Environment, not the shared definition.
 */
package com.lantato.tvc.core.gui.page;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.page.impl.PageConfigDef;
import com.lantato.tvc.core.gui.page.impl.PageConfigImpl;
import com.lantato.tvc.core.gui.page.impl.PageConfigLoader;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class PageConfigFactory {

	private static final Logger logger = Logger.getLogger(PageConfigFactory.class);
	
	public static final String FEATURE_PAGE_CONFIG_LOADERS
		= "tvc.core.gui.page.PageConfigFactory_LOADERS";
	
	private static PageConfigFactory instance = null;
	
	public abstract PageConfig newPageConfig();
	
	public abstract PageConfig newPageConfig(Environment environment);
	
	public abstract PageConfig loadPageConfig(String name, Environment environment) throws TVCException;
	
	public static PageConfigFactory getInstance() {
		if (instance == null) {
			synchronized (PageConfigFactory.class) {
				// Checked again under the lock so a thread that waited on it reuses the factory
				// another thread just built instead of gathering loaders a second time.
				if (instance == null) {
					instance = createFactory();
				}
			}
		}
		
		return instance;		
	}
	
	private static PageConfigFactory createFactory() {
		List<PageConfigLoader> loaders = new ArrayList<PageConfigLoader>();
		TVCComponent[] components = TVCPluginManager.getComponents();
		PageConfigLoader[] loaderArray;
		Object feature;
		for (TVCComponent component : components) {
			feature = component.getFeature(FEATURE_PAGE_CONFIG_LOADERS);
			if (feature != null) {
				// A component whose feature is not a PageConfigLoader array is logged and skipped;
				// the other components still contribute.
				if (!(feature instanceof PageConfigLoader[])) {
					logger.error("Illegal value for feature: " + FEATURE_PAGE_CONFIG_LOADERS + " in component: " 
						+ component.getDisplayName());
					continue;
				}
				
				loaderArray = (PageConfigLoader[])feature;
				for (PageConfigLoader element : loaderArray) {
					// Loaders keep component order, then array order within a component.
					loaders.add(element);
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("Got " + loaderArray.length + " loaders from component: " 
							+ component.getDisplayName());
				}				
			}
		}
		
		return new PageConfigFactoryImpl(loaders.toArray(new PageConfigLoader[loaders.size()]));
	}
	
	private static class PageConfigFactoryImpl extends PageConfigFactory {
	
		private final Cache cache;
		
		protected PageConfigFactoryImpl(PageConfigLoader[] cacheLoader) {
			cache = Cache.newNamedCache("pageConfig", cacheLoader);
		}
		
		@Override
		public PageConfig loadPageConfig(String name, Environment environment) throws TVCException {
			PageConfig pageConfig = (PageConfig)cache.get(name);
			if (pageConfig == null) {
				// Retry with the URL-decoded name
				pageConfig = (PageConfig)cache.get(URLUtils.decode(name));
			}
			
			// Neither the raw nor the decoded name yielded a config, so the caller gets a
			// TVCException naming the raw name.
			if (pageConfig == null) {
				throw new TVCException("Could not load PageConfig: " + name);
			} else {			
				// A definition is not handed out itself; the caller gets a copy fitted to its
				// environment, while any other cached config is returned as is and shared.
				if (pageConfig instanceof PageConfigDef) {
					PageConfigDef def = (PageConfigDef)pageConfig;
					pageConfig = def.getUserPageConfig(environment);
				}
				
				return pageConfig;
			}
		}
				
		@Override
		public PageConfig newPageConfig() {
			return new PageConfigImpl();
		}
		
		@Override
		public PageConfig newPageConfig(Environment environment) {
			return new PageConfigImpl(environment);
		}
		
	}
	
}
