/*
 * Reads person admin objects through one MQLPrint per person and keeps them in a shared name-keyed
 * cache. The cache lists person names with a query whose rows look like "name|fullname".
 * asStorageList wraps those rows in FullNameList, which keeps only the name part in the list and
 * holds full names in a side map. When getPersonFullNames is given such a list, it takes full
 * names from it without loading each person; for other lists it loads each person.
 * getActiveUserCount runs a privileged count of active person business objects. It falls back to
 * the admin name count when no person object type is configured.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PersonInfo extends InfoBase {
    /**
     * A string list whose entries are split on a separator. Only the part before the separator is
     * stored in the list, and the second part is kept as the full name, e.g. adding "jdoe|John
     * Doe" stores "jdoe" and maps jdoe to "John Doe". contains, indexOf and remove strip their
     * argument the same way, so contains("jdoe|x") finds "jdoe".
     */
    private static class FullNameList extends ArrayList<String> {

        private static final long serialVersionUID = 1L;

        private String separator;
        private Map<String, String> fullnames = new HashMap<String, String>();

        public FullNameList(String separator) {
            this(separator, Collections.<String> emptyList());
        }

        /**
         * addAll sends each entry through addSpecial. Entries of a source FullNameList are already
         * stripped, so they would be recorded with a null full name. The putAll afterwards
         * overwrites those nulls with the source's real full names, so it must come after addAll.
         */
        public FullNameList(String separator, Collection<? extends String> names) {
            this.separator = separator;
            addAll(CollectionUtils.emptyIfNull(names));
            if (names instanceof FullNameList) {
                fullnames.putAll(((FullNameList)names).fullnames);
            }
        }

        @Override
        public boolean addAll(Collection<? extends String> names) {
            for (String name:names) {
                add(name);
            }
            return true;
        }

        @Override
        public boolean add(String name) {
            return addSpecial(name);
        }

        @Override
        public void clear() {
            super.clear();
            fullnames.clear();
        }

        @Override
        public boolean remove(Object item) {
            // Strips the argument to its name part before removing, so removing "jdoe|John Doe"
            // drops the "jdoe" entry and its full name.
            String name = getName((String) item);
            fullnames.remove(name);
            return super.remove(name);
        }


        @SuppressWarnings("unchecked")
        @Override
        public int indexOf(Object item) {
            return super.indexOf(getName((String) item));
        }

        @Override
        public boolean containsAll(Collection<?> items) {
            for (Object item : items) {
                if (!contains(item)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns the first split part, or an empty string when the split yields no parts.
         */
        private String getName(String name) {
            String[] parts = getParts(name);
            if (parts.length > 0) {
                return parts[0];
            }
            else {
                return "";
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean contains(Object item) {
            return super.contains(getName((String)item));
        }

        private String[] getParts(String name) {
            return StringUtils.split(name, separator);
        }

        /**
         * A full name is recorded only when the split gives exactly two parts; "jdoe" and "a|b|c"
         * both store a null full name, under "jdoe" and "a" respectively.
         */
        public boolean addSpecial(String name) {
            String[] name_parts = getParts(name);
            return add(name_parts[0], name_parts.length == 2 ? name_parts[1] : null);
        }

        /**
         * The full name is stored before the list add. A duplicate name is appended again, and its
         * full name replaces the earlier one, possibly with null.
         */
        public boolean add(String name, String fullname) {
            addFullName(name, fullname);
            return super.add(name);
        }

        public String getFullName(String name) {
            return fullnames.get(name);
        }

        public void addFullName(String name, String fullname) {
            fullnames.put(name, fullname);
        }
    }

    /**
     * Person names are fetched together with full names, dumped with "|" between them.
     * asStorageList splits on that same "|", so the two must stay in step.
     */
    private static final AdminObjectCache<PersonInfo> CACHE = new AdminObjectCache<PersonInfo>("person") {
        @Override
        protected PersonInfo newInstance(String name) throws TVCException {
            return PersonInfo.newInstance(name);
        }

        @Override
        protected String queryName(String adminType, String name) throws TVCException {
            return queryName(adminType, name, "select name fullname dump |");
        }

        @Override
        protected List<String> asStorageList(List<String> names) {
            return new FullNameList("|", names);
        }
    };
    private static final Logger logger = Logger.getLogger(PersonInfo.class);

    private static final String HIDDEN = "hidden";

    private static final String INACTIVE = "inactive";

    private static final String ASSIGNMENT = "assignment";

    private static final String FULL = "full";

    private static final String BUSINESS = "business";

    private static final String SYSTEM = "system";

    private static final String FULLNAME = "fullname";

    private static final String EMAIL = "email";

    /**
     * Runs privileged, so the count does not depend on the caller's access. A null result, a
     * non-integer MQL answer, or any exception gives -1.
     */
    public static int getActiveUserCount () {
    	try {
    		Integer i = TxManager.doPrivileged(new TxAction<Integer> () {
                @Override
                public Integer run() throws Exception {
                    String type = Person.getPersonObjectTypeName();
                    // With no person object type configured, the number of person admin names is
                    // used instead of counting business objects.
                    if (StringUtils.isOnlyWhitespaceOrEmpty(type)) {
                        return getPersonNames().size();
                    }
                    StringBuilder s = new StringBuilder();
                    s.append("evaluate expression count(true) on temp ");
                    s.append("query bus \"");
                    // The type name is placed inside double quotes in the MQL text, so it is
                    // escaped first.
                    s.append(MQLUtils.escapeString(type));
                    s.append("\" * * where \"current == 'Active'\"");
                    String value = MQLUtils.mql(s.toString());
                    if (StringUtils.isInteger(value)) {
                        return Integer.valueOf(value);
                    }
                    else {
                        return -1;
                    }
                }
            });
    		if (i == null) {
    			return -1;
    		} 
    		else {
    			return Integer.valueOf(i);
    		}
    	} catch (Exception e) {
    		return -1;
    	}
    }
    
    public static void clearCache() {
        CACHE.clear();
    }

    public static void clearCacheForPerson(String name) {
        CACHE.remove(name);
    }

    public static void clearPersonNames() {
        CACHE.clearAllNames();
    }

    public static void reloadCacheForPerson(String name) throws TVCException {
        CACHE.reloadItem(name);
    }

    public static void reloadCache() throws TVCException {
        // Clears the cached name list before reading names, then reloads each listed person one by
        // one.
        clearPersonNames();
        List<String> persons = getPersonNames();
        for (String name : persons) {
            reloadCacheForPerson(name);
        }
    }

    private static final String[] SELECTS = { HIDDEN, INACTIVE, ASSIGNMENT, FULL, BUSINESS, SYSTEM, FULLNAME, EMAIL };

    public static boolean exists(String name) throws TVCException {
        // A null name gives false without any query; otherwise the name is looked up in a copy of
        // all person names.
        return (name == null) ? false : getPersonNames().contains(name);
    }

    public static List<String> getPersonNames() throws TVCException {
        // Returns a new plain ArrayList, so callers may change it. The copy does not keep
        // FullNameList's stripping or full names.
        return new ArrayList<String>(CACHE.getAllNames());
    }

    public static Map<String, String> getPersonFullNames() throws TVCException {
        List<String> names = CACHE.getAllNames();
        return getPersonFullNames(names);
    }

    public static Map<String, String> getPersonFullNames(List<String> names) throws TVCException {
        // LinkedHashMap keeps the input order of names. Full names taken from a FullNameList may
        // be null for rows that had no full-name part.
        Map<String, String> fullnames = new LinkedHashMap<String, String>();
        FullNameList nameList = (names instanceof FullNameList) ? (FullNameList) names : null;
        for (String name : names) {
            fullnames.put(name, (nameList != null) ? nameList.getFullName(name) : getInstance(name).getFullname());
        }
        return fullnames;
    }

    public static List<PersonInfo> getAllPersonInfos() throws TVCException {
        List<String> names = getPersonNames();
        List<PersonInfo> retval = new ArrayList<PersonInfo>(names.size());
        for (String name : names) {
            retval.add(getInstance(name));
        }
        return retval;
    }

    public static PersonInfo getInstance() throws TVCException {
        // Uses the user of the current transaction context as the person name.
        return getInstance(TxManager.getLocalTxContext().getUser());
    }

    public static PersonInfo getInstance(String name) throws TVCException {
        return CACHE.get(name);
    }

    private static PersonInfo newInstance(String name) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Querying database for information on person '" + name + "'");
        }
        MQLPrint print = new MQLPrint("person", name, SELECTS);
        Boolean hidden = print.getBooleanValue(HIDDEN);
        Boolean inactive = print.getBooleanValue(INACTIVE);
        // Assignments stay in the order the query returns them; unlike InterfaceInfo, these lists
        // are not sorted.
        List<String> assignments = Collections.unmodifiableList(print.getValues(ASSIGNMENT, new Vector<String>()));
        Boolean full = print.getBooleanValue(FULL);
        Boolean business = print.getBooleanValue(BUSINESS);
        Boolean system = print.getBooleanValue(SYSTEM);
        String fullname = print.getValue(FULLNAME);
        String email = print.getValue(EMAIL);
        // Missing boolean selects become false. Note that the constructor takes system before
        // business, which differs from the SELECTS order.
        return new PersonInfo(name, (hidden == null) ? false : hidden, (inactive == null) ? false : inactive,
                (full == null) ? false : full, (system == null) ? false : system, (business == null) ? false : business,
                assignments, fullname, email);
    }

    private boolean hidden;

    private boolean inactive;

    private boolean full;

    private boolean system;

    private boolean business;

    private List<String> assignments;

    private String fullname;

    private String email;

    PersonInfo(String name, boolean hidden, boolean inactive, boolean full, boolean system, boolean business,
            List<String> assignments, String fullname, String email) {
        super(name);
        this.hidden = hidden;
        this.inactive = inactive;
        this.full = full;
        this.system = system;
        this.business = business;
        this.assignments = assignments;
        this.fullname = fullname;
        this.email = email;
    }

    /**
     * Setters are package-private, so only code in this package can change an instance after
     * construction.
     */
    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    @Override
    public boolean isHidden() {
        return hidden;
    }

    void setInactive(boolean inactive) {
        this.inactive = inactive;
    }
    public boolean isInactive() {
        return inactive;
    }

    void setFull(boolean full) {
        this.full = full;
    }
    public boolean isFull() {
        return full;
    }

    void setSystem(boolean system) {
        this.system = system;
    }
    public boolean isSystem() {
        return system;
    }

    void setBusiness(boolean business) {
        this.business = business;
    }
    public boolean isBusiness() {
        return business;
    }

    void setAssignments(List<String> assignments) {
        this.assignments = assignments;
    }
    public List<String> getAssignments() {
        return assignments;
    }

    void setFullname(String fullname) {
        this.fullname = fullname;
    }
    public String getFullname() {
        return fullname;
    }

    void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return email;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((assignments == null) ? 0 : assignments.hashCode());
        result = prime * result + (business ? 1231 : 1237);
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        result = prime * result + (full ? 1231 : 1237);
        result = prime * result + ((fullname == null) ? 0 : fullname.hashCode());
        result = prime * result + (hidden ? 1231 : 1237);
        result = prime * result + (inactive ? 1231 : 1237);
        result = prime * result + (system ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PersonInfo other = (PersonInfo) obj;
        if (assignments == null) {
            if (other.assignments != null) {
                return false;
            }
        }
        else if (!assignments.equals(other.assignments)) {
            return false;
        }
        if (business != other.business) {
            return false;
        }
        if (email == null) {
            if (other.email != null) {
                return false;
            }
        }
        else if (!email.equals(other.email)) {
            return false;
        }
        if (full != other.full) {
            return false;
        }
        if (fullname == null) {
            if (other.fullname != null) {
                return false;
            }
        }
        else if (!fullname.equals(other.fullname)) {
            return false;
        }
        if (hidden != other.hidden) {
            return false;
        }
        if (inactive != other.inactive) {
            return false;
        }
        if (system != other.system) {
            return false;
        }
        return true;
    }

    @Override
    String paramString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.paramString()).append(", hidden=").append(hidden).append(", inactive=").append(inactive)
                .append(", full=").append(full).append(", system=").append(system).append(", business=")
                .append(business).append(", assignments={");
        appendList(assignments, sb);
        sb.append("}, fullname=").append(fullname).append(", email=").append(email);
        return sb.toString();
    }
}
