/*
 * Builds and holds read-only descriptions of relationship definitions that are read from the
 * database. The static CACHE sends each lookup it cannot answer to newInstance. newInstance prints
 * the selectable fields with one MQL print and expands the "all" keyword on the type and rel-type
 * ends into full name lists. It also resolves the symbolic name and parses both cardinalities
 * before calling the private constructor. getInstance, getRelationshipNames and isDerivedFrom all
 * go through that same cache. canConnect asks TypeInfo instead of this object's own lists. Whether
 * rel-to-rel selects exist is checked once and shared by every later query.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains meta data for relationship definitions.
 * 
 */
public class RelationshipInfo extends InfoBase implements Deriveable {
	
	private static final Logger logger = Logger.getLogger(RelationshipInfo.class);
	/**
	 * The anonymous subclass only forwards cache misses to the private newInstance, which is what
	 * actually queries the database.
	 */
	private static final AdminObjectCache<RelationshipInfo> CACHE = new AdminObjectCache<RelationshipInfo>("relationship") {
		@Override
		protected RelationshipInfo newInstance(String name) throws TVCException {
			return RelationshipInfo.newInstance(name);
		}
	};
	
	private static final String HIDDEN = "hidden";
	private static final String ATTRIBUTE = "attribute";
	private static final String FROM_TYPE = "fromtype";
	private static final String TO_TYPE = "totype";
	private static final String ABSTRACT = "abstract";
	private static final String DERIVED = "derived";
	private static final String DERIVATIVE = "derivative";
	private static final String FROMREL = "fromrel";
	private static final String TOREL = "torel";
	private static final String FROM_CARDINALITY = "fromcardinality";
	private static final String TO_CARDINALITY = "tocardinality";
	
	/**
	 * Membership is a contains check on the cached name list, so the cost grows with the number of
	 * relationships.
	 */
	public static boolean exists(String name) throws TVCException {
		return getRelationshipNames().contains(name);
	}
	
	public static List<String> getRelationshipNames() throws TVCException {
		return CACHE.getAllNames();
	}
	
	/**
	 * Each name goes through getInstance, so any relationship not yet built is queried from the
	 * database during this call.
	 */
	public static List<RelationshipInfo> getAllRelationshipInfos() throws TVCException {
		Collection<String> names = getRelationshipNames();
		List<RelationshipInfo> retval = new ArrayList<RelationshipInfo>(names.size());
		for (String name : names) {
			retval.add(getInstance(name));
		}
		return retval;
	}
	
	public static RelationshipInfo getInstance(String name) throws TVCException {
		return CACHE.get(name);
	}
	
