/*
 * Hands out one shared string resource per suite name, built on first request and cached in a
 * synchronized map, with a second lookup under the class lock. The file name comes from
 * SystemProperties. Unlike the suite properties, the suite name is passed on as the registered
 * suite, so MultilingualText objects from getMultilingualText report it.
 */
package com.lantato.tvc.core.db.aef.properties;

import com.lantato.tvc.log4j.Logger;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class SuiteStringResource extends PropertiesFile {
    private static final Logger logger = Logger.getLogger( SuiteStringResource.class );
    private static Map<String,SuiteStringResource> props = new Hashtable<String,SuiteStringResource>();

    public static SuiteStringResource getSuiteStringResource( String suite ) {
        if (suite == null)
            throw new NullPointerException();
        SuiteStringResource prop = props.get( suite );
        if (prop != null)
            return prop;
        
        synchronized ( SuiteStringResource.class ) {
            prop = props.get( suite );
            if (prop == null) {
                SystemProperties systemProperties = SystemProperties.getSystemProperties();
                
                String baseName = systemProperties.getSuiteStringResourceFileId( suite );
                if (baseName == null) {
                    logger.error( "Unable to get string resource file name from system properties [suite=" + suite + "]" );
                    // An unregistered, non-empty suite gets a name built by convention: suite
                    // "Foo" gives "emxFooStringResource", loaded from
                    // "emxFooStringResource_en.properties" and similar files on the class path. An
                    // empty suite gets a null base name, so only the TVCSystem properties answer.
                    if (suite != null && suite.length() > 0) {
                        baseName = "emx"+suite+"StringResource";
                        if (logger.isDebugEnabled())
                            logger.debug( "Trying to construct string resource name for unregistered suite [suite=" + suite + ", name=" + baseName + "]" );
                        prop = new SuiteStringResource( suite, baseName, null, null);
                    } else {
                        prop = new SuiteStringResource( suite, null, null, null );
                    }   // eof IF
                } else {
                    // This check is case-sensitive, so a name ending in ".PROPERTIES" keeps it and
                    // is then sought with its dots turned into slashes.
                    if (baseName.endsWith( ".properties" )) {
                        // Cut off extension
                        baseName = baseName.substring( 0, baseName.length() - ".properties".length());
                    }
                    
                    if (logger.isDebugEnabled())
                        logger.debug( "Found string resource file name in system properties [suite=" + suite + ", name=" + baseName + "]" );
                    prop = new SuiteStringResource( suite, baseName, null, null );
                }   // eof IF                    
                
                props.put( suite, prop );
            }   // eof IF
        }   // eof SYNCHRONIZED
        return prop;
    }   // eof getSuiteStringResource()
    
    
    /**
     * A null loader and locale let the parent choose its own class loader and the TVCSystem
     * locale.
     */
    private SuiteStringResource( String suite, String baseName, ClassLoader classLoader, Locale defaultLocale) {
        super(suite, baseName, classLoader, defaultLocale);
    }   // eof c'tor
    
}
