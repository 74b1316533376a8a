/*
 * Cache loader for report definitions that can also list every name it can load.
 */
package com.lantato.tvc.reportgenerator.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.cache.CacheLoader;

import java.util.Iterator;

public interface Loader
extends CacheLoader {

  Iterator<String> findAll() throws TVCException;
}
