/*
 * Immutable snapshot of one business object: its basic properties, files, attributes and access
 * mask. getBasic maps basic property keys to these values as text. The Locale overloads look up
 * display names through AEFUtils and fall back to the raw value. The access getters delegate to
 * the mask. Natural ordering and equality go by type, name and revision, while sortByAttributes
 * orders lists by chosen attribute values. toString builds a multi-line dump through the
 * overridable paramString.
 */
package com.lantato.tvc.core.db.domain.to;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AccessMask;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.domain.DomainObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DomainObjectTO implements Serializable, Comparable<DomainObjectTO> {

	private static final long serialVersionUID = 1L;

	private final String objectId;
    private final String type;
	private final String name;
	private final String revision;
	private final String vault;
	private final String current;
	private final String policy;
	private final String description;
	private final String owner;
	/**
	 * Both dates are formatted as ISO 8601 text by getBasic and paramString.
	 */
	private final Date originated;
	private final Date modified;
	/**
	 * Null when the object has no files; getFileCount reports 0 in that case.
	 */
	private final FileTO[] files;
	private final AttributesTO attributes;
	/**
	 * Every getHasXxx method reads this mask, so it must be non-null before any of those calls.
	 */
	private final AccessMask accessMask;
	private final boolean locked;
	private final String locker;
		
	/**
	 * Stores every argument as given, including the files array and the attributes collection,
	 * without null checks.
	 */
	public DomainObjectTO(String objectId, String type, String name, String revision, String vault, String current, String policy, String description, String owner,
			boolean locked, String locker, Date originated, Date modified, FileTO[] files, AttributesTO attributes, AccessMask accessMask) {
		this.objectId = objectId;
	    this.type = type;
		this.name = name;
		this.revision = revision;
		this.vault = vault;
		this.current = current;
		this.policy = policy;
		this.description = description;
		this.owner = owner;
		this.locked = locked;
		this.locker = locker;
		this.originated = originated;
		this.modified = modified;
		this.files = files;
		this.attributes = attributes;
		this.accessMask = accessMask;
	}
	
	/**
	 * Builds a new DomainObject from the stored id, type, name, revision and vault; files,
	 * attributes and access are not passed on.
	 */
	public DomainObject getDomainObject() throws TVCException {
		return DomainObject.newInstance(objectId, type, name, revision, vault);
	}
	
	public AttributesTO getAttributes() {
		return this.attributes;
	}
	
	/**
	 * The key is lower-cased first, so "Name" and "NAME" both return getName(). Dates come back in
	 * ISO 8601 form and locked as the text true or false; a null or unknown key gives null.
	 */
	public String getBasic(String basic) {
		if(basic != null) {
			basic = basic.toLowerCase();
			
            if ("id".equals(basic)) {
                return getObjectId();
                
            } else if ("type".equals(basic)) {
                return getType();
                
            } else if ("name".equals(basic)) {
            	return getName();
            	
            } else if ("revision".equals(basic)) {
                return getRevision();
                
            } else if ("vault".equals(basic)) {
                return getVault();
                
            } else if ("owner".equals(basic)) {
                return getOwner();
                
            } else if ("policy".equals(basic)) {
                return getPolicy();
                
            } else if ("current".equals(basic)) {
                return getCurrent();
                
            } else if ("locker".equals(basic)) {
                return getLocker();
                
            } else if ("locked".equals(basic)) {
                return isLocked() ? "true" : "false";
                
            } else if ("originated".equals(basic)) {
            	return DateUtils.formatISO8601DateTime(getOriginated());
            	
            } else if ("modified".equals(basic)) {
            	return DateUtils.formatISO8601DateTime(getModified());
            	
            } else if ("description".equals(basic)) {
            	return getDescription();
            }
			
		}
		return null;
	}
	
	public String getObjectId() {
		return this.objectId;
	}
	
    public String getType() {
        return this.type;
    }
    
	/**
	 * Falls back to the raw type name when no localized name is found.
	 */
	public String getType(Locale locale) {
		String s = AEFUtils.getLocalizedTypeName(getType(), locale);
		if(s == null) {
			s = getType();
		}
		return s;
	}
    
	public String getName() {
		return this.name;
	}
	
	public String getRevision() {
		return this.revision;
	}
	
	public String getVault() {
		return this.vault;
	}
	
	/**
	 * Like getType(Locale), returns the raw vault name when no localized one is found.
	 */
	public String getVault(Locale locale) {
		String s = AEFUtils.getLocalizedVaultName(getVault(), locale);
		if(s == null) {
			s = getVault();
		}
		return s;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getPolicy() {
		return this.policy;
	}
	
	public String getPolicy(Locale locale) {
		String s = AEFUtils.getLocalizedPolicyName(getPolicy(), locale);
		if(s == null) {
			s = getPolicy();
		}
		return s;
	}
	
	public String getOwner() {
		return this.owner;
	}
	
	public boolean isLocked() {
		return this.locked;
	}
	
	public String getLocker() {
		return this.locker;
	}
	
	public String getCurrent() {
		return this.current;
	}
	
	/**
	 * The policy is passed along with the state name for the lookup; without a result, the raw
	 * state name is returned.
	 */
	public String getCurrent(Locale locale) {
		String s = AEFUtils.getLocalizedStateName(getPolicy(), getCurrent(), locale);
		if(s == null) {
			s = getCurrent();
		}
		return s;
	}
	
	public Date getModified() {
		return this.modified;
	}
	
	public Date getOriginated() {
		return this.originated;
	}
	
	public int getFileCount() {
		return this.files != null ? this.files.length : 0;
	}
	
	public FileTO[] getFiles() {
		return this.files;
	}
	
	public AccessMask getAccessMask() {
		return this.accessMask;
	}
	
	/**
	 * Each getHasXxx method from here on returns the access mask's answer for one right.
	 */
	public boolean getHasReadAccess() {
		return this.accessMask.hasReadAccess();
	}
	
	public boolean getHasModifyAccess() {
		return this.accessMask.hasModifyAccess();
	}
	
	public boolean getHasDeleteAccess() {
		return this.accessMask.hasDeleteAccess();
	}
	
	public boolean getHasCheckoutAccess() {
		return this.accessMask.hasCheckoutAccess();
	}
	
	public boolean getHasCheckinAccess() {
		return this.accessMask.hasCheckinAccess();
	}
	
	public boolean getHasLockAccess() {
		return this.accessMask.hasLockAccess();
	}

	public boolean getHasUnlockAccess() {
		return this.accessMask.hasUnlockAccess();
	}
	
	public boolean getHasChangeOwnerAccess() {
		return this.accessMask.hasChangeOwnerAccess();
	}
	
	public boolean getHasPromoteAccess() {
		return this.accessMask.hasPromoteAccess();
	}
	
	public boolean getHasDemoteAccess() {
		return this.accessMask.hasDemoteAccess();
	}
	
	public boolean getHasScheduleAccess() {
		return this.accessMask.hasScheduleAccess();
	}
	
	public boolean getHasOverrideAccess() {
		return this.accessMask.hasOverrideAccess();
	}
	
	public boolean getHasEnableAccess() {
		return this.accessMask.hasEnableAccess();
	}
	
	public boolean getHasDisableAccess() {
		return this.accessMask.hasDisableAccess();
	}
	
	public boolean getHasCreateAccess() {
		return this.accessMask.hasCreateAccess();
	}
	
	public boolean getHasReviseAccess() {
		return this.accessMask.hasReviseAccess();
	}
	
	public boolean getHasChangeVaultAccess() {
		return this.accessMask.hasChangeVaultAccess();
	}
	
	public boolean getHasChangeNameAccess() {
		return this.accessMask.hasChangeNameAccess();
	}
	
	public boolean getHasChangePolicyAccess() {
		return this.accessMask.hasChangePolicyAccess();
	}
	
	public boolean getHasChangeTypeAccess() {
		return this.accessMask.hasChangeTypeAccess();
	}
	
	public boolean getHasFromConnectAccess() {
		return this.accessMask.hasFromConnectAccess();
	}
	
	public boolean getHasToConnectAccess() {
		return this.accessMask.hasToConnectAccess();
	}

	public boolean getHasFromDisconnectAccess() {
		return this.accessMask.hasFromDisconnectAccess();
	}

	public boolean getHasToDisconnectAccess() {
		return this.accessMask.hasToDisconnectAccess();
	}
		
	public boolean getHasExecuteAccess() {
		return this.accessMask.hasExecuteAccess();
	}
	
	public boolean getHasGrantAccess() {
		return this.accessMask.hasGrantAccess();
	}
	
	public boolean getHasRevokeAccess() {
		return this.accessMask.hasRevokeAccess();
	}
	
	public boolean getHasShowAccess() {
		return this.accessMask.hasShowAccess();
	}
	
	
	/**
	 * Hashes only the object id, so objectId must be non-null.
	 */
	@Override
	public int hashCode() {
		return getObjectId().hashCode();
	}
	
	/**
	 * A subclass instance can equal a DomainObjectTO. The final test delegates to compareTo, so
	 * objects with matching type, name and revision are equal whatever their ids.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		
		if(o == this) {
			return true;
		}
		
		if(!DomainObjectTO.class.isAssignableFrom(o.getClass())) {
			return false;
		}
		
		return compareTo((DomainObjectTO)o) == 0;
	}

	/**
	 * Compares type, then name, then revision as plain strings, so all three must be non-null; a
	 * null argument returns -1. Two objects of one type and name with revisions "A" and "B" order
	 * A first.
	 */
	@Override
	public int compareTo(DomainObjectTO d) {
		if(d == null) {
			return -1;
		}
		int i = this.type.compareTo(d.type);
		if(i == 0) {
			i = this.name.compareTo(d.name);
			if(i == 0) {
				i = this.revision.compareTo(d.revision);
			}
		}
		return i;
	}
		
	/**
	 * Orders objects by a list of attribute names, comparing the named attribute on both sides and
	 * moving to the next name only on a tie.
	 */
	private static final class AttributeComparator implements Comparator<DomainObjectTO> {
		
		private final String[] attributeNames;
		
		private AttributeComparator(String[] attributeNames) {
			this.attributeNames = attributeNames;
		}
		
		@Override
		public int compare(DomainObjectTO d1, DomainObjectTO d2) {
			// Null entries sort after every non-null object, and two nulls compare equal.
			if(d1 == null || d2 == null) {
				if(d1 == null && d2 == null) {
					return 0;
				}
				if(d1 == null) {
					return 1;
				}
				return -1;
			}
			
			// With names {"Weight", "Color"}, objects of equal weight are ordered by color; if
			// every name ties, the result is 0. Each object's attribute collection must be
			// non-null.
			for(String attributeName : this.attributeNames) {
				// getByName matches either the plain or the symbolic attribute name, so
				// attributeNames may use either form.
				AttributeTO v1 = d1.getAttributes().getByName(attributeName);
				AttributeTO v2 = d2.getAttributes().getByName(attributeName);
				
				// An object lacking the attribute sorts first; two objects lacking it compare equal.
				int j = v1 == null ? (v2 == null ? 0 : -1) : (v2 == null ? 1 : v1.compareTo(v2));
				if(j != 0) {
					return j;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Sorts the list in place; Collections.sort is stable, so objects that tie on every attribute
	 * keep their original order.
	 */
	public static void sortByAttributes(List<DomainObjectTO> list, String[] attributeNames) {
		Collections.sort(list, new AttributeComparator(attributeNames));
	}
	
	
	/**
	 * Override this in subclass to include more parameters if needed.
	 * 
	 * @see #toString()
	 */
	protected void paramString(StringBuilder s) {
		// Basic properties are always written; the attributes and files sections that follow
		// appear only when non-empty.
		s.append("\n\tbasics=["); 
			s.append("\n\t\tobjectId="); s.append(objectId);
			s.append("\n\t\ttype="); s.append(type);
			s.append("\n\t\tname="); s.append(name);
			s.append("\n\t\trevision="); s.append(revision);
			s.append("\n\t\tvault="); s.append(vault);
			s.append("\n\t\tcurrent="); s.append(current);
			s.append("\n\t\tpolicy="); s.append(policy);
			s.append("\n\t\towner="); s.append(owner);
			s.append("\n\t\tdescription="); s.append(description);
			s.append("\n\t\tmodified="); s.append(DateUtils.formatISO8601DateTime(modified));
			s.append("\n\t\toriginated="); s.append(DateUtils.formatISO8601DateTime(originated));
			s.append("\n\t\taccessMask="); s.append(accessMask);
		s.append("\n\t]");
		// Each attribute line shows name, value and the type code turned into text by
		// AttributeUtils.
		if(attributes != null) {
			Iterator<AttributeTO> itr = attributes.getAttributes();
			if(itr.hasNext()) {
				s.append("\n\tattributes=[");
					while(itr.hasNext()) {
						AttributeTO a = itr.next();
						s.append("\n\t\tname="); s.append(a.getName());
						s.append(", value="); s.append(a.getValue());
						s.append(", type="); s.append(AttributeUtils.toString(a.getType()));
					}
				s.append("\n\t]");
			}
		}
		if(files != null && files.length > 0) {
			s.append("\n\tfiles=["); 
			for(int i=0; i<files.length; i++) {
				// Each entry after the first is preceded by a comma before its own line break.
				if(i > 0) {
					s.append(", ");
				}
				s.append("\n\t\tformat="); s.append(files[i].getFormat());
				s.append(", name="); s.append(files[i].getFileName());
				s.append(", size="); s.append(files[i].getSize());
			}
			s.append("\n\t]");
		}
	}
	
	/**
	 * Wraps the paramString output in DomainObjectTO=[ ... ], so a subclass overriding paramString
	 * changes the body but keeps this frame.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("DomainObjectTO=[");
		
		paramString(s);
		
		s.append("\n]");
		return s.toString();
	}
}
