package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLReaderResourceLoader;
import com.lantato.tvc.core.xml.stax.XMLReadable;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

/**
 * A helper class which creates and caches (using Cache class) specific resource types.
 * The resources needs to exist in the specific resource type domain, see
 * ResourceDefType. When this class loads the resource an instance of the provided
 * implClass will be instantiated. The type of the implClass must have a constructor 
 * with the following paramenters (String name, Date date). Subclasses of this class 
 * must provide valid implClass values and do not use the FactoryBase class directly.
 *
 */
@Deprecated
public class FactoryBase<T extends ResourceSource & XMLReadable> {

	private static final Logger logger = Logger.getLogger(FactoryBase.class);
	
	private final Cache cache;
	private final ResourceDefType resourceType;
	private final Class<T> implClass;
	
	public FactoryBase(final Class<T> implClass, ResourceDefType resourceType, String name) {
		this.resourceType = resourceType;
		this.implClass = implClass;
		// The cache name combines the given name with the resource type, so factories for
		// different types use separate caches.
		this.cache = Cache.newNamedCache(String.format("%s:%s", name, resourceType), new XMLReaderResourceLoader<T>(resourceType) {
			@Override
			protected T createObject(String name, Date date) {
				try {
					// The class must declare a public (String, Date) constructor; any reflection
					// failure becomes a RuntimeException that says so.
					return implClass.getConstructor(String.class, Date.class).newInstance(name, date);
				} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
					throw new RuntimeException(String.format("Class %s must have the following constructor: public %s(String, Date)", implClass.getName(), implClass.getSimpleName()), e);
				}
			}
		});
	}
	
	public void setCacheCheckObsolescence(boolean value) {
		cache.setCheckObsolescence(value);
	}
	
	public ResourceDefType getResourceType() {
		return resourceType;
	}
	
	public boolean exists(String resourceName) {
		return TVCSystem.getInstance().getResourceLocator().exists(resourceType, resourceName);
	}
	
	/**
	 * A null name throws IllegalArgumentException. A missing resource yields null unless
	 * throwIfNull is set, and load errors are wrapped in RuntimeException.
	 */
	public T getResource(String resourceName, boolean throwIfNull) {
		if (resourceName == null) {
			throw new IllegalArgumentException(String.format("Cannot load %s definition, resourceName argument is null", resourceType.getName()));
		}
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("About to load %s with name '%s'", resourceType.getName(), resourceName));
			}
			T ret = implClass.cast(cache.get(resourceName));
			if (ret == null && throwIfNull) {
				throw new RuntimeException(String.format("The %s resource with name '%s' was not found", resourceType.getName(), resourceName));
			}
			return ret;
		} catch (TVCException e) {
			logger.error(e.getMessage(), e.getRoot());
			throw new RuntimeException(String.format("Unable to load %s with name '%s'", resourceType.getName(), resourceName), e);
		}
	}
}
