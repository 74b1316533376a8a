/*
 * Loads a group's hidden flag and its person names with a single MQL print, and caches the result
 * per group name. The print requests the selects in SELECTS order, and each value is then read
 * back by select name.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class GroupInfo extends InfoBase
{
    private static final Logger logger = Logger.getLogger(GroupInfo.class);
    private static final String HIDDEN = "hidden";
    private static final String PERSONS = "person";
    private static final String[] SELECTS = new String[]{ HIDDEN, PERSONS };
    private static final AdminObjectCache<GroupInfo> CACHE = new AdminObjectCache<GroupInfo>("group")
    {
        protected GroupInfo newInstance(String name) throws TVCException
        {
            return GroupInfo.newInstance(name);
        }
    };
    
    public static GroupInfo getInstance(String name) throws TVCException
    {
        return CACHE.get(name);
    }
    
    private static GroupInfo newInstance(String name) throws TVCException
    {
        if (logger.isDebugEnabled()) logger.debug("Querying database for information on group '" + name + "'");
        
        final MQLPrint print = new MQLPrint("group", name, SELECTS);
        // getBooleanValue yields null when the print has no hidden value, so the unboxing below
        // depends on that line being present.
        final Boolean hidden = print.getBooleanValue(HIDDEN);
        // Gathers the values of every printed select that starts with "person", in output order,
        // and wraps them in an unmodifiable list.
        final List<String> persons = Collections.unmodifiableList(
            print.getValues(PERSONS, new Vector<String>()));
        
        return new GroupInfo(name, hidden.booleanValue(), persons);
    }
    
    private final boolean hidden;
    private final List<String> persons;

    private GroupInfo(final String name, final boolean hidden, final List<String> persons)
    {
        super(name);
        this.persons = persons;
        this.hidden = hidden;
    }
    
    public boolean isHidden()
    {
        return hidden;
    }

    public List<String> getPersons()
    {
        return persons;
    }
    
    /**
     * Adds the hidden flag and the comma-joined persons to the base name text used by toString.
     */
    String paramString()
    {
        final StringBuilder sb = new StringBuilder();
        
        sb.append(super.paramString()).append(", hidden=").append(hidden).append(", persons={");
        appendList(persons, sb);
        sb.append("}");
        return sb.toString();
    }

    public static List<String> getGroupNames() throws TVCException
    {
        return CACHE.getAllNames();
    }
}
