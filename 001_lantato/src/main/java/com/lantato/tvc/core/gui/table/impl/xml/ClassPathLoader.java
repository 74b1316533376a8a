package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;

/**
 * Accepts any String that names a resource on this class's classpath.
 */
public class ClassPathLoader extends InputSourceLoader {
  public ClassPathLoader() {
    super();
  }

  @Override
  public boolean canLoadTable(Object resource) {
    // look for a resource that is on the classpath
    InputStream in = getInputStream(resource);
    if (in == null) {
      return false;
    }
    try {
      in.close();
    } catch (IOException e) {
      // the resource exists; a failure to close does not change that
    }
    return true;
  }

  @Override
  protected XMLTableDef createTableDef(final Object resource) throws TVCException {
    InputStream in = getInputStream(resource);
    if (in != null) {
      return createFromInputSource(new InputSource(in));
    } else {
      return null;
    }
  }

  /**
   * Returns null for non-String resources or names that are not found.
   */
  protected InputStream getInputStream(final Object resource) {
    if (resource instanceof String) {
      // checks for classpath resources
      String name = (String) resource;
      ClassLoader cl = getClass().getClassLoader();
      // A null loader means the bootstrap loader, which cannot be asked for resources directly.
      if (cl == null) {
        // the classloader is null if the class is a part of the system classloader
        // then get the system classloader
        cl = ClassLoader.getSystemClassLoader();
      }
      // get the resource on the classpath as a stream
      InputStream in = cl.getResourceAsStream(name);
      if (in != null) {
        return in;
      }
    }
    return null;
  }
}
