package com.lantato.tvc.core.res;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * A ResourceDefLoader is responsible for transforming a {@link ResourceDefConsumer} into corresponding
 * {@link URL URLs}. The purpose of a resource loader is merely to provide a way to configure the underlying structure
 * of resource definitions (see documentation for each resource loader implementation).
 * 
 * @see DirectoryBasedResourceLoader
 * @see ClassLoaderBasedResourceLoader
 * @see ServletContextResourceLoader
 */
public interface ResourceDefLoader {
  /**
   * Retreive said resource
   */
  URL getResource(ResourceDefConsumer consumer) throws MalformedURLException;

  /**
   * Stream said resource
   */
  InputStream getResourceAsStream(ResourceDefConsumer consumer);

  /**
   * All resources within this resource loaders control
   */
  Iterator<String> getResourceNamesForType(ResourceDefType type);

  /**
   * Returns an identifier for the consumer's resource.
   */
  String getId(ResourceDefConsumer consumer);
}
