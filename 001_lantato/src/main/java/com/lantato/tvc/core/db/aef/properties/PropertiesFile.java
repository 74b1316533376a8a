package com.lantato.tvc.core.db.aef.properties;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.core.util.i18n.ResolvedMultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Locale-aware property lookup backed by classpath files named baseName[_locale].properties, each
 * loaded at most once and merged into one map under locale-prefixed keys.
 */
public abstract class PropertiesFile {
    private static final Logger logger = Logger.getLogger(PropertiesFile.class);
    
    private final String         baseName;
    private final ClassLoader    classLoader;
    private final Set<String>    locales = new HashSet<String>();
    private final Properties properties = new Properties();
    private final Locale defaultLocale;
    private final String registeredSuite;
    
    
    protected PropertiesFile(String registeredSuite, String baseName, ClassLoader classLoader, Locale defaultLocale) {
        this.registeredSuite = registeredSuite;
        this.baseName                   = baseName;
        // Falls back to this class's loader, then the system loader, so classLoader is never null
        // afterwards.
        if (classLoader == null) {
            classLoader = getClass().getClassLoader();
            if (classLoader == null) {
                classLoader = ClassLoader.getSystemClassLoader();
            }   // eof IF
        }   // eof IF
        this.classLoader             = classLoader;
        
        // A null locale takes the system locale at construction time; later changes to the system
        // locale are not seen.
        if (defaultLocale == null) {
            defaultLocale = TVCSystem.getInstance().getLocale();
        }
        this.defaultLocale = defaultLocale;
    }   // eof c'tor

    protected PropertiesFile(String baseName, ClassLoader classLoader, Locale defaultLocale) {
        this(null, baseName, classLoader, defaultLocale); 
    } 
    
    
    public String getBaseName() {
        return baseName;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }
    
    public ClassLoader getClassLoader() {
        return classLoader;
    }   

    /**
     * Get the resource for <code>key</code>. 
     * @param key The key to lookup (!=null).
     * @return The resource for the default locale / <code>null</code>.
     */
    public String getProperty(String key) {
        return getProperty( key, defaultLocale );
    }   // eof getProperty( String key )

    /**
     * Get the resource for <code>key</code> in <code>Locale</code>. 
     * @param key The key to lookup (!=null).
     * @param locale The loocale to search for (<code>>null</code> means default).
     * @return The resource for the specified locale / <code>null</code>.
     */
    public String getProperty(String key, Locale locale) {
        if (key == null)
            return null;
        if (locale == null) {
            locale = defaultLocale;
        }   // eof IF
        
        String localeKey = getLocaleKey( locale );
        // Key for the requested locale, used to cache a value found through fallback so the next
        // lookup hits directly.
        String originalPropertyKey = getPropertyKey( localeKey, key );
        String propertyKey = null;
        String message = null;
        
        loadProperties( localeKey );
        propertyKey = getPropertyKey( localeKey, key );

        synchronized( properties ) {
            // Per-level lookup: the loaded files first, then the system properties under the same
            // prefixed key.
            message = properties.getProperty( propertyKey );
            if (message == null) {
                message = TVCSystem.getInstance().getProperty( propertyKey );
            }   // eof IF
            
            if (message != null) {
                // An exact-locale hit is returned untrimmed, whereas fallback hits below are
                // trimmed.
                return message;
            }   //  eof IF
        }   // eof SYNCHRONIZED
        
        // Strips locale parts from the right, e.g. "sv_SE_x" tries "sv_SE" then "sv", before the
        // unlocalized file.
        for( int i = localeKey.lastIndexOf("_"); i != -1; i = localeKey.lastIndexOf("_")) {
            localeKey = localeKey.substring( 0, i );
            loadProperties( localeKey );
            propertyKey = getPropertyKey( localeKey, key );            
            
            synchronized( properties ) {
                message = properties.getProperty( propertyKey );
                if (message == null) {
                    message = TVCSystem.getInstance().getProperty( propertyKey );
                }   // eof IF

                if (message != null) {
                    message = message.trim();
                    // Caches the fallback result under the originally requested locale key.
                    properties.put( originalPropertyKey, message );
                    return message;
                }
            }   // eof SYNCHRONIZED
        }   // eof FOR

        // If not found - try without locale
        localeKey = "";
        propertyKey = getPropertyKey( localeKey, key );
        loadProperties( localeKey );

        synchronized( properties ) {
            message = properties.getProperty( propertyKey );
            if (message == null) {
                message = TVCSystem.getInstance().getProperty( propertyKey );
            }   // eof IF

            if (message != null) {
                message = message.trim();
                properties.put( originalPropertyKey, message );
                return message;
            }
        }   // eof SYNCHRONIZED
        
        // If locale != default locale, try for default locale
        if (!defaultLocale.equals( locale )) {
            localeKey = getLocaleKey( defaultLocale );
            propertyKey = getPropertyKey( localeKey, key );
            
            loadProperties( localeKey );
            synchronized ( properties ) {
                message = properties.getProperty( propertyKey );
                if (message == null) {
                    message = TVCSystem.getInstance().getProperty( propertyKey );
                }   // eof IF

                if (message != null) {
                    message = message.trim();
                    properties.put( originalPropertyKey, message );
                    return message;
                }   // eof IF
            }   // eof SYNCHRONIZED
        
            for( int i = localeKey.lastIndexOf("_"); i != -1; i = localeKey.lastIndexOf("_")) {
                localeKey = localeKey.substring( 0, i );
                
                loadProperties( localeKey );
                propertyKey = getPropertyKey( localeKey, key );            
                
                synchronized( properties ) {
                    message = properties.getProperty( propertyKey );
                    if (message == null) {
                        message = TVCSystem.getInstance().getProperty( propertyKey );
                    }   // eof IF

                    if (message != null) {
                        message = message.trim();
                        properties.put( originalPropertyKey, message );
                        return message;
                    }   // eof IF
                }   // eof SYNCHRONIZED
                
            }   // eof FOR
        }   // eof IF
        
        // Not found!
        return null;
    }   // eof getProperty( String key, Locale locale )
    
