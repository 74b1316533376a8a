package com.lantato.tvc.core.gui.page.impl;

import com.lantato.tvc.core.util.cache.CacheLoader;

// Implement this to allow multiple configuration sources for PageConfig.
public interface PageConfigLoader extends CacheLoader {

}
