/*
 * Resolves table resources through a fixed chain of loaders. Display names and loading go to the
 * first loader in the chain that says it can handle the resource. The list of available names
 * gathers names from every loader. The order set in the constructor decides which loader wins when
 * several accept the same resource.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.MxSystemTableLoader;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.table.impl.xml.ClassPathLoader;
import com.lantato.tvc.core.gui.table.impl.xml.InputSourceLoader;
import com.lantato.tvc.core.gui.table.impl.xml.ResourceLoader;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TableFactoryImpl extends TableFactory {
  public interface Loader {
    List<String> getAvailableTableNames() throws TVCException;

    String getDisplayName(Object resource, Locale locale) throws TVCException;

    boolean canLoadTable(Object resource);

    Table loadTable(Object resource, Environment env) throws TVCException;
  }

  private static final Logger logger = Logger.getLogger(TableFactoryImpl.class);

  private final Loader[] loaders;

  public TableFactoryImpl() {
    // Order matters: ResourceLoader is asked first and ClassPathLoader last, so a resource
    // accepted by an earlier loader never reaches a later one.
    this.loaders =
      new Loader[] { new ResourceLoader(), new MxSystemTableLoader(), new InputSourceLoader(), new ClassPathLoader() };
  }

  @Override
  public String getDisplayName(final Object resource, final Locale locale) throws TVCException {
    for (final Loader loader : this.loaders) {
      if (loader.canLoadTable(resource)) {
        return loader.getDisplayName(resource, locale);
      }
    }
    // No loader accepted the resource; unlike loadTable, this is not treated as an error.
    return null;
  }

  @Override
  public List<String> getAvailableTableNames() throws TVCException {
    // Names are appended loader by loader in chain order and duplicates are kept; an exception
    // from any loader ends the call with no partial result.
    final List<String> retval = new ArrayList<>();
    for (final Loader loader : this.loaders) {
      final List<String> available = loader.getAvailableTableNames();
      if (!CollectionUtils.isEmpty(available)) {
        retval.addAll(available);
      }
    }
    return retval;
  }

  @Override
  public Table loadTable(final Object resource, final Environment env) throws TVCException {
    for (final Loader loader : this.loaders) {
      if (loader.canLoadTable(resource)) {
        if (logger.isDebugEnabled()) {
          logger.debug(String.format("About to load table [loader=%s]", loader.getClass().getName()));
        }
        return loader.loadTable(resource, env);
      }
    }
    // Reached only when no loader in the chain reports that it can load the resource.
    throw new TVCException("Unknown resource: " + resource);
  }
}
