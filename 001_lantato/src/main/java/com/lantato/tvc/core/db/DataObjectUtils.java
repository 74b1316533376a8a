package com.lantato.tvc.core.db;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.core.xml.KeyValueEntityResolver;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Utility methods for manipulating MX Data Objects.
 * <P>
 * Note that a parameter named <code>user</code> may be specified for most
 * methods. In MQL, a <i>user</i> argument normally corresponds to a person name.
 * Whenever a <code>null</code> or empty value for <i>user</i> is specified, the
 * currently logged in user is assumed (i.e. the <code>User</code> within the
 * current transaction).
 * <P>
 * <b>Note</b>: Data Objects require MX 10.7 or later. If you use an
 * <code>MxVersion</code> prior to that, this class might not work as
 * expected.<br>
 * Use {@link #isAvailable()} to check whether the implementation supports Data
 * Objects or not.
 * 
 * @see DataObjectInfo
 * @see MxVersion#isTenSevenOrLater()
 */
public class DataObjectUtils {
    
    /**
     * This is a static helper class and is never instantiated.
     */
    private DataObjectUtils() {}
    
    /**
     * Returns <code>true</code> if the current Matrix version supports Data
     * Objects. This requires a Matrix version of 10.7 or later.
     * 
     * @return <code>true</code> if Data Objects are supported; <code>false</code>
     *         otherwise.
     */
    public static boolean isAvailable() {
        // Data object MQL needs version 10.7 or later, so check this before calling the other
        // methods.
        return MxVersion.isTenSevenOrLater();
    }
    
    /**
     * Returns a list of all Data Object names.
     * 
     * @return A String array containing the names of all defined Data Objects.
     */
    public static String[] getDataObjectNames() throws TVCException {
        return getDataObjectNames(null);
    }
    
    /**
     * Returns a list of all Data Object names for the specified user.
     * 
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @return A String array containing the names of all defined Data Objects.
     */
    public static String[] getDataObjectNames(String user) throws TVCException {
        StringBuilder s = new StringBuilder("escape list dataobject");
        if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
            s.append(" user \"").append(MQLUtils.escapeString(user)).append("\"");
        }
        // The output is one name per line, split on CR and LF.
        return StringUtils.split(MQLUtils.mql(s.toString()), "\r\n");
    }
    
    /**
     * Returns whether the specified Data Object exists for the currently logged in
     * user.
     * 
     * @param dataObject
     *            The Data Object name
     * @return <code>true</code> if the Data Object exists; <code>false</code>
     *         otherwise.
     */
    public static boolean exists(String dataObject) throws TVCException {
        return exists(dataObject, null);
    }
    
    /**
     * Returns whether the specified Data Object exists for the specified user.
     * 
     * @param dataObject
     *            The Data Object name
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @return <code>true</code> if the Data Object exists; <code>false</code>
     *         otherwise.
     */
    public static boolean exists(String dataObject, String user) throws TVCException {
        // A blank name is rejected with NullPointerException, not IllegalArgumentException, and
        // the same applies in add, modify and update.
        if (StringUtils.isOnlyWhitespaceOrEmpty(dataObject)) {
            throw new NullPointerException("A dataobject name must be specified");
        }
        
        StringBuilder s = new StringBuilder("escape list dataobject");
        if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
            s.append(" user \"").append(MQLUtils.escapeString(user)).append("\"");
        }
        s.append(" \"").append(MQLUtils.escapeString(dataObject)).append("\"");
        // Any non-blank output means the object was listed, so it exists.
        return !StringUtils.isOnlyWhitespaceOrEmpty(MQLUtils.mql(s.toString()));
    }
    
    /**
     * Adds a Data Object with the specified name for the currently logged on
     * user.
     * 
     * @param dataObject
     *            The Data Object name
     */
    public static void add(String dataObject) throws TVCException {
        add(dataObject, null, null);
    }
    
    /**
     * Adds a Data Object with the specified name for the currently logged on
     * user.
     * 
     * @param dataObject
     *            The Data Object name
     * @param value
     *            The Data Object value
     */
    public static void add(String dataObject, String value) throws TVCException {
        add(dataObject, null, value);
    }
    
    /**
     * Adds a Data Object with the specified name and value for the specified
     * user.
     * 
     * @param dataObject
     *            The Data Object name
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @param value
     *            The Data Object value
     */
    public static void add(String dataObject, String user, String value) throws TVCException {
        if (StringUtils.isOnlyWhitespaceOrEmpty(dataObject)) {
            throw new NullPointerException("A dataobject name must be specified");
        }
        
        StringBuilder s = new StringBuilder("escape add dataobject \"");
        s.append(MQLUtils.escapeString(dataObject));
        s.append("\"");
        
        if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
            s.append(" user \"").append(MQLUtils.escapeString(user)).append("\"");
        }
        
        // A blank value leaves out the value clause, so the data object is created without one.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            s.append(" value \"").append(MQLUtils.escapeString(value)).append("\"");
        }
        MQLUtils.mql(s.toString());
    }
    
    /**
     * Modifies a Data Object with the specified new <i>value</i> for the
     * currently logged in user.
     * <p>
     * As a special feature, this method allows for setting a <code>null</code> or
     * empty String to a <i>value</i>. This will result in an empty value set to the
     * specified Data Object.
     * 
     * @param dataObject
     *            The name of the Data Object to modify
     * @param value
     *            The new Data Object <i>value</i> (<code>null</code> and empty
     *            Strings are allowed)
     */
    public static void modify(String dataObject, String value) throws TVCException {
        modify(dataObject, null, value);
    }
    
    /**
     * Modifies a Data Object with the specified new <i>value</i> for the specified
     * <i>user</i>.
     * <p>
     * As a special feature, this method allows for setting a <code>null</code> or
     * empty String to a <i>value</i>. This will result in an empty value set to the
     * specified Data Object.
     * 
     * @param dataObject
     *            The name of the Data Object to modify
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @param value
     *            The new Data Object <i>value</i> (<code>null</code> and empty
     *            Strings are allowed)
     */
    public static void modify(String dataObject, String user, String value) throws TVCException {
        if (StringUtils.isOnlyWhitespaceOrEmpty(dataObject)) {
            throw new NullPointerException("A dataobject name must be specified");
        }
        
        StringBuilder s = new StringBuilder("escape modify dataobject \"");
        s.append(MQLUtils.escapeString(dataObject));
        s.append("\"");
        
        if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
            s.append(" user \"").append(MQLUtils.escapeString(user)).append("\"");
        }
        
        // A null or blank value is sent as an explicit empty value so that the previous value is
        // cleared, not kept.
        if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            s.append(" value \"\"");
        } else {
            s.append(" value \"").append(MQLUtils.escapeString(value)).append("\"");
        }
        MQLUtils.mql(s.toString());
    }
    
    /**
     * Deletes the Data Object with the specified name for the currently logged in
     * user.
     * 
     * @param dataObject
     *            The name of the Data Object to delete
     */
    public static void delete(String dataObject) throws TVCException {
        delete(dataObject, null);
    }
    
    /**
     * Deletes a Data Object with the specified name for the specified <i>user</i>.
     * 
     * @param dataObject
     *            The name of the Data Object to delete
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     */
    public static void delete(String dataObject, String user) throws TVCException {
        StringBuilder s = new StringBuilder("escape delete dataobject \"");
        s.append(MQLUtils.escapeString(dataObject));
        s.append("\"");
        
        if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
            s.append(" user \"").append(MQLUtils.escapeString(user)).append("\"");
        }
        
        MQLUtils.mql(s.toString());
    }
    
    /**
     * Returns the value of the Data Object with the specified name for the
     * currently logged in user.
     * 
     * @param dataObject
     *            The name of the Data Object to read
     */
    public static String getValue(String dataObject) throws TVCException {
        return getValue(dataObject, null);
    }
    
    /**
     * Returns the value of the Data Object with the specified name and
     * <i>user</i>.
     * 
     * @param dataObject
     *            The name of the Data Object to read
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     */
    public static String getValue(String dataObject, String user) throws TVCException {
        StringBuilder s = new StringBuilder("escape print dataobject \"");
        s.append(MQLUtils.escapeString(dataObject));
        s.append("\"");
        
        if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
            s.append(" user \"").append(MQLUtils.escapeString(user)).append("\"");
        }
        
        // The raw output is returned as it stands, and nothing checks first that the object
        // exists.
        s.append(" select value dump");
        return MQLUtils.mql(s.toString());
    }
    
    /**
     * Returns the <i>modified date</i> of the specified Data Object and <i>user</i>
     * combination.
     * 
     * @param dataObject
     *            The name of the Data Object to read
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @return The modification date of the specified Data Object or
     *         <code>null</code> if the Data Object does not exist.
     */
    public static Date getModified(String dataObject, String user) throws TVCException {
        // Checking existence first makes a missing object return null rather than fail in the
        // print call.
        if (exists(dataObject, user)) {
            StringBuilder s = new StringBuilder("escape print dataobject \"");
            s.append(MQLUtils.escapeString(dataObject));
            s.append("\"");
            
            if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) {
                s.append(" user \"").append(MQLUtils.escapeString(user)).append("\"");
            }
            
            s.append(" select modified dump");
            String value = MQLUtils.mql(s.toString());
            // The output is parsed with the system date-time format, and an unparsable value
            // returns null.
            return DateUtils.parse(value);
        }
        return null;
    }
    
    /**
     * Returns an <code>Iterator</code> of all <code>DataObjectInfo</code> objects
     * that are associated with the specified Data Object <i>type</i> for the
     * currently logged in user.
     * <p>
     * All found Data Objects are sorted by their name.
     * 
     * @param type
     *            the Data Object type
     * @return an iterator over the Data Objects of the specified type. Note,
     *         that the iterator might be empty if no Data Objects of the specified
     *         type exist for the user.
     */
    public static Iterator<DataObjectInfo> getDataObjectsOfType(final String type) throws TVCException {
        return getDataObjectsOfType(type, null);
    }
    
    /**
     * Returns an <code>Iterator</code> of all <code>DataObjectInfo</code> objects
     * that are associated with the specified Data Object <i>type</i> and
     * <i>user</i>.
     * <p>
     * All found Data Objects are sorted by their name.
     * 
     * @param type
     *            the Data Object type
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @return an iterator over the Data Objects of the specified type. Note,
     *         that the iterator might be empty if no Data Objects of the specified
     *         type exist for the user.
     */
    public static Iterator<DataObjectInfo> getDataObjectsOfType(final String type, String user) throws TVCException {
        // The list is sorted before filtering, so the results come back in name order.
        return IteratorUtils.filteredIterator(getDataObjectInfosImpl(user, true).iterator(),
                new Predicate<DataObjectInfo>() {
                    
                    @Override
                    public boolean evaluate(DataObjectInfo input) {
                        // CompareUtils handles null types, so entries without a type match only a
                        // null type argument.
                        return CompareUtils.compare(input.getType(), type) == 0;
                    }
                });
    }
    
    /**
     * Returns the <i>first</i> {@link DataObjectInfo} found with the specified
     * <i>name</i> for the current user.
     * 
     * @param name
     *            The Data Object name
     * @return the Data Object or <code>null</code> if no Data Object with the
     *         specified name exists.
     */
    public static DataObjectInfo getDataObjectInfo(String name) throws TVCException {
        return getDataObjectInfo(name, null);
    }
    
    /**
     * Returns the <i>first</i> {@link DataObjectInfo} found with the specified
     * <i>name</i> for the specified <i>user</i>.
     * 
     * @param name
     *            The Data Object name
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @return the Data Object or <code>null</code> if no Data Object with the
     *         specified name exists.
     */
    public static DataObjectInfo getDataObjectInfo(String name, String user) throws TVCException {
        Iterator<DataObjectInfo> i = getDataObjectInfosImpl(user, false).iterator();
        while (i.hasNext()) {
            DataObjectInfo d = i.next();
            // Each entry's name is compared against the argument. A null name returns null unless
            // an entry has a null name, because the entry's own name is the receiver of equals.
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }
    
    /**
     * Returns a sorted list containing all <code>DataObjectInfo</code> objects that
     * are defined for the currently logged on user, sorted by Data Object name.
     * 
     * @return an array of all {@link DataObjectInfo} for the current user.
     */
    public static DataObjectInfo[] getDataObjectInfos() throws TVCException {
        return getDataObjectInfos(null);
    }
    
    /**
     * Returns a sorted list containing all <code>DataObjectInfo</code> objects that
     * are defined for the specified <i>user</i>, sorted by Data Object name.
     * 
     * @param user
     *            A user name, if <code>null</code> or empty the currently
     *            logged in user is used (i.e. the user of the currently executing
     *            transaction)
     * @return an array of all {@link DataObjectInfo} for the specified user.
     */
    public static DataObjectInfo[] getDataObjectInfos(String user) throws TVCException {
        List<DataObjectInfo> l = getDataObjectInfosImpl(user, true);
        return l.toArray(new DataObjectInfo[l.size()]);
    }
    
    // reads the data objects from the XML export of the person
    private static List<DataObjectInfo> getDataObjectInfosImpl(String user, boolean sort) throws TVCException {
        // The user is resolved here, so every returned entry carries an explicit user name even
        // when the caller passed null.
        if (StringUtils.isOnlyWhitespaceOrEmpty(user)) {
            user = TxManager.getCurrentUser();
        }
        
        StringBuilder s = new StringBuilder("escape export person \"");
        s.append(MQLUtils.escapeString(user));
        // The export is limited to the person's XML, and sets, archive, mail and icon are
        // excluded, so only the data object list is of interest.
        s.append("\" xml !set !archive !mail !icon");
        
        Digester d = new Digester();
        d.setValidating(false);
        d.setEntityResolver(KeyValueEntityResolver.newMatrixProductVersionResolver());
        d.setErrorHandler(DefaultErrorHandler.INSTANCE);
        
        List<DataObjectInfo> l = new ArrayList<DataObjectInfo>();
        // The list sits at the bottom of the stack, so the add rule below appends each parsed
        // entry to it.
        d.push(l);
        
        try {
            String base = "ematrix/person/dataObjectList/dataObject";
            d.addObjectCreate(base, DataObjectInfo.class);
            d.addCallMethod(base + "/name", "setName", 0);
            d.addCallMethod(base + "/typePattern", "setType", 0);
            d.addCallMethod(base + "/value", "setValue", 0);
            // This call passes no arguments, so the mere presence of a hidden element marks the
            // entry hidden. Entries without it keep the default of false.
            d.addCallMethod(base + "/hidden", "setHidden");
            // The datetime text is parsed by setOriginated, and an unparsable value leaves the
            // date null.
            d.addCallMethod(base + "/creationInfo/datetime", "setOriginated", 0);
            d.addCallMethod(base + "/modificationInfo/datetime", "setModified", 0);
            d.addSetNext(base, "add");
            // This runs through the privileged MQL call, so exporting another person's data is not
            // limited by the current user's access.
            d.parse(new StringReader(MQLUtils.doPrivilegedMQL(s.toString())));
        } catch (IOException e) {
            throw new TVCException(e);
        } catch (SAXException e) {
            // The wrapped cause is rethrown when there is one, so callers see the underlying error
            // rather than the SAX wrapper.
            Exception n = e.getException();
            if (n == null) {
                n = e;
            }
            throw new TVCException(n);
        }
        
        // the export does not carry the user, so set it on each parsed entry
        Iterator<DataObjectInfo> itr = l.iterator();
        while (itr.hasNext()) {
            DataObjectInfo dataObject = itr.next();
            dataObject.setUser(user);
        }
        
        // Sorting is by name, as defined by compareTo. The unsorted list keeps export order, which
        // is what getDataObjectInfo searches.
        if (sort) {
            Collections.sort(l);
        }
        return l;
    }
    
    /**
     * Adds or modifies a Data Object constructed from the specified
     * <i>DataObjectInfo</i>. If the Data Object with the specified <i>name</i> and
     * <i>user</i> already exists, it will be modified.
     * 
     * @param d
     *            an instance of {@link DataObjectInfo}
     * @return <code>true</code> if the Data Object was added; <code>false</code> if
     *         the Data Object was modified.
     * @throws NullPointerException
     *             if the <i>name</i> is <code>null</code> or empty.
     */
    public static boolean update(DataObjectInfo d) throws TVCException {
        if (StringUtils.isOnlyWhitespaceOrEmpty(d.getName())) {
            throw new NullPointerException("Name can not be null");
        }
        
        // This existence check and the following write are two separate MQL calls. The choice
        // between add and modify depends on the state at the time of the check.
        boolean exists = DataObjectUtils.exists(d.getName(), d.getUser());
        StringBuilder s = new StringBuilder("escape ");
        if (exists) {
            s.append("modify");
        } else {
            s.append("add");
        }
        
        s.append(" dataobject \"").append(MQLUtils.escapeString(d.getName())).append("\"");
        
        if (!StringUtils.isOnlyWhitespaceOrEmpty(d.getUser())) {
            s.append(" user \"").append(MQLUtils.escapeString(d.getUser())).append("\"");
        }
        
        // A null value writes an empty value. An empty string is escaped and written as well, so
        // both clear the value.
        String value = d.getValue();
        if (value == null) {
            s.append(" value \"\"");
        } else {
            s.append(" value \"").append(MQLUtils.escapeString(d.getValue())).append("\"");
        }
        
        String type = d.getType();
        // A null type writes an empty type, which clears any existing type on modify.
        if (type == null) {
            s.append(" type \"\"");
        } else {
            s.append(" type \"").append(MQLUtils.escapeString(type)).append("\"");
        }
        
        // The hidden flag is always written explicitly, so an update also unhides a data object
        // unless isHidden is true.
        if (!d.isHidden()) {
            s.append(" !hidden");
        } else {
            s.append(" hidden");
        }
        MQLUtils.mql(s.toString());
        
        // The return is true only when the object did not exist before this call.
        return !exists;
    }
    
    /**
     * A class representing all information that characterizes a Data Object.
     * <P>
     * A second constructor, {@link #DataObjectInfo(DataObjectInfo)}, exists for
     * creating a copy of an instance.
     */
    public static class DataObjectInfo implements Comparable<DataObjectInfo>, Cloneable {
        
        /**
         * This pattern matches the datetime text in the person export.
         */
        private static final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        private String name;
        private boolean hidden;
        private String value;
        private String type;
        private String user;
        private Date modified;
        private Date originated;
        
        /**
         * Default constructor.
         */
        public DataObjectInfo() {
        }
        
        /**
         * Creates a copy of the specified object.
         * 
         * @param other
         *            The object to copy
         */
        public DataObjectInfo(DataObjectInfo other) {
            if (other == null) {
                throw new NullPointerException();
            }
            // This copies field by field. The Date fields point to the same instances as in the
            // source.
            this.name = other.name;
            this.hidden = other.hidden;
            this.value = other.value;
            this.type = other.type;
            this.user = other.user;
            this.modified = other.modified;
            this.originated = other.originated;
        }
        
        @Override
        protected Object clone() throws CloneNotSupportedException {
            // This delegates to the copy constructor, so it never throws
            // CloneNotSupportedException.
            return this.copy();
        }
        
        /**
         * Returns a copy of this object.
         * 
         * @return a new instance representing a copy of this object.
         */
        public DataObjectInfo copy() {
            return new DataObjectInfo(this);
        }
        
        public Date getModified() {
            return this.modified;
        }
        
        /**
         * An unparsable or null value is ignored, and the previous date is kept.
         */
        public void setModified(String modified) {
            try {
                synchronized (FORMATTER) {
                    this.modified = FORMATTER.parse(modified);
                }
            } catch (Exception e) {
            }
        }
        
        public Date getOriginated() {
            return this.originated;
        }
        
        /**
         * An unparsable or null value leaves originated unchanged.
         */
        public void setOriginated(String originated) {
            try {
                synchronized (FORMATTER) {
                    this.originated = FORMATTER.parse(originated);
                }
            } catch (Exception e) {
            }
        }
        
        public String getUser() {
            return this.user;
        }
        
        public void setUser(String user) {
            this.user = user;
        }
        
        public String getName() {
            return this.name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public boolean isHidden() {
            return this.hidden;
        }
        
        public void setHidden() {
            this.hidden = true;
        }
        
        public void setNotHidden() {
            this.hidden = false;
        }
        
        public String getValue() {
            return this.value;
        }
        
        public void setValue(String value) {
            this.value = value;
        }
        
        public String getType() {
            return this.type;
        }
        
        public void setType(String type) {
            this.type = type;
        }
        
        @Override
        public int hashCode() {
            // The hash uses only the name, which agrees with equals and compareTo, both of which
            // compare names only.
            return this.name.hashCode();
        }
        
        @Override
        public boolean equals(Object o) {
            // Two entries are equal when their names compare equal, whatever their user, value or
            // type.
            return o instanceof DataObjectInfo && compareTo((DataObjectInfo) o) == 0;
        }
        
        // compares by name
        @Override
        public int compareTo(DataObjectInfo d) {
            // The identity check avoids comparing names when an object is compared with itself.
            if (d == this) {
                return 0;
            }
            return CompareUtils.compare(getName(), d.getName());
        }
    }
}