	/**
	 * The always-selected fields. fromrel and torel are left out here because newInstance adds
	 * them only when isRelToRelSupported reports they exist.
	 */
	private static final List<String> SELECTS = Arrays.asList(HIDDEN,
																															ATTRIBUTE,
																															FROM_TYPE,
																															TO_TYPE,
																															ABSTRACT,
																															DERIVED,
																															DERIVATIVE,
																															FROM_CARDINALITY,
																															TO_CARDINALITY);
	private static RelationshipInfo newInstance(String name) throws TVCException {
		if (logger.isDebugEnabled())
			logger.debug(String.format("Querying database for information on relationship '%s'", name));
		
		// The selects are copied into a LinkedList because the fixed-size list from Arrays.asList
		// would throw on add.
		List<String> selects = new LinkedList<String>();
		selects.addAll(SELECTS);
		if (isRelToRelSupported()) {
			selects.add(FROMREL);
			selects.add(TOREL);
		}
		MQLPrint print = new MQLPrint("relationship",name,StringUtils.toStringArray(selects));
		// These Boolean results may be null, and the constructor call below turns null into false.
		Boolean abstract_ = print.getBooleanValue(ABSTRACT);
		Boolean hidden = print.getBooleanValue(HIDDEN);
		// The lists are wrapped unmodifiable so the getters can return them directly without a
		// caller changing cached state.
		List<String> attributeNames = Collections.unmodifiableList(print.getValues(ATTRIBUTE,new ArrayList<String>()));
		List<String> fromTypeNames = Collections.unmodifiableList(print.getValues(FROM_TYPE,new ArrayList<String>()));
		List<String> toTypeNames = Collections.unmodifiableList(print.getValues(TO_TYPE,new ArrayList<String>()));
		List<String> derivatives = Collections.unmodifiableList(print.getValues(DERIVATIVE,new ArrayList<String>()));
		// An empty derived value becomes null, and isDerivedFrom stops its walk up the chain when
		// it meets that null.
		String derived = StringUtils.nullIfEmpty(print.getValue(DERIVED));
		List<String> fromRelNames = Collections.unmodifiableList(print.getValues(FROMREL,new ArrayList<String>()));
		List<String> toRelNames = Collections.unmodifiableList(print.getValues(TOREL,new ArrayList<String>()));
		
		String symbolicName = null;
		// If the symbolic name cannot be resolved, the error is logged and the field stays null,
		// so the rest of the lookup still succeeds.
		try {
			symbolicName = Naming.getInstance().getSymbolicNameForRelationship(name);
		}
		catch (TVCException e) {
			logger.error("Failed to get symbolic name for relationship",e);
		}
		
		// When a type list holds "all", the list is replaced by every type name from TypeInfo and
		// the flag is set. Callers can then tell a wildcard from an explicit list that happens to
		// name every type.
		boolean fromTypeAll = false;
		boolean toTypeAll = false;
		if (fromTypeNames.contains("all")) {
			if (logger.isDebugEnabled()) logger.debug("From types contains the 'all' keyword. Force to all types [relType="+name+"]");
			fromTypeAll = true;
			fromTypeNames = TypeInfo.getTypeNames();
		}
		if (toTypeNames.contains("all")) {
			if (logger.isDebugEnabled()) logger.debug("To types contains the 'all' keyword. Force to all types [relType="+name+"]");
			toTypeAll = true;
			toTypeNames = TypeInfo.getTypeNames();
		}
		
		// The same expansion as for types, except that "all" on a rel-type end becomes every
		// relationship name from the cache.
		boolean fromRelAll = false;
		boolean toRelAll = false;
		if (fromRelNames.contains("all")) {
			if (logger.isDebugEnabled()) logger.debug("From rel-types contains the 'all' keyword. Force to all rel-types [relType="+name+"]");
			fromRelAll = true;
			fromRelNames = getRelationshipNames();
		}
		if (toRelNames.contains("all")) {
			if (logger.isDebugEnabled()) logger.debug("To rel-types contains the 'all' keyword. Force to all rel-types [relType="+name+"]");
			toRelAll = true;
			toRelNames = getRelationshipNames();
		}
		
		Cardinality fromCardinality = Cardinality.parse(print.getValue(FROM_CARDINALITY));
		Cardinality toCardinality = Cardinality.parse(print.getValue(TO_CARDINALITY));
		
		// A missing abstract or hidden value is stored as false, so the primitive fields never
		// receive null.
		return new RelationshipInfo(name,
																symbolicName,
																abstract_ == null ? false : abstract_,
																hidden == null ? false : hidden,
																attributeNames,
																fromTypeAll,
																fromTypeNames,
																fromCardinality,
																toTypeAll,
																toTypeNames,
																toCardinality,
																fromRelAll,
																fromRelNames,
																toRelAll,
																toRelNames,
																derived,
																derivatives);
	}
	
