/*
 * Holds the criteria of a database query and runs it by passing them to a
 * com.lantato.tvc.core.db.Query and selecting the keys of its selects. The criteria are type,
 * name, revision, owner and vault patterns, a where expression with numbered placeholders, a limit
 * and an expand-type flag. Each multi-valued criterion is kept as a list and becomes one
 * comma-joined pattern, or "*" when empty, only when read. copy() makes deep copies by
 * deserializing a byte template that is built once on first use, so the instance must be fully
 * configured before its first copy. Select lookups go to an embedded DefaultSelectSupport.
 */
package com.lantato.tvc.core.db.util.query.impl;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.util.query.Query;
import com.lantato.tvc.core.db.util.selection.Select;
import com.lantato.tvc.core.db.util.selection.impl.DefaultSelectSupport;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Implementation of the <code>Query</code> interface.
 * 
 */
public final class DefaultQuery implements Query, Serializable {

	private static final Logger logger = Logger.getLogger(DefaultQuery.class);
	
	private static final long serialVersionUID = 2774887437481563475L;

	/**
	 * Serialized form of this query, null until the first copy() and reused by every later one.
	 */
	private byte[] copy;
	/**
	 * Passed unchanged to the database query; defaults to true.
	 */
	private boolean expandType = true;
	/**
	 * Passed as the query limit; setLimit stores any int without a range check.
	 */
	private int limit = 100; /* 100 default limit */
	private final List<String> names = new ArrayList<String>();
	private final List<String> owners = new ArrayList<String>();
	private final List<String> revisions = new ArrayList<String>();
	/**
	 * Owns the selects; it supplies the keys evaluate requests, and every getSelectData variant
	 * forwards here.
	 */
	private final DefaultSelectSupport selectImpl = new DefaultSelectSupport();
	private final List<String> types = new ArrayList<String>();
	private final List<String> vaults = new ArrayList<String>();
    /**
     * Empty by default, which getWhere returns as an empty string.
     */
    private String where = "";
    /**
     * Five placeholder slots, {0} to {4}; a null slot leaves its placeholder in the text.
     */
    private final String[] whereSubstitute = new String[5];
	
	/**
	 * @see Query#addName(String)
	 */
	@Override
	public void addName(String name) {
		names.add(name);
	}

	/**
	 * @see Query#addOwner(String)
	 */
	@Override
	public void addOwner(final String owner) {
		this.owners.add(owner);
	}

	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#addRevision(java.lang.String)
	 */
	@Override
	public void addRevision(final String revision) {
		this.revisions.add(revision);
	}
	/**
	 * Adds a select statement.
	 * 
	 * @param statement The select statement.
	 */
	public void addStatement(final Select statement) {
		selectImpl.addSelect(statement);
	}
	
	/**
	 * @see Query#addType(String)
	 */
	@Override
	public void addType(final String type) throws TVCException {
		// Stores what Naming.resolve returns, with the raw value passed as both arguments, so
		// getTypes holds the resolved values rather than the input.
		types.add(Naming.resolve(type, type));
	}

	/**
	 * @see Query#addVault(String)
	 */
	@Override
	public void addVault(final String vault) throws TVCException {
		// Same resolution as addType, applied to the vault.
		vaults.add(Naming.resolve(vault, vault));
	}

