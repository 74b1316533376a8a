package com.lantato.tvc.core.db.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A cache that stores names for admin objects.
 */
public class AdminObjectNamesCache {

    private final String listCmd;
    private final boolean privileged;
    private final boolean sortList;

    private List<String> names;

    /**
     * Creates a new admin object names cache for the supplied admin type,
     * whose names are listed through MQL.
     */
    public AdminObjectNamesCache(String adminType) {
        this(adminType, false, false);
    }

    /**
     * Creates a new admin object names cache for the supplied admin type,
     * whose names are listed through MQL.
     */
    public AdminObjectNamesCache(String adminType, boolean listWithPrivilegedAccess, boolean sortList) {
        if( adminType == null ) {
            throw new NullPointerException();
        }
        // The 'table' admin type is listed with 'system' added, as "list table system".
        if( "table".equals(adminType) ) {
            listCmd = "list table system";
        } else {
            listCmd = "list " + adminType;
        }
        this.privileged = listWithPrivilegedAccess;
        this.sortList = sortList;
    }

    /**
     * Checks if the given name exists for the admin object type that this cache represents.
     */
    public boolean exists(String name) throws TVCException {
        return get().contains(name);
    }
    
    /**
     * Returns a list of all available object names for the admin object type that this
     * cache represents.
     */
    public List<String> get() throws TVCException {
        // In development mode the names are read from MQL on every call and never cached.
        if( TVCSystem.getInstance().isDevelopmentMode() ) {
            return list();
        } else {
            // Double-checked lazy load; the field is not volatile, so its safe publication depends
            // on the unmodifiable list.
            if( names == null ) {
                synchronized( this ) {
                    if( names == null ) {
                        names = list();
                    }
                }
            }
            return names;
        }
    }

    private List<String> list() throws TVCException {
        if( privileged ) {
            return TxManager.doPrivileged(new TxAction<List<String>>() {
                @Override
                public List<String> run() throws Exception {
                    return listImpl();
                }
            });
        } else {
            return listImpl();
        }
    }

    private List<String> listImpl() throws TVCException {
        // The output is split on CR and LF, so both line-ending styles give one name per entry.
        List<String> l = Arrays.asList(StringUtils.split(MQLUtils.mql(listCmd), "\r\n"));
        if( sortList ) {
            Collections.sort(l);
        }
        // The returned list cannot be modified; exists() only reads it.
        return Collections.unmodifiableList(l);
    }
}