    /**
     * Get a property for a specified key. 
     * @param key The key to lookup (!=null).
     * @param defaultValue The value to return if the key is not found.
     * @return The Resource for the default locale. 
     */
    public String getProperty(String key, String defaultValue) { 
        String s = getProperty( key );
        if (s == null) {
            return defaultValue;
        } else {
            return s;
        }   // eof IF
    }   // eof getProperty( String key, String defaultValue )

    /**
     * Get a property for a specified key
     * @param key The key to lookup (!=null).
     * @param defaultValue The value to return if the key is not found.
     * @param locale the Locale to lookup (<code>>null</code> means default).
     * @return The Resource for the specified locale. 
    */
    public String getProperty(String key, String defaultValue, Locale locale) { 
        String s = getProperty( key, locale );
        if (s == null) {
            return defaultValue;
        } else {
            return s;
        }   // eof IF
    }   // eof getProperty( String key, String defaultValue, Locale locale )

    
    public Boolean getBooleanProperty( String key ) {
        return getBooleanProperty( key, defaultLocale );
    }   // eof getBooleanProperty( String key )
    public boolean getBooleanProperty( String key, boolean defaultValue ) {
        Boolean b = getBooleanProperty( key );
        if (b == null)
            return defaultValue;
        return b;
    }   // eof getBooleanProperty( String key, boolean defaultValue )
    public Boolean getBooleanProperty( String key, Locale locale ) {
        String s = getProperty( key, locale );
        if (s == null)
            return null;
        // Only "true" in any case gives true; any other non-null text gives false.
        return Boolean.valueOf( s.toLowerCase() );
    }   // eof getBooleanProperty( String key, Locale locale )
    
    public String[] getArrayProperty( String key ) {
        // The default delimiters are comma and space, each separating on its own, so "a, b" gives
        // two tokens and empty tokens are dropped.
        return getArrayProperty( key, ", ", defaultLocale );
    }   // eof getArrayProperty( String key )
    public String[] getArrayProperty( String key, String delim ) {
        return getArrayProperty( key, delim, defaultLocale );
    }   // eof getArrayProperty( String key , String delim)
    
