/*
 * Loads four flags for a database user (person, role, group, hidden) through one MQL print query
 * per name and caches each result in a static AdminObjectCache, whose newInstance hook calls
 * UserInfo.newInstance. getInstance never hands back null: when the cache yields nothing it
 * returns a shared empty instance. Lists of all user names come from the cache, and person names
 * come from PersonInfo.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

/**
 * Information about a user in the database.
 */
public class UserInfo extends InfoBase {

	private static final Logger logger = Logger.getLogger(UserInfo.class);

	private static final AdminObjectCache<UserInfo> CACHE = new AdminObjectCache<UserInfo>("user") {
            @Override
            protected UserInfo newInstance(String name) throws TVCException {
                return UserInfo.newInstance(name);
            }
        };
        
	// 
	// Select params
	//

	private static final String ISAPERSON = "isaperson";
        private static final String ISAROLE = "isarole";
        private static final String ISAGROUP = "isagroup";
        private static final String HIDDEN = "hidden";
        
        private static final String[] SELECTS = {
            ISAPERSON,
            ISAROLE,
            ISAGROUP,
            HIDDEN
        };
        
        /**
         * Shared fallback for names the cache cannot resolve. It is built with the private
         * constructor, so no name is passed and all four flags stay false.
         */
        private static final UserInfo EMPTY=new UserInfo();
        
	private boolean isaperson;
	private boolean isarole;
	private boolean isagroup;
	private boolean hidden;
	
        /**
         * Return the names of all person users.
         */
        public static List<String> getPersonNames() throws TVCException {
            return PersonInfo.getPersonNames();
        }
        
        /**
         * Returns EMPTY rather than null, so callers can read flags without a null check. An
         * unknown user then looks like one whose flags are all false.
         */
        public static UserInfo getInstance(String name) throws TVCException {
            UserInfo u = CACHE.get(name);
            if (u == null) {
                return EMPTY;
            }
            return u;
        }

        /**
         * Missing boolean answers from the query become false.
         */
        private static UserInfo newInstance(String name) throws TVCException {
            if (logger.isDebugEnabled()) {
                logger.debug("Querying database for information on user '" + name + "'");
            }
            MQLPrint print = new MQLPrint("user", name, SELECTS);
            // Process results
            Boolean isaperson = print.getBooleanValue(ISAPERSON);
            Boolean isarole = print.getBooleanValue(ISAROLE);
            Boolean isagroup = print.getBooleanValue(ISAGROUP);
            Boolean hidden = print.getBooleanValue(HIDDEN);
            // Create object
            return new UserInfo(
                name,
                isaperson == null ? false : isaperson.booleanValue(),
                isarole == null ? false : isarole.booleanValue(),
                isagroup == null ? false : isagroup.booleanValue(),
                hidden == null ? false : hidden.booleanValue()
            );
        }
        
        private UserInfo() {   
        }

	UserInfo(String name, boolean isaperson, boolean isarole, boolean isagroup, boolean hidden) throws TVCException {
		super(name);
		this.isaperson = isaperson;
                this.isarole = isarole;
		this.isagroup = isagroup;
		this.hidden = hidden;
	}

	void setPerson(boolean b) {
            isaperson = b;
	}

        public boolean isPerson() {
            return isaperson;
        }
        
	void setRole(boolean b) {
            isarole = b;
	}

        public boolean isRole() {
            return isarole;
        }
        
	void setGroup(boolean b) {
            isagroup = b;
	}

        public boolean isGroup() {
            return isagroup;
        }
        
	public boolean isHidden() {
            return hidden;
	}
	
        /**
         * Each true flag flips one bit of the superclass hash: person flips 0x10000000 and role
         * flips 0x01000000. Group and hidden flip the same bit, so with both set that bit ends
         * unchanged and the hash equals the one with neither set.
         */
        @Override
	public int hashCode() {
            int hash = super.hashCode();
            if (isaperson)
                hash ^= 0x10000000;
            if (isarole)
                hash ^= 0x01000000;
            if (isagroup)
                hash ^= 0x00100000;
            if (hidden)
                hash ^= 0x00100000;
            return hash;
	}

        @Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An instanceof test, unlike the exact class check in TypeInfo, lets a subclass instance
		// get past this step; the superclass comparison and the four flags then decide.
		if (!(o instanceof UserInfo)) {
			return false;
		}
		if (!super.equals(o)) {
                    return false;
		}
		UserInfo other = (UserInfo) o;
		if (isaperson!=other.isaperson)
                    return false;
		if (isarole!=other.isarole)
                    return false;
		if (hidden!=other.hidden)
                    return false;
		if (isagroup!=other.isagroup)
                    return false;
		return true;
	}
        
        @Override
        String paramString() {
            StringBuilder sb = new StringBuilder();
            sb.append(super.paramString())
                    .append(", isaperson=").append(isaperson)
                    .append(", isarole=").append(isarole)
                    .append(", isagroup=").append(isagroup)
                    .append(", hidden=").append(hidden);
            return sb.toString();
        }        
        
        /**
         * All user names the cache knows, whatever their kind; for persons only, use
         * getPersonNames.
         */
        public static List<String> getUserNames() throws TVCException {
            return CACHE.getAllNames();
        }
        
}
