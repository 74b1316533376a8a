/*
 * Resolves resource definitions inside a web application, looking first under an extension root
 * and then under the default root. Both roots are read from TVC system properties on each call.
 * Each lookup asks the ServletContext for the resource and, if that yields nothing, tries the real
 * file system path the resource maps to. Name listing recursively collects valid files below the
 * default root only. The list is cached, except in development mode, where it is rebuilt on every
 * request.
 */
package com.lantato.tvc.core.res;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * This resource loader attempts to load resources for a ServletContext.
 * 
 * @see ResourceDefLoader
 */
public class ServletContextResourceLoader extends AbstractResourceDefLoader {
  private transient volatile ServletContext sc;
  private List<String> availableResources;

  private static final Logger logger = Logger.getLogger(ServletContextResourceLoader.class);

  public ServletContextResourceLoader(ServletContext sc) {
    this.sc = sc;
  }

  /**
   * The extension root is searched first, so a file there overrides one with the same name under
   * the default root. If the extension property is empty, its root is null and only the default
   * root is searched.
   */
  public URL getResource(ResourceDefConsumer consumer) {
    URL resource = getResourceImpl(getExtensionResourceRootDir(), consumer, true);
    if (resource == null) {
      resource = getResourceImpl(getDefaultResourceRootDir(), consumer, false);
    }
    return resource;
  }

  public InputStream getResourceAsStream(ResourceDefConsumer consumer) {
    InputStream in = getResourceAsStreamImpl(getExtensionResourceRootDir(), consumer, true);
    if (in == null) {
      in = getResourceAsStreamImpl(getDefaultResourceRootDir(), consumer, false);
    }
    return in;
  }

  private URL getResourceImpl(String root, ResourceDefConsumer consumer, boolean extension) {
    if (root != null) {
      String path = transformNameToPath(root, consumer);

      URL url = null;
      try {
        // Any exception from the servlet container, such as one for a malformed path, is treated
        // like a missing resource so that the real-path fallback still runs.
        url = sc.getResource(path);
      } catch (Exception ignore) {}

      if (url == null) {
        // getRealPath can return null, for example when the application is not unpacked on disk,
        // in which case the lookup in this root fails.
        String realPath = sc.getRealPath(path);
        if (realPath != null) {
          File f = new File(realPath);
          if (f.exists() && f.canRead()) {
            try {
              url = f.toURI().toURL();
            } catch (Exception ignore) {}
          }
        }
      }

      if (url != null) {
        // The extension flag only decides whether a debug message about an override is logged; it
        // does not change the result.
        if (extension) {
          if (logger.isDebugEnabled()) {
            logger.debug(String.format("Found overriden definition of %s %s within %s", consumer.getResourceType()
                .getName(), consumer.getName(), path));
          }
        }
        return url;
      }
    }
    return null;
  }

  /**
   * Follows the same steps as getResourceImpl but returns an open stream, which the caller must
   * close.
   */
  private InputStream getResourceAsStreamImpl(String root, ResourceDefConsumer consumer, boolean extension) {
    if (root != null) {
      String path = transformNameToPath(root, consumer);

      InputStream in = null;
      try {
        in = sc.getResourceAsStream(path);
      } catch (Exception ignore) {}
      if (in == null) {
        String realPath = sc.getRealPath(path);
        if (realPath != null) {
          File f = new File(realPath);
          if (f.exists() && f.canRead()) {
            try {
              in = new FileInputStream(f);
            } catch (Exception ignore) {}
          }
        }
      }

      if (in != null) {
        if (extension) {
          if (logger.isDebugEnabled()) {
            logger.debug(String.format("Found overriden definition of %s %s within %s", consumer.getResourceType()
                .getName(), consumer.getName(), path));
          }
        }
        return in;
      }
    }
    return null;
  }

  public Iterator<String> getResourceNamesForType(final ResourceDefType type) {
    // Names here are full context paths such as "/WEB-INF/tvc/sub/name", so the default root is
    // passed along, whereas the directory loader passes null.
    return getResourceNamesForTypeImpl(ensureResolved().iterator(), type, getDefaultResourceRootDir());
  }

  public ServletContext getServletContext() {
    return sc;
  }

  private List<String> ensureResolved() {
    if (TVCSystem.getInstance().isDevelopmentMode()) {
      /*
       * In development mode the resource names are resolved anew on every call instead of being cached.
       */
      return log(resolveResourceNames(sc, getDefaultResourceRootDir()));
    } else {
      if (availableResources == null) {
        synchronized (this) {
          if (availableResources == null) {
            availableResources = log(resolveResourceNames(sc, getDefaultResourceRootDir()));
          }
        }
      }
      return availableResources;
    }
  }
  
  private static List<String> log(List<String> l) {
    if (logger.isDebugEnabled()) {
      int count = (l != null ? l.size() : -1);
      logger.debug(
          String.format("Found %d resource%s under '%s'", count, ((count > 1) ? "s" : ""), getDefaultResourceRootDir())
      );
    }
    return l;
  }
  
  private static String getDefaultResourceRootDir() {
    return TVCSystem.getInstance().getProperty("tvc.core.resourceRootDir", "/WEB-INF/tvc");
  }
  
  private static String getExtensionResourceRootDir() {
    return StringUtils.nullIfEmpty(
        TVCSystem.getInstance().getProperty("tvc.core.extensionResourceRootDir", "/WEB-INF/tvc-ext")
    );
  }
  
  /**
   * getResourcePaths lists only the direct children of a path, with directory entries ending in
   * '/'. Each directory entry is therefore recursed into, and only plain files that pass
   * isValidFile are kept.
   */
  private static List<String> resolveResourceNames(ServletContext sc, String path) {
    final List<String> retval = new ArrayList<String>();
    final Set<?> paths = sc.getResourcePaths(path);
    if (paths != null && !paths.isEmpty()) {
      for (Iterator<?> itr = paths.iterator(); itr.hasNext();) {
        String name = (String) itr.next();
        if (name.endsWith("/")) {// recursive step
          if (isOmitDirectoriesWithLeadingDot() && dirStartsWithDot(name)) {
            if (logger.isDebugEnabled()) {
              logger.debug(String.format("Ignoring directory '%s'", name));
            }
            continue;
          }
          final List<String> children = resolveResourceNames(sc, name);
          retval.addAll(children);
        } else {// plain file
          if (!isValidFile(name)) {
            if (logger.isDebugEnabled()) {
              logger.debug(String.format("Skipping non XML resource '%s'", name));
            }
            continue;
          }
          retval.add(name);
        }
      }
    }
    return retval;
  }
  
  private static boolean dirStartsWithDot(String name) {
    // Finds the last '/' before the trailing one to locate the directory's own name. For "/a/.x/"
    // it searches back from index 4, finds '/' at index 2, and tests index 3, which is '.'.
    return name.charAt(1 + name.lastIndexOf('/', name.length() - 2)) == '.';
  }
}
