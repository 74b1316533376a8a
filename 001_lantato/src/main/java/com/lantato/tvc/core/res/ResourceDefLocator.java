/*
 * Finds resource definitions through a required primary loader, falling back to a class-path
 * loader when the primary one returns nothing. URL lookups, existence checks and modification
 * times consult both loaders, while name listing and ids come only from the primary loader.
 * Overloads taking a type and a name wrap them in a per-thread reusable consumer before delegating
 * to the consumer-based methods.
 */
package com.lantato.tvc.core.res;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

public class ResourceDefLocator {
  private static final Logger logger = Logger.getLogger(ResourceDefLocator.class);
  private final ResourceDefLoader resourceLoader;
  private ResourceDefLoader classPathLoader;

  public ResourceDefLocator(ResourceDefLoader resourceLoader) {
    if (resourceLoader == null) {
      throw new NullPointerException();
    }
    this.resourceLoader = resourceLoader;
  }

  private ResourceDefLoader getResourceLoader() {
    return resourceLoader;
  }

  /**
   * Built the first time a lookup misses in the primary loader, then reused for later misses.
   */
  private ResourceDefLoader getFallbackLoader() {
    if (classPathLoader == null) {
      synchronized (this) {
        if (classPathLoader == null) {
          classPathLoader = new ClassLoaderBasedResourceLoader();
        }
      }
    }
    return classPathLoader;
  }

  public boolean isModified(ResourceDefType type, String name, long previous) throws TVCException {
    return isModified(createConsumer(type, name), previous);
  }

  /**
   * Compares for inequality, not order: with previous 1000, a resource time of 1000 gives false,
   * while 900 or 1100 both give true. A missing resource throws TVCException rather than returning
   * true.
   */
  public boolean isModified(ResourceDefConsumer consumer, long previous) throws TVCException {
    final boolean isModified = getLastModified(consumer) != previous;
    if (isModified && logger.isDebugEnabled() && Tracer.isTraceEnabled()) {
      logger.debug(String.format("Resource %s (%s) has been modified [prev=%s]", consumer.getName(), consumer
          .getResourceType().getName(), previous));
    }
    return isModified;
  }

  public long getLastModified(ResourceDefType type, String name) throws TVCException {
    return getLastModified(createConsumer(type, name));
  }

  public long getLastModified(ResourceDefConsumer consumer) throws TVCException {
    if (logger.isDebugEnabled() && Tracer.isTraceEnabled()) {
      logger.debug(String.format("About to retreive last modified time-stamp for resource [type=%s, name=%s]", consumer
          .getResourceType().getName(), consumer.getName()));
    }

    // Resolution tries the primary loader and then the fallback, so the time stamp reported is
    // that of whichever copy wins.
    final URL url = getDefinitionResource(consumer);
    if (url == null) {
      throw new TVCException(String.format("The resource '%s' does not exist. [type=%s]", consumer.getName(), consumer
          .getResourceType().getName()));
    }

    URLConnection connection = null;
    try {
      connection = url.openConnection();
      connection.connect();
      return connection.getLastModified();
    } catch (IOException e) {
      throw new TVCException("Unable to find resource", e);
    } finally {
      // The finally block fetches and closes the connection's input stream. An IOException there
      // is only logged and does not replace the time stamp already being returned.
      if (connection != null) {
        try {
          connection.getInputStream().close();
        } catch (IOException e) {
          logger.warn("IO Problems", e);
        }
      }
    }
  }

  public URL getDefinitionResource(ResourceDefType type, String name) {
    return getDefinitionResource(createConsumer(type, name));
  }

  /**
   * Returns null with a warning when neither loader finds the resource. A MalformedURLException
   * from either loader is logged at debug level and also yields null.
   */
  public URL getDefinitionResource(ResourceDefConsumer consumer) {
    URL url = null;
    try {
      url = getResourceLoader().getResource(consumer);
      if (url == null) {
        url = getFallbackLoader().getResource(consumer);
      }
      if (url == null) {
        logger.warn(String.format("A resource with name '%s' were not found. [type=%s]", consumer.getName(), consumer
            .getResourceType().getName()));
      }
    } catch (MalformedURLException e) {
      logger.debug("Problem to retreive resource", e);
    }
    return url;
  }

  /**
   * Only the primary loader's names are listed; resources reachable solely through the class-path
   * fallback are not included.
   */
  public Iterator<String> getDefinitionResourceNames(ResourceDefType type) {
    final ResourceDefLoader loader = getResourceLoader();
    return loader.getResourceNamesForType(type);
  }

  /**
   * Tests existence by opening and immediately closing a stream from each loader in turn, stopping
   * at the first loader that supplies one.
   */
  public boolean exists(ResourceDefConsumer consumer) {
    if (closeIfPresent(getResourceLoader().getResourceAsStream(consumer))) {
      return true;
    }
    if (closeIfPresent(getFallbackLoader().getResourceAsStream(consumer))) {
      return true;
    }
    return false;
  }

  /**
   * Closes the given stream if it is present.
   * 
   * @return true if a stream was given
   */
  private static boolean closeIfPresent(InputStream in) {
    // A stream counts as present even if closing it fails.
    if (in == null) {
      return false;
    }
    try {
      in.close();
    } catch (IOException e) {
      logger.warn("IO Problems", e);
    }
    return true;
  }

  public boolean exists(ResourceDefType type, String name) {
    final boolean e = exists(createConsumer(type, name));
    if (!e && logger.isDebugEnabled()) {
      logger.debug(String.format("Resource '%s' does not exist!", name));
    }
    return e;
  }

  public String getId(ResourceDefType type, String name) {
    return getResourceLoader().getId(createConsumer(type, name));
  }

  /**
   * Each thread has a single mutable Consumer, so each createConsumer call overwrites the one
   * returned before on that thread. A consumer from it must be used before the next createConsumer
   * call on the same thread and never handed to another thread.
   */
  private static final ThreadLocal<Consumer> CONSUMER_TL = new ThreadLocal<Consumer>() {
    @Override
    protected Consumer initialValue() {
      return new Consumer();
    }
  };

  private static ResourceDefConsumer createConsumer(ResourceDefType type, String name) {
    final Consumer c = CONSUMER_TL.get();
    c.set(type, name);
    return c;
  }

  private static final class Consumer implements ResourceDefConsumer {
    private ResourceDefType type;
    private String name;

    private void set(ResourceDefType type, String name) {
      this.type = type;
      this.name = name;
    }

    public ResourceDefType getResourceType() {
      return type;
    }

    public String getName() {
      return name;
    }
  }
}