	/**
	 * @see Query#copy()
	 */
	@Override
	public final Query copy() throws TVCException {
		try {
			// The unsynchronized test skips locking once the template exists; the second test
			// inside the lock stops concurrent first callers from serializing twice.
			if (copy == null) {
				synchronized(this) {
					if (copy == null) {
						long t1 = System.currentTimeMillis();
						final ByteArrayOutputStream bos = new ByteArrayOutputStream();
						final ObjectOutputStream out = new ObjectOutputStream(bos);
						// The copy field is still null while this object is written, so copies
						// read from the template carry no template of their own and build one on
						// their first copy(). Changes made to this query after this point do not
						// appear in later copies.
						out.writeObject(this);
						out.flush();
						out.close();
						copy = bos.toByteArray();
						long t2 = System.currentTimeMillis();
						logger.debug("Created query-config copy template [time="+(t2-t1)+"]"); 
					} 
				}
			}

			/* This is specifically outside the synchronized block so that several
			 * can use the run concurrently. */
			long t1 = System.currentTimeMillis();
			// Each call reads a fresh object graph from the shared bytes, so copies share no lists
			// or arrays with each other or with this query.
			final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(copy));
			long t2 = System.currentTimeMillis();
			logger.debug("Successfully copied query-config [time="+(t2-t1)+"]");

			return (Query)in.readObject();
		} catch(Exception e) {
			throw new TVCException(e);
		}
	}
	
	/**
	 * @see Query#evaluate()
	 */
	@Override
	public BusinessObjectWithSelectList evaluate() throws TVCException {
		// Logs toString, which shows the five patterns but not the where clause or the limit.
		logger.debug(this);
		com.lantato.tvc.core.db.Query query = com.lantato.tvc.core.db.Query.newInstance();
		// Each getter joins its list into one pattern: types ["A","B"] give "A,B", and no types
		// give "*".
		query.setTypePattern(getType());
		query.setNamePattern(getName());
		query.setRevPattern(getRevision());
		query.setQueryLimit(getLimit());
		query.setOwnerPattern(getOwner());
		query.setVaultPattern(getVault());
		// getWhere runs here, so the placeholders are already replaced when the query runs.
		query.setWhere(getWhere());
		query.setExpandType(isExpandType());
		// Only the keys of selects added through addStatement are requested.
		return query.select(getSelectKeys());
	}
	
	/**
	 * @see Query#getLimit()
	 */
	@Override
	public int getLimit() {
		return limit;
	}
	
	/**
	 * @see Query#getName()
	 */
	@Override
	public String getName() {
		// With no names the wildcard "*" is returned; otherwise ["a","b"] becomes "a,b".
		if (getNames().isEmpty()) {
			return "*";
		} else {
			return StringUtils.join(getNames(), ',');
		}
	}
	
	/**
	 * @see Query#getNames()
	 */
	@Override
	public List<String> getNames() {
		// Returns the live list, so callers can add or remove names directly.
		return names;
	}
	
	/**
	 * @see Query#getOwner()
	 */
	@Override
	public String getOwner() {
		if (getOwners().isEmpty()) {
			return "*";
		} else {
			return StringUtils.join(getOwners(), ',');
		}
	}
	
	/**
	 * @see Query#getOwners()
	 */
	@Override
	public List<String> getOwners() {
		return owners;
	}

	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#getRevision()
	 */
	@Override
	public String getRevision() {
		if (getRevisions().isEmpty()) {
			return "*";
		} else {
			return StringUtils.join(getRevisions(), ',');
		}
	}
	
	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#getRevisions()
	 */
	@Override
	public List<String> getRevisions() {
		return revisions;
	}
	
	/**
	 * @see Query#getSelectData(BusinessObjectWithSelect, String)
	 */
	@Override
	public String getSelectData(final BusinessObjectWithSelect bows, final String selectKey) {
		// This and every select accessor below only forward to selectImpl.
		return selectImpl.getSelectData(bows, selectKey);
	}
	
	/**
	 * @see Query#getSelectData(RelationshipWithSelect, String)
	 */
	@Override
	public String getSelectData(final RelationshipWithSelect rws, final String selectKey) {
		return selectImpl.getSelectData(rws, selectKey);
	}
	
	/**
	 * @see Query#getSelectDataList(BusinessObjectWithSelect, String)
	 */
	@Override
	public StringList getSelectDataList(final BusinessObjectWithSelect bows, final String selectKey) {
		return selectImpl.getSelectDataList(bows, selectKey);
	}
	
	/**
	 * @see Query#getSelectDataList(RelationshipWithSelect, String)
	 */
	@Override
	public StringList getSelectDataList(final RelationshipWithSelect rws, final String selectKey) {
		return selectImpl.getSelectDataList(rws, selectKey);
	}
	
	/**
	 * @see Query#getSelectDataListWithAlias(BusinessObjectWithSelect, String)
	 */
	@Override
	public StringList getSelectDataListWithAlias(final BusinessObjectWithSelect bows, final String selectAlias) {
		return selectImpl.getSelectDataListWithAlias(bows, selectAlias);
	}
	
	/**
	 * @see Query#getSelectDataListWithAlias(RelationshipWithSelect, String)
	 */
	@Override
	public StringList getSelectDataListWithAlias(final RelationshipWithSelect rws, final String selectAlias) {
		return selectImpl.getSelectDataListWithAlias(rws, selectAlias);
	}
	
	/**
	 * @see Query#getSelectDataListWithId(BusinessObjectWithSelect, int)
	 */
	@Override
	public StringList getSelectDataListWithId(final BusinessObjectWithSelect bows, final int selectId) {
		return selectImpl.getSelectDataListWithId(bows, selectId);
	}
	
	/**
	 * @see Query#getSelectDataListWithId(RelationshipWithSelect, int)
	 */
	@Override
	public StringList getSelectDataListWithId(final RelationshipWithSelect rws, final int selectId) {
		return selectImpl.getSelectDataListWithId(rws, selectId);
	}
	
	/**
	 * @see Query#getSelectDataWithAlias(BusinessObjectWithSelect, String)
	 */
	@Override
	public String getSelectDataWithAlias(final BusinessObjectWithSelect bows, final String selectAlias) {
		return selectImpl.getSelectDataWithAlias(bows, selectAlias);
	}
	
	/**
	 * @see Query#getSelectDataWithAlias(RelationshipWithSelect, String)
	 */
	@Override
	public String getSelectDataWithAlias(final RelationshipWithSelect rws, final String selectAlias) {
		return selectImpl.getSelectDataWithAlias(rws, selectAlias);
	}
	
	/**
	 * @see Query#getSelectDataWithId(BusinessObjectWithSelect, int)
	 */
	@Override
	public String getSelectDataWithId(final BusinessObjectWithSelect bows, final int selectId) {
		return selectImpl.getSelectDataWithId(bows, selectId);
	}
	
	/**
	 * @see Query#getSelectDataWithId(RelationshipWithSelect, int)
	 */
	@Override
	public String getSelectDataWithId(final RelationshipWithSelect rws, final int selectId) {
		return selectImpl.getSelectDataWithId(rws, selectId);
	}
	
	/**
	 * @see Query#getSelectKeys()
	 */
	@Override
	public StringList getSelectKeys() {
		return selectImpl.getSelectKeys();
	}
	
	/**
	 * @see Query#getSelectList()
	 */
	@Override
	public List<Select> getSelectList() {
		return selectImpl.getSelectList();
	}
	
	/**
	 * @see Query#getSelectWithAlias(String)
	 */
	@Override
	public Select getSelectWithAlias(final String selectAlias) {
		return selectImpl.getSelectWithAlias(selectAlias);
	}
	
	/**
	 * @see Query#getSelectWithId(int)
	 */
	@Override
	public Select getSelectWithId(final int id) {
		return selectImpl.getSelectWithId(id);
	}
	
	/**
	 * @see Query#getType()
	 */
	@Override
	public String getType() {
		if (getTypes().isEmpty()) {
			return "*";
		} else {
			return StringUtils.join(getTypes(), ',');
		}
	}

	/**
	 * @see Query#getTypes()
	 */
	@Override
	public List<String> getTypes() {
		return types;
	}
	
	/**
	 * @see Query#getVault()
	 */
	@Override
	public String getVault() {
		if (getVaults().isEmpty()) {
			return "*";
		} else {
			return StringUtils.join(getVaults(), ',');
		}
	}

	/**
	 * @see Query#getVaults()
	 */
	@Override
	public List<String> getVaults() {
		return vaults;
	}
	
	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#getWhere()
	 */
	@Override
    public String getWhere() {
    	String tmp = "";
    	// A null or blank expression yields "" without looking at the substitutes.
    	if (StringUtils.isNotBlank(where)) {
    		tmp = where;
    		String[] substitutes = getWhereSubstitutes();
    		for (int i=0; i<substitutes.length;i++) {
    			if (substitutes[i] != null) {
    				// Slots are applied in order 0 to 4. For example, "name == {0} && rev == {1}"
    				// with slot 0 set to "X" and slot 1 null becomes "name == X && rev == {1}".
    				tmp = StringUtils.replace(tmp, "{"+i+"}", substitutes[i]);
    			}
    		}
    	}
    	return tmp;
    }
    
	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#getWhereSubstitutes()
	 */
    @Override
	public String[] getWhereSubstitutes() {
		// Returns the backing array itself, so writing into it changes this query's substitutes.
		return whereSubstitute;
	}

	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#isExpandType()
	 */
    @Override
	public boolean isExpandType() {
		return expandType;
	}

	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#setExpandType(boolean)
	 */
    @Override
	public void setExpandType(boolean expandType) {
		this.expandType = expandType;
	}
	
	/**
	 * @see Query#setLimit(int)
	 */
	@Override
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#setWhere(java.lang.String)
	 */
	@Override
    public void setWhere(String where) {
		// The expression is first run through SelectExpressionMacroResolver.parse; when that
		// result is empty the raw input is stored instead.
		String tmp = SelectExpressionMacroResolver.parse(where);
    	this.where = StringUtils.defaultIfEmpty(tmp, where);
    }
    
	/**
	 * @see com.lantato.tvc.core.db.util.query.Query#setWhereSubstitute(int, java.lang.String)
	 */
    @Override
	public void setWhereSubstitute(int index, String value) {
		// Indexes outside 0 to 4 throw ArrayIndexOutOfBoundsException; a null value clears the
		// slot, so its placeholder stays in the text.
		this.whereSubstitute[index] = value;
	}

    /**
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString() {
		// Shows only the pattern criteria, each in its joined or "*" form.
		StringBuffer sb = new StringBuffer(256)
			.append("Query [type=")
			.append(getType())
			.append(", name=")
			.append(getName())
			.append(", revision=")
			.append(getRevision())
			.append(", vault=")
			.append(getVault())
			.append(", owner=")
			.append(getOwner())
			.append("]");
		return sb.toString();
	}
	
}
