package com.lantato.tvc.core.util.configuration;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.xmlrules.DigesterLoader;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;

/**
 * Factory for loading and caching configuration definitions.
 *
 */
public final class ConfigurationFactory {
	
	/** Cache where configurations are stored */
	private static final ObjectCache<String, Configuration>	CACHE		= new ObjectCache<String, Configuration>("TVCConfigurationCache");
	/** Resource type */
	private static final DefaultResourceDefType     		RESOURCE_TYPE   = new DefaultResourceDefType("configuration");
	/** Logger */
	private static final Logger								logger		= Logger.getLogger(ConfigurationFactory.class);
	
	/**
	 * Hide constructor.
	 */
	private ConfigurationFactory() {
		super();
	}

	/**
	 * Loads or returns a cached instance of the given configuration.
	 * 
	 * @param config Configuration name
	 * @return Configuration
	 */
	public static Configuration getInstance(String config) {
		try {
			
			// An unknown name is reported as a NullPointerException, which the catch below turns
			// into another one.
			if (!TVCSystem.getInstance().getResourceLocator().exists(RESOURCE_TYPE, config)) {
				throw new NullPointerException("Unknown config [name=" + config + "]");
			}
			
			logger.debug("Looking up config in cache [name=" + config + "]");
			
			// Do a non-synchronized read first
			Configuration conf	= CACHE.get(config);
			
			if (conf != null) {
				logger.debug("Located config in cache [name=" + config + "]");								
			}
			
			if (conf == null) {
				
				// Read failed - synchronize and check again
				synchronized (CACHE) {
					conf    = CACHE.get(config);
					
					if (conf == null) {
						/* 
						 * Config not in cache so we have to read it from its
						 * definition resource and store it in the cache. 
						 */
						
						logger.debug("About to digest config [name=" + config + "]");
						long t1		= System.currentTimeMillis();
						
						final Digester digester = DigesterLoader.createDigester(Thread.currentThread().getContextClassLoader().getResource(
								"com/lantato/tvc/core/util/configuration/resource/Rules.xml"));
						// Validating mode makes the parse fail on a document that breaks its
						// declared grammar.
						digester.setValidating(true);
						
						final URL url			= TVCSystem.getInstance().getResourceLocator().getDefinitionResource(RESOURCE_TYPE, config);						
						// The digester result is cast straight to Configuration, so the rules must
						// produce one as the root object.
						conf    = (Configuration) digester.parse(url.openStream());
						
						CACHE.set(config, conf);	
						
						long t2		= System.currentTimeMillis();
						logger.debug("Finished digesting [time=" + (t2 - t1) + "]");
					}
				}
			}
			return conf;
		} catch (Exception e) {
			logger.error(e, e);
			// Every failure, parse or I/O, reaches callers as a NullPointerException; the cause is
			// only logged.
			throw new NullPointerException("Unable to load configuration: " + config);
		}
	}
}
