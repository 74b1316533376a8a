/*
 * Reads the "current.access" selectable of business objects and answers whether given access names
 * appear in the comma-separated string it returns. Lookups go through BusinessObjectUtils.select,
 * either for one object or for an array of ids. The raw string can be returned as is, tokenised
 * into an enumeration or array, or tested with checkAccess. checkAccess treats an "all" token as
 * granting everything. Otherwise it requires every requested name to appear as a whole
 * comma-delimited token, ignoring case.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Enumeration;
import java.util.StringTokenizer;

import matrix.db.BusinessObject;

public final class AccessUtils {

	/**
	 * Checked by both checkAccess overloads before the requested names, as a token that grants any
	 * access.
	 */
	public static final String ACCESS_MASK_ALL = "all";
	public static final String ACCESS_MASK_READ = "read";
	public static final String ACCESS_MASK_MODIFY = "modify";
	public static final String ACCESS_MASK_DELETE = "delete";
	public static final String ACCESS_MASK_CHECKOUT = "checkout";
	public static final String ACCESS_MASK_CHECKIN = "checkin";
	public static final String ACCESS_MASK_LOCK = "lock";
	public static final String ACCESS_MASK_UNLOCK = "unlock";
	public static final String ACCESS_MASK_CHANGEOWNER = "changeowner";
	public static final String ACCESS_MASK_PROMOTE = "promote";
	public static final String ACCESS_MASK_DEMOTE = "demote";
	public static final String ACCESS_MASK_SCHEDULE = "schedule";
	public static final String ACCESS_MASK_OVERRIDE = "override";
	public static final String ACCESS_MASK_ENABLE = "enable";
	public static final String ACCESS_MASK_DISABLE = "disable";
	public static final String ACCESS_MASK_CREATE = "create";
	public static final String ACCESS_MASK_REVISE = "revise";
	public static final String ACCESS_MASK_CHANGEVAULT = "changevault";
	public static final String ACCESS_MASK_CHANGENAME = "changename";
	public static final String ACCESS_MASK_CHANGEPOLICY = "changepolicy";
	public static final String ACCESS_MASK_CHANGETYPE = "changetype";
	public static final String ACCESS_MASK_FROMCONNECT = "fromconnect";
	public static final String ACCESS_MASK_TOCONNECT = "toconnect";
	public static final String ACCESS_MASK_FROMDISCONNECT = "fromdisconnect";
	public static final String ACCESS_MASK_TODISCONNECT = "todisconnect";
	public static final String ACCESS_MASK_FREEZE = "freeze";
	public static final String ACCESS_MASK_THAW = "thaw";
	public static final String ACCESS_MASK_EXECUTE = "execute";
	public static final String ACCESS_MASK_VIEWFORM = "viewform";
	public static final String ACCESS_MASK_GRANT = "grant";
	public static final String ACCESS_MASK_REVOKE = "revoke";
	public static final String ACCESS_MASK_SHOW = "show";
	public static final String ACCESS_MASK_MODIFYFORM = "modifyform";

	private AccessUtils() {
    }

	/**
	 * The hasAccess array overloads size their result from this array and read entry i as the mask
	 * for objectIds[i].
	 */
	public static String[] getAccessMask(String[] objectIds) throws TVCException {
		return BusinessObjectUtils.select(objectIds, "current.access");
	}

	public static String getAccessMask(BusinessObject bo) throws TVCException {
		return BusinessObjectUtils.select(bo, "current.access");
	}

	public static Enumeration<Object> getAccessMaskAsEnumeration(BusinessObject bo) throws TVCException {
        return toEnumeration(getAccessMask(bo));
    }

    public static String[] getAccessMaskAsArray(BusinessObject bo) throws TVCException {
        return toArray(getAccessMask(bo));
    }

	public static String getAccessMask(String objectId) throws TVCException {
		return BusinessObjectUtils.select(objectId, "current.access");
	}

	public static Enumeration<Object> getAccessMaskAsEnumeration(String objectId) throws TVCException {
        return toEnumeration(getAccessMask(objectId));
    }

    public static String[] getAccessMaskAsArray(String objectId) throws TVCException {
        return toArray(getAccessMask(objectId));
    }

    /**
     * A null mask gives an empty enumeration. StringTokenizer is itself an Enumeration<Object>, so
     * its tokens are returned directly.
     */
    private static Enumeration<Object> toEnumeration(String mask) {
    	if (mask == null) {
        	return CollectionUtils.emptyEnumeration();
        }
        return new StringTokenizer(mask, ",", false);
    }

    /**
     * StringTokenizer skips empty fields and does not return the commas. For example,
     * "read,,modify" gives a count of 2 and the array {"read","modify"}.
     */
    private static String[] toArray(String mask) {
		if (mask == null) {
	    	return StringUtils.EMPTY_STRING_ARRAY;
	    }
		StringTokenizer tokens = new StringTokenizer(mask, ",", false);
		int count = tokens.countTokens();
		if (count == 0) {
			return StringUtils.EMPTY_STRING_ARRAY;
		}
		String[] s = new String[count];
		// The count is taken once before reading, so the loop stops at whichever ends first: the
		// count or the tokens.
		for (int i = 0; i < count && tokens.hasMoreTokens(); i++) {
			s[i] = tokens.nextToken();
		}
		return s;
	}

    /**
     * Unlike the single-object overloads, there is no null check here. A null entry in s reaches
     * checkAccessImpl, which throws NullPointerException.
     */
    public static boolean[] hasAccess(String[] objectIds, String check) throws TVCException {
    	String[] s = getAccessMask(objectIds);
    	boolean[] ret = new boolean[s.length];
    	for (int i = 0; i < ret.length; i++) {
    		ret[i] = checkAccess(s[i], check);
    	}
    	return ret;
    }

    public static boolean[] hasAccess(String[] objectIds, String[] check) throws TVCException {
    	String[] s = getAccessMask(objectIds);
    	boolean[] ret = new boolean[s.length];
    	for (int i = 0; i < ret.length; i++) {
    		ret[i] = checkAccess(s[i], check);
    	}
    	return ret;
    }

    public static boolean hasAccess(String objectId, String check) throws TVCException {
        return hasAccess(objectId, new String[] { check });
    }

    /**
     * An object whose access string comes back null is treated as having no access.
     */
    public static boolean hasAccess(String objectId, String[] check) throws TVCException {
        String mask = getAccessMask(objectId);
        if (mask == null) {
            return false;
        }
        return checkAccess(mask, check);
    }

    public static boolean hasAccess(BusinessObject bo, String check) throws TVCException {
        return hasAccess(bo, new String[] { check });
    }

    public static boolean hasAccess(BusinessObject bo, String[] check) throws TVCException {
        String mask = getAccessMask(bo);
        if (mask == null) {
            return false;
        }
        return checkAccess(mask, check);
    }

    /**
     * Grants access when the mask holds "all" or the requested name.
     */
    public static boolean checkAccess(String accessMask, String check) {
        return checkAccessImpl(accessMask, ACCESS_MASK_ALL) ||
        		checkAccessImpl(accessMask, check);
    }

    /**
     * Every name must be present, so it works as a logical AND. An empty check array returns true.
     * A null element throws NullPointerException from checkAccessImpl.
     */
    public static boolean checkAccess(String accessMask, String[] check) {
        if (checkAccessImpl(accessMask, ACCESS_MASK_ALL)) {
            return true;
        }
        for (int i = 0; i < check.length; i++) {
        	if (!checkAccessImpl(accessMask, check[i])) {
        		return false;
        	}
        }
        return true;
    }

    /**
     * Both strings are lowercased, so "READ" matches "read". Spaces are not trimmed, so in "read,
     * modify" the token " modify" does not match "modify".
     */
    private static boolean checkAccessImpl(String accessMask, String check) {
        if (accessMask == null || check == null) throw new NullPointerException();
        check = check.toLowerCase();
        accessMask = accessMask.toLowerCase();
        int accessLen = accessMask.length();
        int checkLen = check.length();
        // the token must be delimited by commas or the ends of the mask
        for (int i = accessMask.indexOf(check); i != -1;
                 i = accessMask.indexOf(check, i)) {
            // An occurrence counts only if it starts the mask or follows a comma. Checking
            // "connect" against "fromconnect" finds it at index 4 after 'm', which is rejected.
            if ((i > 0 && accessMask.charAt(i - 1) == ',') || i == 0) {
                i += checkLen;
                // The end of the occurrence must also be a comma or the end of the mask. For mask
                // "readx,read" and check "read": the first hit at 0 ends at 'x' and is rejected,
                // and the search resumes at 4. The next hit at 6 follows a comma and ends at
                // length 10, so the result is true.
                if ((i < accessLen && accessMask.charAt(i) == ',') ||
                        i == accessLen) return true;
            } else {
                i += checkLen;
            }
            // Once i reaches the end, no further occurrence can fit.
            if (i >= accessLen) break;
        }
        return false;
    }

}
