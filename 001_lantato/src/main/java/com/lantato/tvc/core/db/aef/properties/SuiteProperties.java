/*
 * Hands out one shared PropertiesFile per suite name, using the file that SystemProperties names
 * as the suite's application property file. The map is read without a lock first. Creation repeats
 * the lookup under the class lock, so concurrent first calls share one instance. The instance is
 * cached even when no file is registered, so the error is logged once per suite.
 */
package com.lantato.tvc.core.db.aef.properties;

import com.lantato.tvc.log4j.Logger;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class SuiteProperties extends PropertiesFile {
    private static final Logger logger = Logger.getLogger( SuiteProperties.class );
    private static Map<String,SuiteProperties> props = new Hashtable<String,SuiteProperties>();
    
    
    public static SuiteProperties getSuiteProperties( String suite ) {
        if (suite == null)
            throw new NullPointerException();
        SuiteProperties prop = props.get( suite );
        if (prop != null)
            return prop;
        synchronized ( SuiteProperties.class ) {
            prop = props.get( suite );
            if (prop == null) {
                String baseName = SystemProperties.getSystemProperties().getSuiteApplicationPropertyFile( suite );
                if (baseName == null) {
                    logger.error( "Unable to get properties file [suite=" + suite + "]" );
                    // A null base name makes every load a no-op, so lookups only reach the
                    // TVCSystem properties.
                    prop = new SuiteProperties( null, null, null );
                } else {
                    // The check ignores case. Keeping the extension would break loading, since
                    // dots become slashes and ".properties" is appended again: "app.properties"
                    // would be sought as "app/properties.properties".
                    if (baseName.toLowerCase().endsWith( ".properties" )) {
                        // Cut off extension
                        baseName = baseName.substring( 0, baseName.length() - ".properties".length());
                    }
                    prop = new SuiteProperties( baseName, null, null );
                }   // eof IF                    
                
                props.put( suite, prop );
            }   // eof IF
        }   // eof SYNCHRONIZED
        return prop;
    }   // eof getSuiteProperties()
    
    
    private SuiteProperties(String baseName, ClassLoader classLoader, Locale defaultLocale) {
        super(baseName, classLoader, defaultLocale);
    }   // eof c'tor
    
}
