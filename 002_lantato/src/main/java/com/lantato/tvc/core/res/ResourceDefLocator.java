package com.lantato.tvc.core.res;

import com.lantato.tvc.commons.io.IOUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

/**
 * 
 * <p>
 * An instance of this class is able to check if resource definition files of a given type and with a specific name exists.
 * It is also able to find where such a file exists.
 * </p>
 * 
 * <p>
 * To start with, an instance of this class will check the <em>loader</em> supplied in the constructor if a resource exists. If
 * the <em>loader</em> is unable to find the resource, an internal <em>fall-back</em> {@link ResourceDefLoader} loader will be
 * used to obtain any resource. The <em>fall-back</em> loader is based on a {@link ClassLoader}.
 * </p>
 * 
 */
public class ResourceDefLocator {

   private static final Logger logger = Logger.getLogger(ResourceDefLocator.class);

   private final ResourceDefLoader resourceLoader;
   /**
    * Not final because it is created on first use; the loader passed to the constructor is always
    * tried first.
    */
   private ResourceDefLoader classPathLoader;


   /**
    * This creates a new instance of the locator.
    * 
    * @param resourceLoader
    *           the <em>parent</em> resource loader. If the <em>parent</em> loader
    *           is unable te find a requested resource, the internal <em>fall-back</em>
    *           loader will be used
    */
   public ResourceDefLocator (final ResourceDefLoader resourceLoader) {
      if (resourceLoader == null) {
         throw new NullPointerException();
      }

      this.resourceLoader = resourceLoader;
   }


   /**
    * @return the resourceLoader
    */
   private ResourceDefLoader getResourceLoader () {
      return resourceLoader;
   }


   /**
    * @return the fallbackLoader
    */
   private ResourceDefLoader getFallbackLoader () {
      // Double-checked creation keeps one fallback loader per locator, but the field is not
      // volatile, so another thread may still see it before it is fully set up.
      if (classPathLoader == null) {
         synchronized (this) {
            if (classPathLoader == null) {
               classPathLoader = new ClassLoaderBasedResourceLoader();
            }
         }
      }

      return classPathLoader;
   }


   /**
    * Checks if the resource definition file has been modified since the time stamp was provided.
    * 
    * @param type
    *           the type of resource search for
    * @param name
    *           the name of the resource to be searched for
    * @param timeStamp
    *           the time stamp to see if it has been modified from or not
    * @return true if the resource has been modified otherwise false
    * @throws TVCException
    */
   public boolean isModified (final ResourceDefType type, final String name, final long timeStamp) throws TVCException {
      return isModified(createConsumer(type, name), timeStamp);
   }


   /**
    * Checks if the resource definition file has been modified since the time stamp was provided.
    * 
    * @param consumer
    *           the consumer of the resource
    * @param timeStamp
    *           the time stamp to see if it has been modified from or not
    * @return true if the resource has been modified otherwise false
    * @throws TVCException
    */
   public boolean isModified (final ResourceDefConsumer consumer, final long timeStamp) throws TVCException {
      // Any difference counts as modified, including an older time stamp, so a restored older file
      // still triggers a reload.
      final boolean isModified = getLastModified(consumer) != timeStamp;

      // Logged only when both debug logging and tracing are on.
      if (isModified && logger.isDebugEnabled() && Tracer.isTraceEnabled()) {
         logger.debug(String.format("Resource %s (%s) has been modified [prev=%s]", consumer.getName(),
               consumer.getResourceType().getName(), timeStamp));
      }

      return isModified;
   }


   /**
    * Returns the <em>last modified</em> time of the resource.
    * 
    * @param type
    *           the type of resource
    * @param name
    *           the name of the resource
    * @return the <em>last modified</em> time of the resource.
    * @throws TVCException
    */
   public long getLastModified (final ResourceDefType type, final String name) throws TVCException {
      return getLastModified(createConsumer(type, name));
   }


   /**
    * Returns the <em>last modified</em> time of the resource.
    * 
    * @param consumer
    *           the consumer of the resource.
    * @return the <em>last modified</em> time of the resource.
    * @throws TVCException
    */
   public long getLastModified (final ResourceDefConsumer consumer) throws TVCException {
      if (logger.isDebugEnabled() && Tracer.isTraceEnabled()) {
         logger.debug(String.format("About to retreive last modified time-stamp for resource [type=%s, name=%s]",
               consumer.getResourceType().getName(), consumer.getName()));
      }

      final URL url = getDefinitionResource(consumer);

      if (url == null) {
         throw new TVCException(String.format("The resource '%s' does not exist. [type=%s]", consumer.getName(), consumer.getResourceType().getName()));
      }

      URLConnection connection = null;

      try {
         // For file and jar URLs, connect() and getLastModified() are enough here; the stream is
         // opened again in finally only so it can be closed.
         connection = url.openConnection();
         connection.connect();

         return connection.getLastModified();
      } catch (IOException e) {
         throw new TVCException("Unable to find resource", e);
      } finally {
         // For a resource that cannot be opened, getInputStream throws, and that is ignored so the
         // time stamp or the first error is kept.
         if (connection != null) {
            try {
               IOUtils.closeQuietly(connection.getInputStream());
            } catch (IOException ignore) {}
         }
      }
   }


