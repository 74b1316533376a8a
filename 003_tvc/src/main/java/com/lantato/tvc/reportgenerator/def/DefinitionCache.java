/*
 * Holds report definitions in one named cache, fed by one or more loaders, behind a lazily created
 * shared instance. getInstance reads a system property once to choose the MX loader alone or the
 * MX loader plus the XML loader. getReportDef is a plain cache lookup by name. getAll asks each
 * loader for every name it knows, fetches each definition through the cache, and filters by access
 * rights, hidden flag and global flag.
 */
package com.lantato.tvc.reportgenerator.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.TVCSystemProperties;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXLoader;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DefinitionCache {

  private static final Logger logger = Logger.getLogger(DefinitionCache.class);
  private static DefinitionCache instance;

  private final Cache cache;
  private final Loader[] loaders;

  private DefinitionCache(Loader loader) {
    this(new Loader[] { loader });
  }

  private DefinitionCache(Loader[] loaders) {
    this.loaders = loaders;
    // The same loaders both fill the cache on lookup and, in getAll, enumerate the names.
    this.cache = Cache.newNamedCache("reportDefinitions", loaders);
  }
  
  /**
   * Only the first call creates the instance. Later changes to the loadXMLReports property do not
   * change the loaders.
   */
  static DefinitionCache getInstance() {
    if (instance == null) {
      synchronized (DefinitionCache.class) {
        if (instance == null) {
          TVCSystem system = TVCSystem.getInstance();
          if (system.getBooleanProperty("tvc.reportgenerator.loadXMLReports", 
                                        TVCSystemProperties.LOAD_XML_REPORTS_DEFAULT)) {
            instance = new DefinitionCache(new Loader[] { new MXLoader(), new XMLLoader() });
          }
          else {
            instance = new DefinitionCache(new MXLoader());
          }
        }
      }
    }
    return instance;
  }
  
  /**
   * The cast requires every loader to produce ReportDef objects; a name the cache cannot resolve
   * returns whatever the cache yields for it.
   */
  ReportDef getReportDef(String name) throws TVCException {
    return (ReportDef)cache.get(name);
  }
  
  ReportDef[] getAll(boolean global) throws TVCException {
    return getAll(global, false);
  }
 
  /**
   * The filters are checked in order: unresolvable name, no access, hidden (skipped unless hidden
   * is true), and global mismatch. Only definitions passing all of them are returned. The list is
   * not de-duplicated, so a name found by both loaders is added once per loader.
   */
  ReportDef[] getAll(boolean global, boolean hidden) throws TVCException {
    Assignments assignments = Assignments.getInstance();
    
    List<ReportDef> ret = new ArrayList<ReportDef>();
    
    for (Loader loader : loaders) {
      
      Iterator<String> itr = loader.findAll();
      
      while (itr.hasNext()) {
        String name = itr.next();
        ReportDef r = (ReportDef)cache.get(name);
        
        if (r == null) {
          logger.warn("No such report?? [name=" + name + "]");
        }
        else if (!r.hasAccess(assignments)) {
          if (logger.isDebugEnabled()) {
            logger.debug("Denied access to report: " + r.getName());
          }
        }
        else if (!hidden && r.isHidden()) {
          if (logger.isDebugEnabled()) {
            logger.debug("Report " + r.getName() + " is hidden, skipping.");
          }
        }
        else if (!(r.isGlobal() == global)) {
          if (logger.isDebugEnabled() && logger.isDebugEnabled()) {
            logger.debug("DISCARDING report [name=" + r.getName() + ", global=" + r.isGlobal() + ", hidden=" + r.isHidden() + "]");
          }
        }
        else {
          
          if (logger.isDebugEnabled()) {
            logger.debug("Adding report: " + r.getName());
          }
          
          ret.add(r);
        }
      }
    }

    return (ReportDef[])ret.toArray(new ReportDef[ret.size()]);
  }
}
