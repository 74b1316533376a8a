package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.util.Debugger;

/**
 * A {@link DataProducer} producing its output by performing a query against the PLM database.
 */
public class QueryDP extends DataProducer implements Debugger.Debuggable {
	
	//
	// Properties
	//
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(QueryDP.class);
	private boolean expandType = true;
	private String typePattern;
	private String namePattern;
	private String revisionPattern;
	private String ownerPattern;
	private String vaultPattern;
	private String whereExpression;
	private int findLimit = 0;

	//
	// Constructors
	//
	
	/** Creates a new query data producer. */
	public QueryDP() {}

	/**
	 * Copy constructor.
	 * @param other Other query data producer.
	 */
	public QueryDP(QueryDP other) {
		// Copies every query setting, so the copy runs the same query without sharing state with
		// the original; a field added to this class must also be copied here.
		super(other);
		expandType = other.expandType;
		findLimit = other.findLimit;
		typePattern = other.typePattern;
		namePattern = other.namePattern;
		revisionPattern = other.revisionPattern;
		ownerPattern = other.ownerPattern;
		vaultPattern = other.vaultPattern;
		whereExpression = other.whereExpression;
	}
	
	//
	// Public Members
	//
	
	@Override public DataProducer copy() {
		return new QueryDP(this);
	}
	
	/** @return If hierarchy should be taken into account when searching by type. */
	public boolean isExpandType() {return expandType;}
	/** @param expandType If hierarchy should be taken into account when searching by type. */
	public void setExpandType(boolean expandType) {this.expandType = expandType;}

	/** @return The type pattern. */
	public String getTypePattern() {return typePattern;}
	/** @param typePattern The type pattern. */
	public void setTypePattern(String typePattern) {this.typePattern = typePattern;}

	/** @return The name pattern. */
	public String getNamePattern() {return namePattern;}
	/** @param namePattern The name pattern. */
	public void setNamePattern(String namePattern) {this.namePattern = namePattern;}

	/** @return The revision pattern. */
	public String getRevisionPattern() {return revisionPattern;}
	/** @param revisionPattern The revision pattern. */
	public void setRevisionPattern(String revisionPattern) {this.revisionPattern = revisionPattern;}

	/** @return The owner pattern. */
	public String getOwnerPattern() {return ownerPattern;}
	/** @param ownerPattern The owner pattern. */
	public void setOwnerPattern(String ownerPattern) {this.ownerPattern = ownerPattern;}

	/** @return The vault pattern. */
	public String getVaultPattern() {return vaultPattern;}
	/** @param vaultPattern The vault pattern. */
	public void setVaultPattern(String vaultPattern) {this.vaultPattern = vaultPattern;}

	/** @return The where expression. */
	public String getWhereExpression() {return whereExpression;}
	/** @param whereExpression The where expression. */
	public void setWhereExpression(String whereExpression) {this.whereExpression = whereExpression;}

	/** @return The limit of objects to include (default = 0). */
	public int getFindLimit() {return findLimit;}
	/** @param findLimit The limit of objects to include (default = 0). */
	public void setFindLimit(int findLimit) {this.findLimit = findLimit;}

	//
	// Overriden Members
	//
	
	@Override public TableBean<?> createTableBean(DataProducerContext ctx) throws TVCException {
		// The guard skips building the debug message when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("About to perform the query");
		}
		Query q = Query.newInstance();
		q.setExpandType(isExpandType());
		// Type and vault go through parsePattern, so an empty value becomes "*" (match all) and
		// "$<...>" names are resolved. Name, revision and owner are passed as given.
		q.setTypePattern(Util.parsePattern(getTypePattern()));
		q.setNamePattern(getNamePattern());
		q.setRevPattern(getRevisionPattern());
		q.setOwnerPattern(getOwnerPattern());
		q.setVaultPattern(Util.parsePattern(getVaultPattern()));
		q.setWhere(getWhereExpression());
		// The limit defaults to 0; what 0 means is decided by the Query implementation.
		q.setQueryLimit(getFindLimit());
		
		// Each result row is an object id from selectId; the table is created through the context
		// so it is tied to this producer.
		DefaultFlatTableBean dft = ctx.newDefaultFlatTableBean(this);
		dft.setTableData(q.selectId());
		return dft;
	}

	/**
	 * Reports every query setting, including the unresolved type and vault patterns as configured.
	 */
	@Override public void debugOther(Debugger d) {
		d.add("expandType", isExpandType());
		d.add("typePattern", getTypePattern());
		d.add("namePattern", getNamePattern());
		d.add("revPattern", getRevisionPattern());
		d.add("ownerPattern", getOwnerPattern());
		d.add("vaultPattern", getVaultPattern());
		d.add("findLimit", getFindLimit());
		d.add("where", getWhereExpression());
	}
}
