/*
 * Reads properties from a named page object and records its modification date so Configuration can
 * reload when the page changes.
 */
package com.lantato.tvc.reportgenerator.cfg;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.PageUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PageObjectSource implements Source {

    private final String name;
    private Date modified;

    public PageObjectSource(String name) {
        this.name = name;
        // Starting at the epoch makes any page with a later modification date count as modified
        // before the first read.
        modified = new Date(0);
    }

    @Override
    public Map<String, String> getProperties() throws TVCException {
        Map<String, String> ret = toMap(PageUtils.getProperties(name));
        modified = PageUtils.getModified(name);
        return ret;
    }

    @Override
    public boolean isModified() throws TVCException {
        // A page with no modification date is treated as unchanged.
        Date date = PageUtils.getModified(name);
        if (date == null) {
            return false;
        }
        return date.after(modified);
    }

    public static Map<String, String> toMap(Properties p) {
        Map<String, String> ret = new HashMap<String, String>();
        for (Object name2 : p.keySet()) {
            // Every key must be a String for this cast; values are read through getProperty.
            String key = (String) name2;
            ret.put(key, p.getProperty(key));
        }
        return ret;
    }
}
