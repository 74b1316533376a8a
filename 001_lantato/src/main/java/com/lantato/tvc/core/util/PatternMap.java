package com.lantato.tvc.core.util;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Map whose keys are patterns that values can be matched against
 */
public class PatternMap<T> extends TreeMap<String, T> {

    private static final long serialVersionUID = 1L;

    /**
     * Returns matching patterns for given <code>value</code>
     * @param value Value to match
     * @return Patterns that match this pattern (note: order is not guaranteed to match your insert order)
     */
    public Iterator<String> matchingKeys(final String value) {
        
        if (value == null) {
            return IteratorUtils2.emptyIterator();
        }

        if (isEmpty()) {
            return IteratorUtils2.emptyIterator();
        }
        
        // Keys are tested lazily, in sorted key order, each as a pattern against value.
        return new Iterator<String>() {
            
            
            Iterator<String> itr = keySet().iterator();
            String pattern;
            
            public boolean hasNext() {
                // pattern holds the next match already found, so repeated hasNext calls don't skip
                // keys; next clears it.
                if (pattern == null) {
                    while (itr.hasNext()) {
                        pattern = itr.next();
                        if (StringUtils.match(value, pattern)) {
                            break;
                        }
                        pattern = null;
                    }
                }
                return pattern != null;
            }
            public String next() {                
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                String o = pattern;
                pattern = null;
                return o;
            }                
            public void remove() {
                throw new UnsupportedOperationException("remove() not supported");
            }            
        };
    }

    protected String paramString() {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        for (Map.Entry<String, T> entry : entrySet()) {
            if (!first) {
                buf.append(",");
            }
            buf.append(entry.getKey());
            // An entry with a null value prints as its key alone.
            if (entry.getValue() != null) {
                buf.append("=").append(entry.getValue());
            }
            first = false;
        }
        return buf.toString();
    }
    
    /**
     * Returns the entries of the map in the form {key=value,...}
     * @return Value in string format
     */
    public String toString() {
        return "{" + paramString() + "}";
    }

}
