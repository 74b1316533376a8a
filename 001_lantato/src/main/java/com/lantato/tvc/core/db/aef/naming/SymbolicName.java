package com.lantato.tvc.core.db.aef.naming;

import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;

/**
 * A symbolic name represented in an AEF object. 
 * <br>Symbolic substitutions can refer to, for example, group of 
 * users, roles, etc. that needs to be substituted with
 * names that confirms to an organizations needs. 
 */
public class SymbolicName implements Serializable, Comparable<SymbolicName>{

    private static final long serialVersionUID = 1L;
    
    private static final Logger logger = Logger.getLogger(SymbolicName.class);
    
    private final String                       symbolicName;
    private final String                       defaultValue;
    private volatile boolean                 resolved = false;
    private volatile String                resolvedName;
    
    
    /**
     * Constructor with symbolic name as argument. 
     * @param symbolicName The symbolic name (!=null),
     * @throws NullPointerException if the argument was <code>null</code>.
     */
    public SymbolicName( String symbolicName ) {
        this( symbolicName, null );
    }   // eof c'tor
   
    /**
     * Constructor with symbolic name and a default value (if non could be found). 
     * @param symbolicName The symbolic name (!=null),
     * @param defaultValue The default value to use if an value for the symbolic
     * name cannot be found. (may be null)
     * @throws NullPointerException if the symbolicName was <code>null</code>.
     */
    public SymbolicName( String symbolicName, String defaultValue ) {
        if (symbolicName == null )
            throw new NullPointerException();
        this.symbolicName = symbolicName;
        this.defaultValue = defaultValue;
    }   // eof c'tor
    
    /**
     * Get the symbolic name. 
     * @return Get the symbolic name.
     */
    public String getSymbolicName() {
        return symbolicName;
    }
    
    /**
     * Get the value represented by the symbolic name. 
     * @return The current value.
     */
    public String get() {
        // Lazily resolves once per instance using double-checked locking; the volatile flag makes
        // the write of resolvedName visible before resolved is seen as true.
        if (!resolved) {
            synchronized( this ) {
                if (!resolved) {
                    String s;
                    try {
                        // Resolution happens on first use, not in the constructor, so a name can
                        // be created before the naming source is ready.
                        s = Naming.resolve( symbolicName );
                        if (s == null) {
                            if (logger.isEnabledFor(Level.WARN))
                                logger.warn( "No mapping for symbolic name: '" + symbolicName + "', will use the default value: '" + defaultValue + "'" );
                            // A missing mapping is still marked resolved, so the default (possibly
                            // null) is cached and the mapping is never looked up again.
                            s = defaultValue;
                        }
                        else if (defaultValue != null && CompareUtils.compare(s, defaultValue) != 0) {
                            // Mismatch...
                            logger.warn("The resolved name is different than the default value [symbolic=" + symbolicName + ", resolved=" + s + ", default=" + defaultValue + "]");
                        }
                        // resolvedName must be written before resolved is set; reversing these
                        // lets another thread see resolved=true and read a stale null.
                        resolvedName = s;
                        resolved = true;
                    } catch (Throwable t) {
                        // Left unresolved; a later call retries the resolution
                        logger.warn("Unable to resolve symbolic name: " + symbolicName, t);
                    }
                }   // eof J DCL
            }   // eof SYNCHRONIZED
        }   // eof IF
        // Returns null while unresolved after a failure, or when neither a mapping nor a default
        // exists.
        return resolvedName;
    }   // eof get()
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // May return null, unlike the usual toString contract, when nothing resolves.
        return get();
    }   // eof toString()
    

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes only the symbolic name so it agrees with equals and compareTo, which ignore the
        // resolved and default values.
        return symbolicName.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if ( o == null )
            return false;
        if ( o == this )
            return true;
        // Accepts subclasses too, so equality is symmetric only while subclasses keep this
        // comparison.
        if ( !SymbolicName.class.isAssignableFrom(o.getClass()) )
            return false;
        return compareTo ((SymbolicName)o) == 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(SymbolicName s) {
        return CompareUtils.compare(symbolicName, s.symbolicName);
    }
}
