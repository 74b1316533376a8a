/*
 * Loads an interface's admin metadata with one MQLPrint over the SELECTS keys and keeps each
 * result in a shared name-keyed cache. On a cache miss or a forced reload, the cache calls
 * newInstance; newInstance turns missing booleans into false and sorts each name list into an
 * unmodifiable list. The resulting instance is never changed after construction. isDerivedFrom
 * walks the derived names recursively, fetching each one through the same cache.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterfaceInfo extends InfoBase implements Deriveable {

    private static final String ABSTRACT               = "abstract";

    private static final String ATTRIBUTE              = "attribute";

    
    /**
     * Binds the generic admin-object cache to the "interface" admin type, so a miss for a name is
     * filled by querying that interface through newInstance.
     */
    private static final class InterfaceInfoCache extends AdminObjectCache<InterfaceInfo> {
        public InterfaceInfoCache() {
            super ("interface");
        }
        
        @Override
        protected InterfaceInfo newInstance(String name) throws TVCException {
            return InterfaceInfo.newInstance(name);
        }
    }
    
    private static final InterfaceInfoCache CACHE = new InterfaceInfoCache();
    private static final String DERIVED                = "derived";

    private static final String HIDDEN                 = "hidden";

    private static final String IMMEDIATE_DERIVATIVE   = "immediatederivative";

    private static final String IMMEDIATE_ATTRIBUTE    = "immediateattribute";

    private static final Logger logger = Logger.getLogger(InterfaceInfo.class);

    /**
     * Keys requested from the print query; newInstance reads each of these keys back exactly once
     * by the same constant.
     */
    private static final String[] SELECTS = { HIDDEN, ATTRIBUTE, IMMEDIATE_ATTRIBUTE, DERIVED, IMMEDIATE_DERIVATIVE,
            ABSTRACT };

    public static InterfaceInfo getInstance(String name) throws TVCException {
        return getInstance(name, false);
    }

    /**
     * With reloadCache true the entry is re-queried through reloadItem, replacing any cached copy;
     * otherwise the cached instance is returned, loading it on first use.
     */
    public static InterfaceInfo getInstance(String name, boolean reloadCache) throws TVCException {
        if (reloadCache) {
            return CACHE.reloadItem(name);
        } else {
            return CACHE.get(name);
        }
    }

    private static InterfaceInfo newInstance(String name) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Querying database for information on interface '" + name + "'");
        }
        MQLPrint print = new MQLPrint("interface", name, SELECTS);
        Boolean hidden = print.getBooleanValue(HIDDEN);
        List<String> attributeNames = print.getValues(ATTRIBUTE, new ArrayList<String>());
        List<String> immediateAttributeNames = print.getValues(IMMEDIATE_ATTRIBUTE, new ArrayList<String>());
        List<String> derivedNames = print.getValues(DERIVED, new ArrayList<String>());
        List<String> immediateDerivativeNames = print.getValues(IMMEDIATE_DERIVATIVE, new ArrayList<String>());
        Boolean abstractType = print.getBooleanValue(ABSTRACT);

        // A select that returns no value gives a null Boolean, which is stored as false.
        return new InterfaceInfo(name, (hidden == null) ? false : hidden, asUnmodifiableList(attributeNames),
                asUnmodifiableList(immediateAttributeNames), asUnmodifiableList(derivedNames),
                asUnmodifiableList(immediateDerivativeNames), (abstractType == null) ? false : abstractType);
    }

    /**
     * Sorts the list it is given in place and then wraps it, so getters return names in ascending
     * natural order and callers cannot change them, e.g. [b, a] becomes an unmodifiable [a, b].
     */
    private static List<String> asUnmodifiableList(List<String> list) {
        Collections.sort(list);
        return Collections.unmodifiableList(list);
    }
    
    private final boolean hidden;
    private final boolean abstractInterface;
    private final List<String> attributeNames;
    private final List<String> immediateAttributeNames;
    private final List<String> derivedNames;
    private final List<String> immediateDerivativeNames;

    InterfaceInfo(String name, boolean hidden, List<String> attributeNames, List<String> immediateAttributeNames,
            List<String> derivedNames, List<String> immediateDerivativeNames, boolean abstractInterface) {
        super(name);
        this.hidden = hidden;
        this.attributeNames = attributeNames;
        this.immediateAttributeNames = immediateAttributeNames;
        this.immediateDerivativeNames = immediateDerivativeNames;
        this.abstractInterface = abstractInterface;
        this.derivedNames = derivedNames;
    }

    public List<String> getAttributeNames() {
        return attributeNames;
    }

    public List<String> getDerivedNames() {
        return derivedNames;
    }

    public List<String> getImmediateAttributeNames() {
        return immediateAttributeNames;
    }

    public List<String> getImmediateDerivativeNames() {
        return immediateDerivativeNames;
    }

    public boolean isAbstract() {
        return abstractInterface;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isDerivedFrom(String name) throws TVCException {
        if (name == null) {
            throw new NullPointerException();
        }
        if (getName().equals(name)) {
            return true;
        }
        for (String s : getDerivedNames()) {
            if (getInstance(s).isDerivedFrom(name)) {
                return true;
            }
        }
        return false;
    }
}
