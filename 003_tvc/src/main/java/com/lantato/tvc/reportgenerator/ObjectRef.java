package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

/**
 * An object reference identifies a business object. This is used when referencing a {@link ReportDef report definition}
 * or a source object.
 */
public class ObjectRef implements Comparable<ObjectRef>, Serializable, Debugger.Debuggable {

	private static final long	serialVersionUID	= 1L;

	private final String id;

	private final String type;

	private final String name;

	private final String revision;

	private final String description;

	private final String vault;
	
	private final String current;
	
	private final String policy;
	


	public ObjectRef(String id, String type, String name, String revision, String description, String vault, String current, String policy) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.revision = revision;
		this.description = description;
		this.vault = vault;
		this.current = current;
		this.policy = policy;
	}


	/**
	 * Creates and returns a new instance of this class.
	 *
	 * @param id Id of object.
	 * @return An instance.
	 * @throws TVCException If an unexpected error occurs while creating the object.
	 */
	public static ObjectRef create(String id)
		throws TVCException
	{
		// Throws ArrayIndexOutOfBoundsException if the object does not exist, since nonexistent
		// ids are dropped from the result array.
		return create(new String[]{id})[0];
	}
	
	
	/**
	 * Creates and returns new instances of this class.
	 * @param ids Ids of the objects.
	 * @return The instances. Note that the returned length of this array could be less than the length of 
	 *         the id array, since objects which does not exist would not be included in the returned array.
	 *         If not a single object exists an empty array is returned.
	 * @throws TVCException If an unexpected error occurs while creating the object.
	 */
	public static ObjectRef[] create(String[] ids)
		throws TVCException
	{
		if (ids == null || ids.length == 0)
			return new ObjectRef[0];
				
		// All fields, plus the exists flag, are fetched in one database round trip for every id.
		BusinessObjectWithSelectList bowsl = BusinessObjectUtils.select(
				ids,
				new Statement[]{
					Statement.ID,
					Statement.TYPE,
					Statement.NAME,
					Statement.REVISION,
					Statement.DESCRIPTION,
					Statement.VAULT,
					Statement.CURRENT,
					Statement.POLICY,
					Statement.EXISTS
				});
		List<ObjectRef> l = new ArrayList<ObjectRef>(bowsl.size());
		for(int i=0;i<bowsl.size();i++) {
			BusinessObjectWithSelect bows = (BusinessObjectWithSelect)bowsl.get(i);
			// Objects reported as not existing are skipped, so the result may be shorter than the
			// id array and its indexes need not match.
			if (StringUtils.isTrue(value(bows,Statement.EXISTS))) {
				l.add(new ObjectRef(
						value(bows,Statement.ID),
						value(bows,Statement.TYPE),
						value(bows,Statement.NAME),
						value(bows,Statement.REVISION),
						value(bows,Statement.DESCRIPTION),
						value(bows,Statement.VAULT),
						value(bows,Statement.CURRENT),
						value(bows,Statement.POLICY)
					));
			}
		}
		return l.toArray(new ObjectRef[l.size()]);		
	}
	

	private static String value(BusinessObjectWithSelect bows, Statement stmt) {
		return bows.getSelectData(stmt.getStatement());
	}


	public String getId() {
		return id;
	}


	public String getType() {
		return type;
	}
	
	
	/**
	 * Falls back to the raw type name when no localized name is available; the other localized
	 * getters follow the same rule.
	 */
	public String getType(Locale l) {
		String t = AEFUtils.getLocalizedTypeName(type,l);
		if (t == null)
			t = type;
		return t;
	}


	public String getName() {
		return name;
	}


	public String getRevision() {
		return revision;
	}


	public String getDescription() {
		return description;
	}


	public String getVault() {
		return vault;
	}
	
	
	public String getVault(Locale l) {
		String v = AEFUtils.getLocalizedVaultName(vault,l);
		if (v == null)
			v = vault;
		return v;
	}

	
	public String getCurrent() {
		return current;
	}

	
	public String getPolicy() {
		return policy;
	}
	
	
	public String getPolicy(Locale l) {
		String p = AEFUtils.getLocalizedPolicyName(policy,l);
		if (p == null)
			p = policy;
		return p;
	}

	
	public String getCurrent(Locale l) {
		// State names are localized per policy, so the policy is needed alongside the current
		// state.
		String c = AEFUtils.getLocalizedStateName(policy,current,l);
		if (c == null)
			c = current;
		return c;
	}

	
	@Override
	public int hashCode() {
		// Hash is based on the id only; two refs with equal ids always compare equal, so they also
		// hash alike.
		return id != null ? id.hashCode() : -1;
	}


	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		// Accepts subclasses too, then defers to compareTo, keeping equals consistent with the
		// ordering.
		if (!ObjectRef.class.isAssignableFrom(o.getClass()))
			return false;
		return compareTo((ObjectRef) o) == 0;
	}


	@Override
	public int compareTo(ObjectRef o) {
		if (o == this)
			return 0;

		ObjectRef other = o;
		// Equal ids make two refs equal regardless of the other fields. Otherwise they are ordered
		// by type, name, revision, then vault, so refs with different ids but identical type,
		// name, revision and vault also compare as equal.
		if (CompareUtils.compare(id, other.id) == 0)
			return 0;

		int i = CompareUtils.compare(type, other.type);
		if (i == 0) {
			i = CompareUtils.compare(name, other.name);
			if (i == 0) {
				i = CompareUtils.compare(revision, other.revision);
				if (i == 0) {
					i = CompareUtils.compare(vault, other.vault);	
				}
			}
		}

		return i;
	}

	
	@Override
	public void debug(Debugger d) {
		d.add("id",id);
		d.add("type",type);
		d.add("name",name);
		d.add("revision",revision);
		d.add("current",current);
		d.add("policy",policy);
		d.add("vault",vault);
	}
	
	
	@Override
	public String toString() {
		return "id="+id+", type="+type+", name="+name;
	}
	

}
