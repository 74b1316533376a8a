package com.lantato.tvc.core.util.cache.loader;

/**
 * Interface implemented by objects that can be initialized through XML.
 * 
 */
@Deprecated
public interface XMLReadable extends com.lantato.tvc.core.xml.stax.XMLReadable {}