   /**
    * Returns the URL of the resource definition file.
    * 
    * @param type
    *           the type of resource
    * @param name
    *           the name of the resource
    * @return the URL of the resource definition file.
    */
   public URL getDefinitionResource (final ResourceDefType type, final String name) {
      return getDefinitionResource(createConsumer(type, name));
   }


   /**
    * Returns the URL of the resource definition file.
    * 
    * @param consumer
    *           the consumer of the resource
    * @return the URL of the resource definition file.
    */
   public URL getDefinitionResource (final ResourceDefConsumer consumer) {
      URL url;

      try {
         url = getResourceLoader().getResource(consumer);

         // The fallback loader is only tried when the main loader returns null, not when it
         // throws.
         if (url == null) {
            url = getFallbackLoader().getResource(consumer);
         }

         if (url == null) {
            logger.warn(String.format("A resource with name '%s' were not found. [type=%s]", consumer.getName(), consumer.getResourceType().getName()));
         }

         return url;
      } catch (MalformedURLException e) {
         logger.debug("Problem to retreive resource", e);
         return null;
      }
   }


   /**
    * Returns an iterator of the names of all the resources of a specific <code>type</code>.
    * 
    * @param type
    *           the type of resources to get
    * @return an iterator of the names of all the resources
    */
   public Iterator<String> getDefinitionResourceNames (final ResourceDefType type) {
      // Only the main loader is asked, so names that only the fallback loader can find are not
      // listed.
      return getResourceLoader().getResourceNamesForType(type);
   }


   /**
    * Checks whether or not the resource definition file exists.
    * 
    * @param consumer
    *           the consumer of the resource
    * @return true if the resource definition file exists otherwise false
    */
   public boolean exists (final ResourceDefConsumer consumer) {
      InputStream in = null;

      try {
         in = getResourceLoader().getResourceAsStream(consumer);

         if (in == null) {
            in = getFallbackLoader().getResourceAsStream(consumer);
         }
      } finally {
         IOUtils.closeQuietly(in);
      }

      // The stream is closed already; only whether it was non-null counts.
      return in != null;

   }


   /**
    * Checks whether or not the resource definition file exists.
    * 
    * @param type
    *           the type of definitions
    * @param name
    *           the name of the resource (or its ID)
    * @return true if the resource definition file exists otherwise false
    */
   public boolean exists (final ResourceDefType type, final String name) {
      final boolean exists = exists(createConsumer(type, name));

      if (!exists && logger.isDebugEnabled()) {
         logger.debug(String.format("Resource '%s' does not exist!", name));
      }

      return exists;
   }


   /**
    * Get the ID of the resource.
    * 
    * @param type
    *           the type of definitions
    * @param name
    *           the name of the resource (or its ID)
    * @return the ID of the resource.
    */
   public String getId (final ResourceDefType type, final String name) {
      return getResourceLoader().getId(createConsumer(type, name));
   }


   /**
    * One mutable consumer per thread avoids creating an object on every lookup. The object is
    * reused on later calls, so a returned consumer must not be kept or shared with another thread.
    */
   private static final ThreadLocal<Consumer> CONSUMER_TL = new ThreadLocal<Consumer>() {

      @Override
      protected Consumer initialValue () {
         return new Consumer();
      }
   };


   private static ResourceDefConsumer createConsumer (final ResourceDefType type, final String name) {
      final Consumer c = CONSUMER_TL.get();
      c.set(type, name);

      return c;
   }


   /**
    * Works as a reusable key: set replaces both fields on each createConsumer call.
    */
   private static final class Consumer implements ResourceDefConsumer {

      private ResourceDefType type;
      private String name;


      private Consumer () {}


      private void set (final ResourceDefType type, final String name) {
         this.type = type;
         this.name = name;
      }


      @Override
      public ResourceDefType getResourceType () {
         return type;
      }


      @Override
      public String getName () {
         return name;
      }

   }

}
