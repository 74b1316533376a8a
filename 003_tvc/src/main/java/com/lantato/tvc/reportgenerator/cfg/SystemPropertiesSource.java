/*
 * Exposes JVM system properties whose keys start with tvc.reportgenerator., with that prefix
 * removed; it never reports a change on its own.
 */
package com.lantato.tvc.reportgenerator.cfg;

import com.lantato.tvc.core.TVCException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SystemPropertiesSource implements Source {

    private static final String PREFIX = "tvc.reportgenerator.";

    @Override
    public Map<String, String> getProperties() throws TVCException {
        return filter(System.getProperties());
    }

    private Map<String, String> filter(Properties p) {
        Map<String, String> ret = new HashMap<String, String>();
        Iterator<?> itr = p.keySet().iterator();
        while (itr.hasNext()) {
            // Keys are cast to String, so every system property key must be a String.
            String key = (String) itr.next();
            if (key.startsWith(PREFIX)) {
                // For example tvc.reportgenerator.max.concurrent.processes=8 becomes
                // max.concurrent.processes=8.
                ret.put(key.substring(PREFIX.length()), p.getProperty(key));
            }
        }
        return ret;
    }

    @Override
    public boolean isModified() throws TVCException {
        return false;
    }
}