    public String[] getArrayProperty( String key, String delim, Locale locale ) {
        String s = getProperty( key, locale );
        // Null or blank text gives null, not an empty array.
        if (StringUtils.isOnlyWhitespaceOrEmpty( s ))
            return null;
        StringTokenizer tok = new StringTokenizer( s, delim, false );
        String ret[] = new String[ tok.countTokens() ];
        for( int i = 0; i < ret.length && tok.hasMoreTokens(); i++ ) {
            ret[i] = tok.nextToken();
        }   // eof FOR
        return ret;
    }   // eof getArrayProperty( String key, String delim, Locale locale )
    
    public Integer getIntegerProperty( String key ) {
        return getIntegerProperty( key, defaultLocale );
    }   // eof getIntegerProperty( String key )
    public Integer getIntegerProperty( String key, Locale locale ) {
        String s = getProperty( key, locale );
        if (s == null)
            return null;
        try {
            // Returns null for non-numeric text, the same as for a missing key.
            return Integer.valueOf( s.trim() );
        } catch( NumberFormatException ignore ) {
            return null;
        }   // eof try/catch
    }   // eof getIntegerProperty( String key, Locale locale )
    
    
    protected void loadProperties(final String localeKey) {
        // Without a base name nothing loads, and lookups rely only on the system properties.
        if (baseName == null || baseName.length() == 0)
            return;
        
        // Check if loaded
        synchronized( locales ) {
            if (locales.contains( localeKey )) {
               return;  
            }
            // Add as loaded to avoid concurrency
            locales.add( localeKey );
        }
        
        String name = baseName.replace( '.', '/' );
        if (localeKey.length() > 0 ) {
            // e.g. base "a.b.Res" and locale "sv_SE" give resource "a/b/Res_sv_SE.properties".
            name += "_"+localeKey;
        }   // eof IF
        name += ".properties";
    
        InputStream i = null;
        Properties p = new Properties();
        try {
            i = classLoader.getResourceAsStream( name );
            if (i != null) {
                if (logger.isDebugEnabled())
                    logger.debug( "Loading: '" + name + "' from '" + classLoader.getResource( name ) +"'" );
                p.load( i );
                i.close();
            }   // eof IF
        }   catch (Exception e) {
            if (i != null) {
                try {
                    i.close();
                } catch (Exception e1) {
                    // Ignore...
                }   // eot catch
            }   // eof IF
        }   // eof TRY / CATCH

        if (!p.isEmpty()) {
            synchronized( properties ) {
                Enumeration<?> names = p.keys();
                while (names.hasMoreElements()) {
                    String key = (String)names.nextElement();
                    // Stores under the locale-prefixed key so one map can hold every locale.
                    properties.put( getPropertyKey( localeKey, key ), p.getProperty( key));
                }   // eof WHILE   
            }   // eof SYNCHRONIZED
        }   // eof IF
    }   // eof loadProperties

    /**
     * Merge properties.
     * @param other the PropertiesFile to copy properties from
     */
    protected void merge( PropertiesFile other ) {
        // Forces the other file to load its default-locale chain before copying; the key itself is
        // irrelevant.
        other.getProperty("foo");
        properties.putAll( other.properties );
    }   // eof merge


     
    protected String getLocaleKey( Locale locale ) {
        if (locale == null)
            return "";
        return locale.toString();
    }   // eof getLocaleKey
    
    /**
     * e.g. locale "sv" and key "x.y" give "sv.x.y"; empty locale gives "x.y".
     */
    protected String getPropertyKey( String localeKey, String key ) {
        if (localeKey.length() == 0)
            return key;
        return localeKey + "." + key;
    }   // eof getPropertyKey


    
    public MultilingualText getMultilingualText(final String key, final String defaultValue) {
        // The text resolves each call, so it follows later loads and the locale passed per call.
        return new ResolvedMultilingualText() {

            public String getText() {
                return PropertiesFile.this.getProperty( key, defaultValue);
            } // eof getText()

            public String getText(Locale locale) {
                return PropertiesFile.this.getProperty( key, defaultValue, locale );
            } // eof getText( Locale locale )

            public String getKey() {
                return key;
            } // eof getKey()

            public String getRegisteredSuite() {
                return registeredSuite;
            } // eof getRegisteredSuite()
         
        };
    }   // eof getMultilingualText( final String key, final String defaultValue )
    

    public MultilingualText getMultilingualText( String key ) {
        return getMultilingualText( key, null);
    }   // eof getMultilingualText( final String key )

}   // eof class PropertiesFile
