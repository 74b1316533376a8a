package com.lantato.tvc.core.gui.toppanel.form;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.toppanel.form.definition.TopPanelFormDef;
import com.lantato.tvc.core.gui.toppanel.form.definition.TopPanelFormParser;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefConsumer;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Factory class which can be used to create {@link TopPanelForm} instances by
 * specifying a form resource name, object id and environment. There is only one
 * instance of this class
 * and you can get it by calling {@link #getInstance()}.
 * 
 * e.g.<br>
 * 
 * <pre>
 * TopPanelFormFactory factory = TopPanelFormFactory.getInstance();
 * TopPanelForm topPanelForm = factory.create(&quot;formResourceName&quot;, objectId, env);
 * </pre>
 * 
 * 
 */
public class TopPanelFormFactory
{

  /**
   * A log4j logger for this class
   */
  private static final Logger logger = Logger.getLogger(TopPanelFormFactory.class);

  /**
   * Forms are cached by resource name; a definition is reloaded only when its loader reports it
   * obsolete.
   */
  private static final Cache CACHE = Cache.newNamedCache("topPanelForm",
      new TopPanelFormCacheLoader());
  private static final TopPanelFormFactory INSTANCE = new TopPanelFormFactory();

  /**
   * Cache loader for the forms
   * 
   */
  private static class TopPanelFormCacheLoader implements CacheLoader
  {

    @Override
    public void cacheWasCleared(Cache cache)
    {
    }

    @Override
    public boolean canLoad(Object key)
    {
      return key instanceof String;
    }

    @Override
    public void fill(CacheRef cache) throws TVCException
    {
    }

    @Override
    public boolean isObsolete(Object key, Object value)
    {
      // The value is always a TopPanelFormResource, because load is the only thing that fills this
      // cache.
      return ((TopPanelFormResource) value).isObsolete();
    }

    @Override
    public Object load(Object key) throws TVCException
    {
      // The key is a String, since canLoad accepts only String keys.
      TopPanelFormResource resource = new TopPanelFormResource((String) key);
      resource.load();
      return resource;
    }
  }
  /**
   * Private class which handles definition cache for TopPanelForm resources.
   */
  private static class TopPanelFormResource implements ResourceDefConsumer
  {


    /**
     * A ResourceType identifier for Top panel form resources.
     */
    public static final ResourceDefType RESOURCE_TYPE = new DefaultResourceDefType(
        "toppanelform");

    /**
     * Get the resource locator from system configuration
     * 
     * @return resource locator
     */
    public static ResourceDefLocator getLocator()
    {
      return TVCSystem.getInstance().getResourceLocator();
    }

    /**
     * The name of the resource
     */
    private final String name;

    /**
     * Last modified timestamp
     */
    private long lastModified;

    /**
     * The loaded toppanel form definition
     */
    private TopPanelFormDef form;

    /**
     * Create an instance with the specified name
     * 
     * @param name
     *          form resource name
     */
    public TopPanelFormResource(String name)
    {
      this.name = name;
    }

    /**
     * load toppanel form data from its source using resource locator
     * 
     * @throws TVCException
     *           if error occurred during load
     */
    public void load() throws TVCException
    {
      // A missing definition is reported as a TVCException naming the resource rather than
      // returned as null.
      URL url = getLocator().getDefinitionResource(this);
      if (url == null)
      {
        throw new TVCException("No TopPanelForm with name: " + name);
      }
      URLConnection connection;
      try
      {
        connection = url.openConnection();
        try
        {
          // The timestamp is captured before parsing, so a change made while parsing still counts
          // as newer on the next check.
          lastModified = connection.getLastModified();
          TopPanelFormParser parser = new TopPanelFormParser();
          form = parser.parse(connection.getInputStream());
          form.setName(name);
          form.init();
        }
        finally
        {
          try
          {
            // Closing errors are ignored, so a parse error is not hidden by a later close failure.
            connection.getInputStream().close();
          }
          catch (IOException e)
          {
            // ignore
          }
        }
      }
      catch (IOException e)
      {
        throw new TVCException(e);
      }

    }

    /**
     * @return {@link #name}
     *
     * @see com.lantato.tvc.core.res.ResourceDefConsumer#getName()
     */
    @Override
    public String getName()
    {
      return name;
    }

    /**
     * @return {@link #RESOURCE_TYPE}
     *
     * @see com.lantato.tvc.core.res.ResourceDefConsumer#getResourceType()
     */
    @Override
    public ResourceDefType getResourceType()
    {
      return RESOURCE_TYPE;
    }

    /**
     * Check if source of the resource was modified
     * 
     * @return true if the source was modified, false otherwise
     */
    public boolean isObsolete()
    {
      try
      {
        return getLocator().isModified(this, lastModified);
      }
      catch (TVCException e)
      {
        logger.error("Could not check if resource was obsolete: " + name, e);
        // If the modification check fails, the entry is treated as obsolete, so a reload is
        // attempted instead of keeping stale data.
        return true;
      }
    }

    /**
     * @return {@link #form}
     */
    public TopPanelFormDef getForm()
    {
      return form;
    }

  }

  /**
   * Get the factory instance
   * 
   * @return factory instance
   */
  public static TopPanelFormFactory getInstance()
  {
    return INSTANCE;
  }

  /**
   * Private constructor to prevent external instantiation
   */
  private TopPanelFormFactory()
  {
    // private constructor to prevent external initialization
  }

  /**
   * Create a new form using specified values
   * 
   * @param name
   *          resource name
   * @param objectId
   *          object id
   * @param env
   *          environment
   * @return the created form
   * @throws TVCException
   *           if error occurred during creation
   */
  public TopPanelForm create(String name, String objectId, Environment env)
      throws TVCException
  {
    // A missing or unreadable definition surfaces here as the TVCException thrown while loading.
    TopPanelFormResource resource = (TopPanelFormResource) CACHE.get(name);
    return new TopPanelForm(resource.getForm(), objectId, env);
  }
}