	/**
	 * Three states: null means not yet checked, and TRUE or FALSE is the settled answer. volatile
	 * makes the value written inside the lock visible to the unlocked first check.
	 */
	private static volatile Boolean relToRelSupported = null;
	/**
	 * Asks the database for the list of relationship selectables and reports support only if both
	 * "fromrel" and "torel" appear in that text. A TVCException is ignored and treated as
	 * unsupported.
	 */
	private static boolean isRelToRelSupported() {
		if (relToRelSupported == null) {
			synchronized (RelationshipInfo.class) {
				// The second check inside the lock means only one thread runs the query, even when
				// several threads find null at the same time.
				if (relToRelSupported == null) {
					try {
						String result = MQLUtils.mql("print relationship selectable");
						if (result.indexOf(FROMREL) != -1 && result.indexOf(TOREL) != -1) {
							relToRelSupported = Boolean.TRUE;
						}
					}
					catch (TVCException e) {
					}
					// Setting FALSE after a failure or no match keeps the field non-null, so the
					// query is not repeated on later calls.
					if (relToRelSupported == null) relToRelSupported = Boolean.FALSE;
				}
			}
		}
		return relToRelSupported;
	}
	
	/**
	 * Each *All flag records that the definition used "all", and in that case the matching name
	 * list holds every type or relationship name.
	 */
	private final boolean abstract_;
	private final boolean hidden;
	private final List<String> attributeNames;
	private final boolean fromTypeAll;
	private final List<String> fromTypeNames;
	private final boolean toTypeAll;
	private final List<String> toTypeNames;
	private final String derived;
	private final List<String> derivatives;
	private final String symbolicName;
	private final boolean fromRelAll;
	private final List<String> fromRelNames;
	private final boolean toRelAll;
	private final List<String> toRelNames;
	private final Cardinality fromCardinality;
	private final Cardinality toCardinality;
	
	private RelationshipInfo(String name,
													 String symbolicName,
													 boolean abstract_,
													 boolean hidden,
													 List<String> attributeNames,
													 boolean fromTypeAll,
													 List<String> fromTypeNames,
													 Cardinality fromCardinality,
													 boolean toTypeAll,
													 List<String> toTypeNames,
													 Cardinality toCardinality,
													 boolean fromRelAll,
													 List<String> fromRelNames,
													 boolean toRelAll,
													 List<String> toRelNames,
													 String derived,
													 List<String> derivatives) {
		super(name);
		this.abstract_ = abstract_;
		this.symbolicName = symbolicName;
		this.hidden = hidden;
		this.attributeNames = attributeNames;
		this.fromTypeAll = fromTypeAll;
		this.fromTypeNames = fromTypeNames;
		this.fromCardinality = fromCardinality;
		this.toTypeAll = toTypeAll;
		this.toTypeNames = toTypeNames;
		this.toCardinality = toCardinality;
		this.derived = derived;
		this.derivatives = derivatives;
		this.fromRelAll = fromRelAll;
		this.fromRelNames = fromRelNames;
		this.toRelAll = toRelAll;
		this.toRelNames = toRelNames;
	}
	
	public String getSymbolicName() {
		return symbolicName;
	}
	
	@Override
	public boolean isHidden() {
		return hidden;
	}
	
	public boolean isAbstract() {
		return abstract_;
	}
	
	public List<String> getAttributeNames() {
		return attributeNames;
	}
	
	public List<String> getFromTypeNames() {
		return fromTypeNames;
	}
	
	public boolean isFromTypeAll() {
		return fromTypeAll;
	}
	
	public List<String> getToTypeNames() {
		return toTypeNames;
	}
	
	public boolean isToTypeAll() {
		return toTypeAll;
	}
	
	public String getDerivedName() {
		return derived;
	}
	
	public List<String> getDerivatives() {
		return derivatives;
	}
	
	public boolean isFromRelAll() {
		return fromRelAll;
	}
	
	public List<String> getFromRelNames() {
		return fromRelNames;
	}
	
	public boolean isToRelAll() {
		return toRelAll;
	}
	
	public List<String> getToRelNames() {
		return toRelNames;
	}
	
