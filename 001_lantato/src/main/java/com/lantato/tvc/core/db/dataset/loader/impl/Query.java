package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

/**
 * <p>
 * Identifies a set of business objects from a query object.
 * </p>
 */
public class Query implements DataLoader {

	private static final Logger logger = Logger.getLogger(Query.class);

	/**
	 * Each pattern is stored unresolved and resolved against the context at every load, so one
	 * loader instance can serve different parameters.
	 */
	private final ResolvableValue expandType = new ResolvableValue();
	private final ResolvableValue typePattern = new ResolvableValue();
	private final ResolvableValue namePattern = new ResolvableValue();
	private final ResolvableValue revisionPattern = new ResolvableValue();
	private final ResolvableValue ownerPattern = new ResolvableValue();
	private final ResolvableValue vaultPattern = new ResolvableValue();
	private final ResolvableValue whereExpression = new ResolvableValue();

	private String idSelect;
	private final ResolvableValue findLimit = new ResolvableValue();

	public Query() {
		super();
	}

	/**
	 * <p>
	 * Expand Business Type. Default is <code>true</code>.
	 * </p>
	 * 
	 */
	public ResolvableValue isExpandType() {
		return expandType;
	}

	/**
	 * @param expandType
	 *            the expandType to set
	 */
	public void setExpandType(String expandType) {
		this.expandType.set(expandType);
	}

	/**
	 * <p>
	 * Which object types to search for.
	 * </p>
	 * 
	 * 
	 * @return <code>typePattern</code>
	 */
	public ResolvableValue getTypePattern() {
		return typePattern;
	}

	/**
	 * @param typePattern
	 *            the typePattern to set
	 */
	public void setTypePattern(String typePattern) {
		this.typePattern.set(typePattern);
	}

	/**
	 * @return the namePattern
	 */
	public ResolvableValue getNamePattern() {
		return namePattern;
	}

	/**
	 * @param namePattern
	 *            the namePattern to set
	 */
	public void setNamePattern(String namePattern) {
		this.namePattern.set(namePattern);
	}

	/**
	 * @return the revision pattern
	 */
	public ResolvableValue getRevisionPattern() {
		return revisionPattern;
	}

	/**
	 * @param revisionPattern
	 *            the revision pattern
	 */
	public void setRevisionPattern(String revisionPattern) {
		this.revisionPattern.set(revisionPattern);
	}

	/**
	 * <p>
	 * Which owner to search for.
	 * </p>
	 * 
	 * 
	 * @return <code>ownerPattern</code>
	 */
	public ResolvableValue getOwnerPattern() {
		return ownerPattern;
	}

	/**
	 * @param ownerPattern
	 *            the ownerPattern to set
	 */
	public void setOwnerPattern(String ownerPattern) {
		this.ownerPattern.set(ownerPattern);
	}

	/**
	 * <p>
	 * Which vault(s) to search in.
	 * </p>
	 * 
	 * 
	 * @return <code>vaultPattern</code>
	 */
	public ResolvableValue getVaultPattern() {
		return vaultPattern;
	}

	/**
	 * @param vaultPattern
	 *            the vaultPattern to set
	 */
	public void setVaultPattern(String vaultPattern) {
		this.vaultPattern.set(vaultPattern);
	}

	/**
	 * <p>
	 * Additional where expression.
	 * </p>
	 * 
	 * 
	 * @return <code>whereExpression</code>
	 */
	public ResolvableValue getWhereExpression() {
		return whereExpression;
	}

	/**
	 * @param whereExpression
	 *            the whereExpression to set
	 */
	public void setWhereExpression(String whereExpression) {
		// The where expression is run through parseExpression when set, not at load time.
		this.whereExpression.set(DataLoaderImpl.parseExpression(whereExpression));
	}

	/**
	 * <p>
	 * Maximum number of rows to query for.
	 * </p>
	 * 
	 * 
	 * @return <code>findLimit</code>
	 */
	public ResolvableValue getFindLimit() {
		return findLimit;
	}

	/**
	 * @param findLimit
	 *            the findLimit to set
	 */
	public void setFindLimit(String findLimit) {
		this.findLimit.set(findLimit);
	}

	/**
	 * <p>
	 * If this attribute is not set the list of object ids is returned.
	 * </p>
	 * 
	 * 
	 * @return <code>idSelect</code>
	 */
	public String getIdSelect() {
		return idSelect;
	}

	/**
	 * @param idSelect
	 *            the idSelect to set
	 */
	public void setIdSelect(String idSelect) {
		// Same parsing as the where expression; a blank result later selects plain object ids.
		this.idSelect = DataLoaderImpl.parseExpression(idSelect);
	}

	@SuppressWarnings("deprecation")
	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to perform the query");
		}
		com.lantato.tvc.core.db.Query q = com.lantato.tvc.core.db.Query.newInstance();
		// Type expansion defaults to true when the value is missing or cannot be parsed as a
		// boolean.
		q.setExpandType(isExpandType().resolve(ctx, true));
		q.setTypePattern(getTypePattern().resolve(ctx));
		q.setNamePattern(getNamePattern().resolve(ctx));
		q.setRevPattern(getRevisionPattern().resolve(ctx));
		q.setOwnerPattern(getOwnerPattern().resolve(ctx));
		q.setVaultPattern(getVaultPattern().resolve(ctx));
		q.setWhere(getWhereExpression().resolve(ctx));
		// A missing or non-numeric find limit becomes 0 and is passed on as the query limit.
		q.setQueryLimit(getFindLimit().resolve(ctx, 0));

		FlatTableBean dft = ctx.newFlatTableBean();
		String select = getIdSelect();
		// Without an id select the query returns object ids directly; otherwise each selected
		// value list becomes rows.
		if (StringUtils.isOnlyWhitespaceOrEmpty(select)) {
			dft.setTableData(q.selectId());
		} else {
			BusinessObjectWithSelectList bowsl = q.select(select);
			int count = bowsl.size();
			for (int i = 0; i < count; i++) {
				BusinessObjectWithSelect bows = (BusinessObjectWithSelect) bowsl.get(i);
				Collection<String> keys = bows.getSelectKeys();
				for (String key : keys) {
					// Every select key of every object adds the rows of its value list, so one
					// object can contribute several rows or none.
					dft.addTableData(StringUtils.toArray(bows.getSelectDataList(key)));
				}
			}
		}
		// The return value is discarded; only the call itself has an effect here.
		TxManager.getLocalTxContext().getClientTasks();
		return dft;
	}
}
