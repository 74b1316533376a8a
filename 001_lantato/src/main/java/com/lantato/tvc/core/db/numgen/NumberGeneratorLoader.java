/*
 * Loads every number generator of one kind through a finder, keeps them in a map keyed by object
 * id, and answers per-type lookups from an ObjectCache keyed by type name. The first lookup of any
 * kind fills the id map. Each type's list is then built from that map by findFor, which walks up
 * the type hierarchy, and the result is cached. Clearing the cache also empties the id map, so the
 * next call reloads everything from the finder.
 */
package com.lantato.tvc.core.db.numgen;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.ObjectCacheListener;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumberGeneratorLoader<T extends NumberGenerator> {
  private static final Logger logger = Logger.getLogger(NumberGeneratorLoader.class);
  
  /**
   * Sorts by name, so every cached list has a fixed order. This is also the order in which
   * NumberGenerators.findMostSuitable tries generators.
   */
  private static final Comparator<NumberGenerator> sortComparator = 
    new Comparator<NumberGenerator>() {
      public int compare(NumberGenerator n1, NumberGenerator n2) {
        return n1.getName().compareTo(n2.getName());
      }
    };
    
  private final NumberGeneratorFinder<T> finder; 
    
  private final ObjectCache<String, List<T>> cache;
  /**
   * Every loaded generator, keyed by getId. The cache listener below empties it.
   */
  private final Map<String, T> all = new HashMap<String, T>();

  NumberGeneratorLoader(NumberGeneratorFinder<T> finder) {
    cache =
      new ObjectCache<String, List<T>>(
          "numberGenerator",
          new ObjectCacheListener() {
            public void cacheWasCleared(ObjectCache<?, ?> objectCache) {
              all.clear();
            }
          });
    this.finder = finder;
  }
  
  public T getByObjectId(String objectId) throws TVCException {
    synchronized (cache) {
      return ensureAllLoaded().get(objectId);
    }
  }
    
  public T[] get(TypeInfo forType) throws TVCException {
    if (forType == null) {
      throw new IllegalArgumentException("forType argument cannot be null");
    }
    // The first read is unlocked, and a second read under the lock makes sure only one thread
    // builds and stores the list for a type name.
    List<T> ret = cache.get(forType.getName());
    if (ret == null) {
      synchronized(cache) {
        ret = cache.get(forType.getName());
        if (ret == null) {
          cache.set(forType.getName(), ret = findFor(forType, ensureAllLoaded().values()));  
        }
      }
    }
    return finder.toArray(ret);
  }
  
  private Map<String, T> ensureAllLoaded() throws TVCException {
    // An empty map counts as not loaded, so if the finder adds nothing, every later call queries
    // it again.
    if (all.isEmpty()) {
      synchronized(all) {
        if (all.isEmpty()) {
          if (logger.isDebugEnabled()) logger.debug("About to load number generators from the database...");
          finder.find(new NumberGeneratorFinder.FinderCallback<T>() {
            
            public void add(T generator) {
              if (logger.isDebugEnabled()) {
                logger.debug(
                    String.format("Adding num.gen. %s valid for %s. Curr = %s",
                        StringUtils.isBlank(generator.getName()) ? "<no-name>" : generator.getName(),
                            generator.getValidFor(),
                            generator.getCurrentName()));
              }
              all.put(generator.getId(), generator);
            }
          });
        }
      }
    }
    return all;
  }
    
  /**
   * Collects the generators whose valid-for value equals the type's name or symbolic name, and
   * retries with the parent type if none match. For example, if type B is derived from A and only
   * A has generators, B gets A's list. A match on B itself stops the climb.
   */
  private static <T extends NumberGenerator> List<T> findFor(TypeInfo forType, Collection<T> all) throws TVCException {
    List<T> instances = null;
    TypeInfo current = forType;
    
    do {
      for (T generator : all) {
        if (current.getName().equals(generator.getValidFor())
         || generator.getValidFor().equals(current.getSymbolicName())) {
          if (instances == null) {
            instances = new ArrayList<T>();
          }
          instances.add(generator);
        }
      }
      // Climbs only when this level matched nothing. A blank derived name ends the search.
      if (instances == null) {
        String parentType = current.getDerivedName();
        if (!StringUtils.isOnlyWhitespaceOrEmpty(parentType)) {
          if (logger.isDebugEnabled()) {
            logger.debug(
                String.format("Checking if the parenttype '%s' has any number generator...", parentType));
          }
          current = TypeInfo.getInstance(parentType);
        } else {
          current = null;
        }
      }
    } while (instances == null && current != null);
        
    // If nothing in the whole chain matches, the result is an empty immutable list, which is
    // cached like any other result.
    if (instances == null) return Collections.emptyList();
    
    Collections.sort(instances, sortComparator);
    return Collections.unmodifiableList(instances);
  }
}