	/**
	 * Returns true when the first type lists this relationship as a from-rel and the second lists
	 * it as a to-rel, or the other way round. This makes the argument order irrelevant: if A has
	 * it as from and B as to, canConnect(A,B) and canConnect(B,A) are both true.
	 */
	public boolean canConnect(String typeName1, String typeName2) throws TVCException {
		TypeInfo tInfo1 = TypeInfo.getInstance(typeName1);
		TypeInfo tInfo2 = TypeInfo.getInstance(typeName2);
		
		if (tInfo1.getFromRelNames().contains(getName()) && tInfo2.getToRelNames().contains(getName())) {
			return true;
		}
		
		if (tInfo1.getToRelNames().contains(getName()) && tInfo2.getFromRelNames().contains(getName())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Walks the derived chain starting with this relationship, so a relationship counts as derived
	 * from itself. For example, if C derives from B and B from A, isDerivedFrom("A") visits C,
	 * then B, then A, and returns true. The walk returns false once a definition has no parent,
	 * and a null name throws NullPointerException.
	 */
	@Override
	public boolean isDerivedFrom(String name) throws TVCException {
		if (name == null)
			throw new NullPointerException();
		RelationshipInfo curr = this;
		while ( !curr.getName().equals(name) ) {
			String derivedName = curr.getDerivedName();
			if (derivedName == null)
				return false;
			curr = getInstance(derivedName);
		}
		return true;
	}
	
	/**
	 * Hashes the same fields that equals compares, plus the base class hash. 1231 and 1237 are the
	 * values Boolean.hashCode gives for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
						+ ((attributeNames == null) ? 0 : attributeNames.hashCode());
		result = prime * result
						+ ((fromTypeNames == null) ? 0 : fromTypeNames.hashCode());
		result = prime * result + (hidden ? 1231 : 1237);
		result = prime * result
						+ ((toTypeNames == null) ? 0 : toTypeNames.hashCode());
		return result;
	}

	/**
	 * Compares only the attribute, from-type and to-type lists and the hidden flag, after the base
	 * class check. Two instances that differ only in abstract, derived, rel lists or cardinality
	 * are therefore equal. The getClass check keeps subclass instances unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RelationshipInfo other = (RelationshipInfo) obj;
		if (attributeNames == null) {
			if (other.attributeNames != null)
				return false;
		} else if (!attributeNames.equals(other.attributeNames))
			return false;
		if (fromTypeNames == null) {
			if (other.fromTypeNames != null)
				return false;
		} else if (!fromTypeNames.equals(other.fromTypeNames))
			return false;
		if (hidden != other.hidden)
			return false;
		if (toTypeNames == null) {
			if (other.toTypeNames != null)
				return false;
		} else if (!toTypeNames.equals(other.toTypeNames))
			return false;
		return true;
	}

	/**
	 * Adds hidden, abstract and derived (empty text when there is no parent) to the base string,
	 * then each name list inside braces, then both cardinalities.
	 */
	@Override
	String paramString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.paramString())
			.append(", hidden=")
			.append(hidden)
			.append(", abstract=")
			.append(abstract_)
			.append(", derived=")
			.append(derived != null ? derived : "")
			.append(", attributeNames={");
		appendList(attributeNames,sb);
		sb.append("}, fromTypeNames={");
		appendList(fromTypeNames,sb);
		sb.append("}, toTypeNames={");
		appendList(toTypeNames,sb);
		sb.append("}");
		sb.append(", fromRelNames={");
		appendList(fromRelNames,sb);
		sb.append("}, toRelNames={");
		appendList(toRelNames,sb);
		sb.append("}");
		sb.append(", fromCardinality=").append(fromCardinality);
		sb.append(", toCardinality=").append(toCardinality);
		return sb.toString();
	}
	
	/**
	 * A local attribute belongs to one owner, so it matches only when that owner is a relationship
	 * this one is derived from. A non-local attribute matches by name in this relationship's
	 * attribute list.
	 */
	public boolean getHasAttribute(AttributeInfo ai) throws TVCException {
		if (ai.isLocal()) {
			return ai.getOwnerKind() == AttributeInfo.OwnerKind.RELATIONSHIP && isDerivedFrom(ai.getOwner());
		} else {
			return getAttributeNames().contains(ai.getName());
		}
	}
	
	public Cardinality getFromCardinality() {
		return fromCardinality;
	}
	
	public Cardinality getToCardinality() {
		return toCardinality;
	}
	
}
