/*
 * Builds data sets from XML configuration resources of the "dataset" resource type and hands them
 * out through a named cache. The anonymous loader supplies the digester rule set from
 * DataLoaderRuleRegistry and creates an empty DataSetImpl as the root object that each parse fills
 * in. get reads through the cache, while exists asks the loader rather than the cache.
 */
package com.lantato.tvc.core.db.dataset.impl;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.DataSet;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.db.dataset.loader.cfg.DataLoaderRuleRegistry;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;

import java.util.Date;

/**
 * Default implementation of the {@link DataSetFactory}.
 *
 */
public class DataSetFactoryImpl extends DataSetFactory {
	private final Cache cache;
	private final CacheLoader loader;
	private static final ResourceDefType RESOURCE_TYPE = new DefaultResourceDefType("dataset");
	
	/**
	 * Creates a new instance.
	 */
	public DataSetFactoryImpl() {
		CacheLoader loader = new XMLResourceLoader(RESOURCE_TYPE) { 
			public RuleSet getRuleSet() { return DataLoaderRuleRegistry.getInstance().getRuleSet(); }

			// The resource name and modification time given here are kept by DataSetImpl, which
			// reports the time back through getResourceLastModified.
			public ResourceSource createObject(String name, Date lastModified) { 
				return new DataSetImpl(name, lastModified);
			}
		};
		this.cache = Cache.newNamedCache("dataset", loader);
		this.loader = loader;
	}

	
	@Override
	public DataSet get(String configuration) throws TVCException {
		// The cast relies on createObject above producing only DataSetImpl instances, which
		// implement DataSet.
		return (DataSet) cache.get(configuration);
	}


	@Override
	public boolean exists(String name) {
		return loader.canLoad(name);
	}
}
