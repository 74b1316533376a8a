package com.lantato.tvc.core.util;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Set of patterns that values can be matched against
 */
public class PatternSet extends TreeSet<String> {

    private static final long serialVersionUID = 1L;

    /**
     * @param value
     * @return True if any pattern matches <code>value</code> or if the set is empty.
     */
    public boolean match(String value) {
        if (value == null) {
            return false;
        }
        // An empty set matches any non-null value in both match and matchAll. A null value never
        // matches.
        if (this.isEmpty()) {
            return true;
        }
        
        Iterator<String> itr = iterator();
        while (itr.hasNext()) {
            String pattern = itr.next();
            // The search stops at the first matching pattern.
            if (StringUtils.match(value, pattern)) {
                return true;
            }
        }
                
        return false;
    }
    
    /**
     * Matches all the values
     * @param value
     * @return True if ALL the value patterns match <code>value</code>.
     */
    public boolean matchAll(String value) {
        if (value == null) {
            return false;
        }
        if (this.isEmpty()) {
            return true;
        }
        
        Iterator<String> itr = iterator();
        while (itr.hasNext()) {
            String pattern = itr.next();
            // The search stops at the first pattern that fails.
            if (!StringUtils.match(value, pattern)) {
                return false;
            }
        }
                
        return true;
    }

    protected String paramString() {
        StringBuffer buf = new StringBuffer();
        Iterator<String> i = iterator();
        while (i.hasNext()) {
            buf.append(i.next());
            if (i.hasNext()) {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append(" [value=").append(paramString()).append("]").toString();
    }
    
}
