package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import matrix.db.Set;
import matrix.db.SetList;
import matrix.db.Structure;
import matrix.db.StructureList;
import matrix.util.MatrixException;

/**
 * Utility methods in order to support some of the basic aspects of
 * interacting with <tt>Sets</tt>.
 * 
 */
public final class SetUtils 
	{
	/**
	 * Only used for debug messages, each guarded by isDebugEnabled so no strings are built when
	 * debug is off.
	 */
	private static final Logger logger = Logger.getLogger(SetUtils.class);
	
	/**
	 * The constructor is hidden, this is a utility class.
	 */
	private SetUtils()
		{
		}
	/**
	 * Returns the object IDs from the specified set.
	 * @param setName
	 */
	public static String[] getObjectIdsFromSet(String setName) throws TVCException
		{
		return getObjectIdsFromSet(null, setName);
		}
	/**
	 * Returns the object IDs from the specified set and user.
	 * @param setName
	 */
	public static String[] getObjectIdsFromSet(String user, String setName) throws TVCException
		{
		// The "dump" output puts one id per line. The split separators cover both CR and LF, so
		// either line ending works.
		String result = MQLUtils.mql(pri(user, setName).append(" select businessobject id dump").toString());
		return StringUtils.split(result, "\r\n");
		}
	/**
	 * Returns an array containing the names of all <tt>Structures</tt>,
	 * possibly including hidden collections if the <code>includeHidden</code>
	 * parameter is set to <code>true</code>.
	 * 
	 * @param includeHidden
	 *            whether or not hidden collections should be included or not
	 * 
	 */
	public static String[] listStructures(boolean includeHidden) throws TVCException 
		{
		try {
			// Runs under the context of the current local transaction, so only structures visible
			// to that user are listed.
			StructureList sl = Structure.getStructures(TxManager.getLocalTxContext().getContext(), includeHidden);
			String[] retval = new String[sl.size()];
			for (int i = 0 ; i < sl.size() ; i++) 
				{
				retval[i] = ((Structure)sl.get(i)).getName();
				}
			return retval;
			}
		catch (MatrixException me) 
			{
			throw new TVCException(me);
			}
		}
	/**
	 * Returns an array containing the names of all <tt>Sets</tt>, possibly
	 * including hidden collections if the <code>includeHidden</code> parameter
	 * is set to <code>true</code>.
	 * 
	 * @param includeHidden
	 *            whether or not hidden collections should be included or not
	 * 
	 */
	public static String[] listSets(boolean includeHidden) throws TVCException 
		{
		try {
			SetList sl = Set.getSets(TxManager.getLocalTxContext().getContext(), includeHidden);
			String[] retval = new String[sl.size()];
			for (int i = 0 ; i < sl.size() ; i++) 
				{
				retval[i] = ((Set)sl.get(i)).getName();
				}
			return retval;
			}
		catch (MatrixException me) 
			{
			throw new TVCException(me);
			}
		}
	/**
	 * Returns a list of the object set names visible to the connecting user.
	 * 
	 */
	public static String[] listSets() throws TVCException
		{
		return listSets((String)null);
		}
	/**
	 * Returns a list of the object sets belonging to the specified user.
	 * If no user is given the sets of the connecting user are listed.
	 */
	public static String[] listSets(String user) throws TVCException
		{
		StringBuilder mql = new StringBuilder();
		// A blank or null user leaves out the user clause, so the sets of the connecting user are
		// listed.
		mql.append("escape list set");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(user))
			{
			mql.append(" user \"");
			mql.append(MQLUtils.escapeString(user));
			mql.append("\"");
			}
		return StringUtils.split(MQLUtils.mql(mql.toString()), "\r\n");		
		}
	/**
	 * Returns {@code true} if the specified set already exists.
	 */
	public static boolean exists(String setName) throws TVCException
		{
		return exists(null, setName);
		}
	/**
	 * Returns {@code true} if the specified set already exists.
	 */
	public static boolean exists(String user, String setName) throws TVCException
		{
		// Rejects blank names before running any MQL, so a blank name never reaches the list
		// comparison.
		if (StringUtils.isOnlyWhitespaceOrEmpty(setName))
			{
			throw new TVCException("The name of the set can't be empty");			
			}
		String[] names = listSets(user);
		// With a case-insensitive system setting, "MySet" and "myset" count as the same set.
		// Otherwise the match is exact.
		if (SystemSettings.getInstance().isCaseInsensitive())
			{
			setName = setName.toLowerCase();
			for (String name : names)
				{
				if (name.toLowerCase().equals(setName))
					{
					return true;
					}				
				}
			return false;
			}
		return StringUtils.contains(names, setName);
		}
	/**
	 * Removes all the contents from a set belonging to the specified user.
	 * If the specified object set does not exist no errors are thrown, the set
	 * is simply considered to be empty and the control is returned.
	 * 
	 * @param user the user which is to have the object set removed
     */
	public static void purgeSet(String user, String name) throws TVCException
		{
		// Checking existence first means a missing set is silently treated as empty instead of
		// making the modify command fail.
		if (exists(user, name)) 
			{
			// Check if set exists, purge set
			if (logger.isDebugEnabled()) 
				{
				logger.debug("Purging set [name=" + name + ((user != null) ? ", user=" + user : "") + "]");
				}
			MQLUtils.mql(mod(user, name).append(" remove all").toString());
			}
		}
	/**
	 * Removes all the contents from a set.
	 * If the specified object set does not exist no errors are thrown, the set 
	 * is simply considered to be empty and the control is returned.  
	 */
	public static void purgeSet(String setName) throws TVCException 
		{
		purgeSet(null, setName);
		}
	/**
	 * Saves the specified objects into an object set.
	 */
	public static void saveObjectsIntoSet(String setName, String[] objectIds, boolean append) throws TVCException
		{
		saveObjectsIntoSet(null, setName, objectIds, append);
		}
	/**
	 * Saves the specified object into an object set, please note that unless
	 * {@code append} is {@code true} this will replace the contents of an
	 * already existing object set with your object.
	 */
	public static void saveObjectIntoSet(String setName, String objectId, boolean append) throws TVCException
		{
		saveObjectIntoSet(null, setName, objectId, append);
		}
	/**
	 * Saves the specified objects into an object set.
	 */
	public static void saveObjectsIntoSet(String setName, Collection<String> objectIds, boolean append) throws TVCException
		{
		saveObjectsIntoSet(null, setName, objectIds, append);
		}
	/**
	 * Saves the specified objects into an object set - with the ability to 
	 * switch user.
	 * 
	 * @param objectIds
	 *            the objects to add, may be {@code null}
	 */
	public static void saveObjectsIntoSet(String user, String setName, String[] objectIds, boolean append) throws TVCException
		{
		// Copying into a HashSet removes duplicate ids before the MQL is built; ordering is not
		// kept.
		java.util.Set<String> set = new HashSet<String>();
		if (objectIds != null)
			{
			set.addAll(Arrays.asList(objectIds));
			}
		saveObjectsIntoSet(user, setName, set, append);			
		}
	/**
	 * Saves the specified object into an object set - with the ability to 
	 * switch user. If {@code objectId} is {@code null} the set is only
	 * created when missing and its contents are left untouched.
	 */
	public static void saveObjectIntoSet(String user, String setName, String objectId, boolean append) throws TVCException
		{
		java.util.Set<String> set = new HashSet<String>();
		if (objectId != null)
			{
			set.add(objectId);
			}
		saveObjectsIntoSet(user, setName, set, append);			
		}
	/**
	 * Saves the objects into the object set - with the ability to 
	 * switch user. The set is created when missing. If the objects are
	 * {@code null} or empty the contents of the set are left untouched.
	 * @param objectIds
	 *            the objects to add, may be {@code null} or empty
	 */
	public static void saveObjectsIntoSet(String user, String setName, Collection<String> objectIds, boolean append) throws TVCException
		{
		// The set is always created when missing, even if no ids are given, so an empty call still
		// leaves an existing set behind.
		boolean created = createSet(user, setName, null); 
		if (objectIds != null && !objectIds.isEmpty())
			{
			if (logger.isDebugEnabled()) 
				{
				logger.debug("About to " + ((append) ? "append" : "store") + " '" + objectIds.size() + 
						"' objects into the set " + "'" + setName + "'");
				}					
			// A set that was just created is already empty, so the purge is skipped; with append
			// the old contents are kept.
			if (!created && !append) purgeSet(user, setName);
			StringBuilder mql = mod(user, setName);
			for (String oid : objectIds) 
				{
				// All ids go into one modify command, so the whole batch succeeds or fails as a
				// single MQL call.
				mql.append(" add bus \"").append(MQLUtils.escapeString(oid)).append("\"");
				}
			MQLUtils.mql(mql.toString());			
			}
		}
	/**
	 * Deletes the specified object sets.
	 * 
	 * @param setNames the object sets to delete
	 * @return {@code true} if <strong>all</strong> object sets were removed, 
	 * 		   {@code false} otherwise
	 */
	public static boolean deleteSets(String[] setNames) throws TVCException
		{
		int deleteCount = 0;
		for (String setName : setNames) {
			if (deleteSet(setName)) {
				deleteCount++; // Keep track on how many deletion were successful
			}
		}
		// The result is true only when every name existed and was deleted; an empty array yields
		// true.
		return (deleteCount == setNames.length);
		}	
	/**
	 * Deletes the specified object set.
	 * 
	 * @param setName the name of the object set to delete
	 * @return {@code true} if the object set was removed, {@code false} 
	 * 		   the object set did not exist in the database
	 */
	public static boolean deleteSet(String setName) throws TVCException
		{
		return deleteSet(null, setName);
		}	
	/**
	 * Deletes the specified object set belonging to the specified user.
	 * 
	 * @param setName the name of the object set to delete
	 * @return {@code true} if the object set was removed, {@code false} 
	 * 		   the object set did not exist in the database
	 */
	public static boolean deleteSet(String user, String setName) throws TVCException
		{
		if (exists(user, setName))
			{
			MQLUtils.mql(delete(user, setName).toString());
			return true;
			}
		return false;
		}
	/**
	 * Merges the specified object sets with the specified targeted object set. 
	 * The objects will be merged from the specified object set names and 
	 * added/appended to the object set specified. If you want to keep the old
	 * sets thereafter see the other merge method 
	 * {@link #mergeSets(String[], String, boolean, boolean)}.
	 * 
	 * @param setNames
	 *            the object sets from which the objects have to be merged
	 * @param targetSetName
	 *            name of the object set to which the merged objects have to be
	 *            stored
	 * @param append
	 *            whether the resulting objects need to appended to the target
	 *            object set. When true, the merged objects are appended to the
	 *            target object set else the object sets are replaced
	 * @see #mergeSets(String[], String, boolean, boolean)
	 */
	public static void mergeSets(String[] setNames, String targetSetName, boolean append) throws TVCException
		{
		mergeSets(setNames, targetSetName, append, false);
		}
	/**
	 * Merges the specified object sets with the specified targeted object set. 
	 * The objects will be merged from the specified object set names and 
	 * added/appended to the object set specified. If you want to keep the old
	 * sets thereafter see the other merge method {@link #mergeSets(String[], String, boolean)}.
	 * 
	 * @param setNames
	 *            the object sets from which the objects have to be merged
	 * @param targetSetName
	 *            name of the object set to which the merged objects have to be
	 *            stored
	 * @param append
	 *            whether the resulting objects need to appended to the target
	 *            object set. When true, the merged objects are appended to the
	 *            target object set else the object sets are replaced.
	 * @param keepOld
	 *            when true old object sets are kept else they are deleted
	 */
	public static void mergeSets(String[] setNames, String targetSetName, boolean append, boolean keepOld)
			throws TVCException
		{
		if (setNames == null || setNames.length == 0) return;
		// A blank target is rejected before any set is created or read.
		if (StringUtils.isOnlyWhitespaceOrEmpty(targetSetName)) throw new NullPointerException();
		validateName(targetSetName);
		boolean created = false;
		// The existence check and the creation use the connecting user only; the user-less
		// overloads are used throughout.
		if (!exists(targetSetName))
			{
			created = createSet(targetSetName, null);
			}
		HashSet<String> objectIds = new HashSet<String>();
		String[] arr;
		for (String setName : setNames) 
			{
			arr = getObjectIdsFromSet(setName);
			for (String element : arr)
				{
				objectIds.add(element);
				}
			}
		// The target is purged after the sources are read, so a target that is also a source
		// keeps its old contents in the merged result.
		if (!created && !append) purgeSet(targetSetName);
		// Always appends, because any replacement has already been done by the purge above.
		saveObjectsIntoSet(targetSetName, StringUtils.toStringArray(objectIds), true);
		if (!keepOld)
			{
			// If the merged set(s) include the targeted set
			if (StringUtils.contains(setNames, targetSetName))
				{
				// Builds the source list without the target so the merged result is not deleted.
				// The array size assumes the target name appears exactly once in setNames.
				String[] s = new String[setNames.length - 1];
				for(int i=0, j=0;i<setNames.length;i++) {
					if(!setNames[i].equals(targetSetName)) {
						s[j++]=setNames[i];
					}
				}
				deleteSets(s);				
				}
			else 
				{
				deleteSets(setNames);
				}
			}
		}	
	/**
	 * Removes the objects from the specified object set.
	 * 
	 * @param setName
	 *            the name of the set to remove objects from
	 * @param objectIds
	 *            the IDs to remove
	 * @return {@code true} if the set existed in the database
	 */
	public static boolean removeFromSet(String setName, String[] objectIds) throws TVCException
		{
		return removeFromSet(null, setName, objectIds);
		}
	/**
	 *  Removes the objects from an object set belonging to the specified user.
	 *  
	 * @param user the user owning the object set
	 * @param setName the name of the set to remove objects from
	 * @param objectIds the IDs to remove
	 * @return {@code true} if the set existed in the database
	 */
	public static boolean removeFromSet(String user, String setName, String[] objectIds) throws TVCException
		{
		if (exists(user, setName))
			{
			StringBuilder mql = mod(user, setName);
			for(String objectId : objectIds) 
				{
				mql.append(" remove bus \"").append(MQLUtils.escapeString(objectId)).append("\"");
				}
			MQLUtils.mql(mql.toString());
			return true;
			}
		return false;
		}
	/**
	 * Creates a new <tt>Set</tt>.
	 * @return {@code true} if the set was successfully created, {@code false}
	 *         if it already existed in the database
	 */
	public static boolean createSet(String setName, String description) throws TVCException
		{
		return createSet(null, setName, description);
		}
	/**
	 * Creates a new object set.
	 *            
	 * @param user 		 the name of the user to assign the object set
	 * 					 to, if {@code null} the object set is tied to the
	 * 					 connecting user
	 * @param setName	 the object set name
	 * @param description the object set description, if the parameter is {@code null}
	 * 			   		  or empty it will not be regarded
	 * @return {@code true} if the set was successfully created, {@code false}
	 *         if it already existed in the database
	 *
	 */
	public static boolean createSet(String user, String setName, String description) throws TVCException
		{
		if (!exists(user, setName)) 
			{
			validateName(setName);
			StringBuilder mql = add(user, setName);
			if (!StringUtils.isOnlyWhitespaceOrEmpty(description)) {
				mql.append(" property description value \"").append(MQLUtils.escapeString(description)).append("\"");
			}
			mql.append(";");
			MQLUtils.mql(mql.toString());
			return true;
			}
		return false;
		}

	/**
	 * Fetches the description of the object set. Invokes
	 * {@code escape list property on set}.
	 * 
	 * @param setName the object set to fetch description for
	 * @return the description, this is regarded as a method which will not
	 * 		   return null
	 */
	public static String getDescription(String setName) throws TVCException 
		{
		String value = MQLUtils.mql("escape list property on set \""
				+ MQLUtils.escapeString(setName) + "\" name description"); 
		// A blank MQL result means no description property exists, and "" is returned so the
		// method never yields null.
		if (StringUtils.isOnlyWhitespaceOrEmpty(value)) 
			{
			return "";
			} 
		else 
			{
			// Expected output has the form "description on set NAME value TEXT". The substring
			// starts from searchFor.length() rather than from index, so this relies on the match
			// being at the start of the output.
			String searchFor = "description on set " + MQLUtils.escapeString(setName) + " value ";
			int index = value.indexOf(searchFor);
			if (index != -1) 
				{
				return value.substring(searchFor.length());
				} 
			else 
				{
				// Whenever the above failed we have to fallback, 
				// first try to strip from above
				searchFor = "description on set " + MQLUtils.escapeString(setName);
                index = value.indexOf(searchFor);
                if (index != -1) 
                	{
                	return value.substring(searchFor.length());
                	} 
                else 
                	{
                	// Strip everything up to the word "value" following the set name
                	index = value.indexOf("value", value.indexOf(setName)
                			+ setName.length());
					return value.substring(index + 6);
                	}
				}
			}
		}
	/**
	 * Sets a new description.
	 */
	public static void setDescription(String setName, String description) throws TVCException
		{
		setDescription(null, setName, description);
		}
	/**
	 * Sets a new description on the specified set. If the specified
	 * <code>description</code> is <code>null</code> an empty value is stored.
	 * 
	 * <pre>
	 * escape modify set [name] user [user] property "description" value [value]
	 * </pre>
	 * 
	 * @param setName
	 *            the object set name
	 * @param description
	 *            the description
	 */
	public static void setDescription(String user, String setName, String description) throws TVCException
		{
		setProperty(user, setName, "description", description);
		}
	/**
	 * Retrieves property value on the specified object set.
	 * 
	 * @param setName the name of the object set to fetch property value for
	 * @param propertyName the property to fetch value for
	 * @return the property value if found, {@code null} otherwise
	 */
	public static String getProperty(String setName, String propertyName) throws TVCException
		{
		// Grab all properties on the specified set
		Map<String, PropertyUtils.Property> props = PropertyUtils.listPropertiesOn("set", setName);
		// Locate the specified property
		PropertyUtils.Property property = props.get(propertyName);
		if (property == null) return null;
		return property.getValue();
		}
	/**
	 * Sets a new property on the object set, and/or overwrites an existing 
	 * property.
	 * 
	 * @param setName the set to add property value to
	 * @param propertyName the property name
	 * @param propertyValue the property value
	 */
	public static void setProperty(String setName, String propertyName, String propertyValue) throws TVCException
		{
		setProperty(null, setName, propertyName, propertyValue);
		}
	/**
	 * Sets a new property on the object set, and/or overwrites an existing 
	 * property based on an object set name and user.
	 * 
	 * @param user the user name
	 * @param setName the set to add property value to
	 * @param propertyName the property name
	 * @param propertyValue the property value
	 */
	public static void setProperty(String user, String setName, String propertyName, String propertyValue) throws TVCException
		{
		StringBuilder mql = mod(user, setName);
		mql.append(" property \"");
		if (propertyName != null) 
			{
			mql.append(MQLUtils.escapeString(propertyName));
			}
		mql.append("\" value \"");
		if (propertyValue != null) 
			{
			mql.append(MQLUtils.escapeString(propertyValue));
			}
		mql.append("\"");
		MQLUtils.mql(mql.toString());
		}
	/**
	 * Changes the name of the specified object set. The functionality is
	 * implemented by --
	 * 
	 * <ol>
	 * <li>adding a new object set, the new set will embody the new name</li>
	 * <li>copying the contents and overwriting the old object set to the new 
	 * 	   one</li>
	 * <li>removing the old object set which had set name</li>
	 * </ol>
	 */
	public static void changeName(String setName, String newSetName) throws TVCException 
		{
		validateName(newSetName);
		// Renaming is done as add, copy with overwrite, then delete, all sent in one MQL call.
		MQLUtils.mql("escape add set \"" + MQLUtils.escapeString(newSetName) + "\"; " +
				"escape copy set \"" + MQLUtils.escapeString(setName) + "\" \"" +
				MQLUtils.escapeString(newSetName) + "\" overwrite; " +
				"escape delete set \"" + MQLUtils.escapeString(setName) + "\";");
		}
	/**
	 * Transfers the specified object set over to the specified user. 
	 * The old object set will reside intact.
	 * 
	 * @param setName the name of the object set to copy
	 * @param newName the new object set name (in the destination) or 
	 * 				  {@code null} in which the distributing user 
	 * 				  information will be appended to the old object set
	 * 				  name/original name
	 * @param toUser the user to where the object set has to be transferred
	 * @param overwrite whether the copy is made with the overwrite option
	 */
	@SuppressWarnings("serial")
	public static void distribute(final String setName, String newName, final String toUser, final boolean overwrite) throws TVCException 
		{
		final String fromUser = TxManager.getLocalTxContext().getUser();
		if (StringUtils.isOnlyWhitespaceOrEmpty(newName)) 
			{
			// Builds the default name when none is given.
			String prefix = "[Distributed by " + fromUser + "]";
			// Keep the generated name within 128 characters
			newName = ((setName.length() > (128 - 3) - prefix.length()) ? 
						setName.substring(0, ((128 - 3) - prefix.length()) - 3)+"..." : setName) + " " + prefix;
			}
		final String fNewName = newName;
		// Runs with elevated privileges because it touches another user's sets.
		TxManager.doPrivileged(new TxAction<String>() 
			{
			@Override
			public String run() throws Exception 
				{
				String[] e = new String[] 
					{
					MQLUtils.escapeString(setName),
					MQLUtils.escapeString(fNewName),
					MQLUtils.escapeString(fromUser),
					MQLUtils.escapeString(toUser)
					};
				StringBuilder sb = new StringBuilder();
				sb.append("escape copy set \"")
						.append(e[0])
						.append("\" \"")
						.append(e[1])
						.append("\" fromuser \"")
						.append(e[2])
						.append("\" touser \"")
						.append(e[3])
						.append("\"");
				if (overwrite) 
					{
					sb.append(" overwrite");
					}
				// An existing set with the target name in the receiving user's workspace is
				// deleted first, only when overwrite is true.
				String[] names = StringUtils.split(MQLUtils.mql("escape list set user \"" + e[3] + "\""), "\r\n");
				if (overwrite && StringUtils.contains(names, fNewName)) 
					{
					MQLUtils.mql("escape delete set \"" + e[1] + "\" user \"" + e[3] + "\"");
					}
				return MQLUtils.mql(sb.toString());
				}
			});
		}
	/**
	 * Generates MQL that adds a new, empty object set.
	 */
	private static StringBuilder add(String user, String name) 
		{
		return mql(0, user, name);
		}
	/**
	 * Generates MQL that modifies an existing object set.
	 */
	private static StringBuilder mod(String user, String name) 
		{
		return mql(1, user, name);
		}
	/**
	 * Generates MQL to print the contents of a set.
	 */
	private static StringBuilder pri(String user, String name) 
		{
		return mql(2, user, name);
		}
	/**
	 * Generates MQL to delete an existing set.
	 */
	private static StringBuilder delete(String user, String name) 
		{
		return mql(3, user, name);
		}
	/**
	 * Generates the MQL.
	 * 
	 * @param i 0 = add, 1 = modify, 2 = print, 3 = delete
	 */
	private static StringBuilder mql(int i, String user, String name) 
		{
		// Builds the command prefix and the quoted, escaped name, then adds a user clause only for
		// a non-blank user. Callers append the rest of the command.
		StringBuilder mql = new StringBuilder();
		if (i == 0) 
			{
			mql.append("escape add set \"");
			} 
		else if (i == 1) 
			{
			mql.append("escape modify set \"");
			} 
		else if (i == 2) 
			{
			mql.append("escape print set \"");
			} 
		else if (i == 3) 
			{
			mql.append("escape delete set \"");
			}
		else 
			{
			throw new IllegalArgumentException(i+","+user+","+name);
			}
		// The name is checked after the prefix is chosen, so an invalid operation code is reported
		// before a null name.
		if (name == null) throw new NullPointerException();
		mql.append(MQLUtils.escapeString(name)).append("\"");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(user)) 
			{
			mql.append(" user \"");
			mql.append(MQLUtils.escapeString(user)).append("\"");
			}
		return mql;
		}
	/**
	 * Tests whether or not the name of the object set is legal and that it does
	 * not contain any illegal characters.
	 * 
	 * @param name
	 *            the set name
	 */
	public static void validateName(String name) throws TVCException 
		{
		boolean ok = true;
		if (name != null) 
			{
			char[] ch = name.toCharArray();
			for (char element : ch) 
				{
				// Allowed characters are ASCII digits, letters, space, '-', '(', ')', '.', '[',
				// ']' and '_'. Anything else, including non-ASCII letters, is rejected. An empty
				// name passes this check.
				if (!(
						(element > 47 && element < 58) 
						|| (element == 32 || element == 45 || element == 40 || element == 41 || element == 46) 
						|| (element > 64 && element < 91) 
						|| (element == 91 || element == 93 || element == 95) 
						|| (element > 96 && element < 123)
					)) 
						{
						ok = false;
						break;
						}
				}
			}
		else 
			{
			ok = false;
			}
		if (!ok) 
			{
			throw new TVCException("The name contains illegal characters.",
					"tvc.core.collections.error.badchars", new Object[] {name});
			}
		}
	}
