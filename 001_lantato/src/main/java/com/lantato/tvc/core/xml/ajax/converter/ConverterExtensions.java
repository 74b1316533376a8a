/*
 * Holds an ordered list of extension class names and returns the first extension that claims a
 * given class. Each name is looked up in one static named cache shared by every instance, so the
 * extension objects are shared across all instances.
 */
package com.lantato.tvc.core.xml.ajax.converter;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.log4j.Logger;

public  class ConverterExtensions {
	private static final Logger logger = Logger.getLogger(ConverterExtensions.class);
	private static final Cache EXTENSIONS = Cache.newNamedCache("ajaxConverterExtension", new ObjectInstantiator(ConverterExtension.class));

	private final String[] exts;
	
	public ConverterExtensions(final String[] classNames) {
		// The array is kept as passed, and its order sets priority when more than one extension
		// claims the same class.
		this.exts = classNames;
	}
	
    public ConverterExtension getExtension(Class<?> datatype) {
        // No names means no extension, and callers then fall back to their built-in conversion
        // rules.
        if(exts == null || exts.length == 0) {
            return null;
        }
        ConverterExtension ext;
        for(String className : exts) {
            try {
                ext = (ConverterExtension)EXTENSIONS.get(className);
                if(ext != null && ext.isApplicableFor(datatype)) {
                    return ext;
                }
            } catch (TVCException e) {
                // A name that the cache cannot turn into an extension is logged and skipped, so
                // the search goes on with the next name and does not fail.
                logger.error("Failed to create converter of: " + className);
            }
        }
        return null;
    }
}
