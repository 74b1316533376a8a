/*
 * Collects what an evaluator needs before it runs. The constructor takes the object and
 * relationship ids from the table client's entries. Extra ids, select statements and per-column
 * programs are added while each column is prepared. setCurrentColumn must run before setProgram or
 * setReuseCellsSupported, because both key their data on the current column. The select sets and
 * the program map are created lazily, so their getters return null until something has been added.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultEvaluationInput implements EvaluationInput {

	private static final Logger logger = Logger.getLogger(DefaultEvaluationInput.class);

	private final TableClient client;

	private final Set<String> objectIds;
	private final Set<String> relIds;
	private Set<String> busSel;
	private Set<String> relSel;
    private Map<Column, JPOName> programs;
    private Set<Column> notReuseCells;
    private Column currentColumn;
    private final Environment env;

    public DefaultEvaluationInput(TableClient client, Environment env) {
		this.client = client;
		// With a null client getIds returns null for both sets, so addObjectId, addRelationshipId
		// and hasObjectId need a non-null client; isReadOnlyEvaluation alone accepts a null
		// client.
		this.objectIds = getIds(client, true);
		this.relIds = getIds(client, false);
		this.env = env;
    }
    
    public Set<String> getBusinessObjectSelects() {
		return busSel;
	}
	
	public boolean hasBusinessObjectSelects() {
		return !CollectionUtils.isEmpty(busSel);
	}

	public void addSelectBus(Statement statement) {
		if (statement != null) {
			addSelectBus(statement.getStatement());
		}
	}
	
	public void addSelectBus(String statement) {
		// When the strip flag is on, the emptiness check and storage apply to whatever
		// removeEndingValue returns; the HashSet keeps only one copy of identical statements.
		if (EvaluatorUtils.STRIP_ENDING_VALUE) {
			statement = EvaluatorUtils.removeEndingValue(statement);
		}
		if (!StringUtils.isOnlyWhitespaceOrEmpty(statement)) {
			if (busSel==null) busSel = new HashSet<String>();
			busSel.add(statement);
		}
	}

	public Set<String> getRelationshipSelects() {
		return relSel;
	}
	
	public boolean hasRelationshipSelects() {
		return !CollectionUtils.isEmpty(relSel);
	}

	public void addSelectRel(Statement statement) {
		if (statement != null) {
			addSelectRel(statement.getStatement());
		}
	}
	
	public void addSelectRel(String statement) {
		if (EvaluatorUtils.STRIP_ENDING_VALUE) {
			statement = EvaluatorUtils.removeEndingValue(statement);
		}
		if (!StringUtils.isOnlyWhitespaceOrEmpty(statement)) {
			if (relSel==null) relSel = new HashSet<String>();
			relSel.add(statement);
		}
	}
	
	public boolean isReadOnlyEvaluation() {
		return (client == null || client.isReadOnly());
	}
	
	/**
	 * Sets the column currently being prepared. (Internal usage only.)
	 */
	void setCurrentColumn(Column currentColumn) {
		this.currentColumn = currentColumn;
		// Seeds the reuse state of the new column with the client's allowReuseCells default; a
		// later setReuseCellsSupported call by a processor overrides it for this column.
		setReuseCellsSupported(client.allowReuseCells());
	}
	
	public void setProgram(JPOName jpo) {
		if (jpo != null) {
			if (programs==null) programs = new HashMap<Column, JPOName>();
			// The map is keyed by the current column, so a second call for the same column
			// replaces the earlier program.
			programs.put(currentColumn, jpo);
		}
	}
	
	public boolean hasProgram() {
		return (programs!=null && !programs.isEmpty());
	}
	
	public Map<Column, JPOName> getPrograms() {
		return programs;
	}
	
	public Set<String> getObjectIds() {
		return objectIds;
	}

	public Set<String> getRelationshipIds() {
		return relIds;
	}
	
	public void addObjectId(String id) {
		if (!StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			// Set.add returns false for an id that is already present, so a repeated id is neither
			// added again nor logged again.
			if (objectIds.add(id)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Adding object for evaluation [id="+id+"]");
				}
			}
		}
	}
	
	public void addRelationshipId(String id) {
		if (!StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			if (relIds.add(id)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Adding relationship for evaluation [id="+id+"]");
				}
			}
		}
	}
	
	/**
	 * Builds the set of object ids (object true) or relationship ids from the entries and skips
	 * null ids; for example, three entries where one has no relationship id give a relationship
	 * set of two.
	 */
	private static Set<String> getIds(TableClient tl, boolean object) {
		if (tl != null) {
			List<TableClient.Entry> cl = tl.getEntryList();
			Set<String> s = new HashSet<String>(cl.size());
			for (Iterator<TableClient.Entry> itr = cl.iterator(); itr.hasNext();) {
				Object entry = itr.next();
				if (entry instanceof TableClient.Entry) {
					String id;
					if (object) {
						id = ((TableClient.Entry)entry).getObjectId();
					} else {
						id = ((TableClient.Entry)entry).getRelationshipId();
					}
					if (id!=null) {
						s.add(id);
					}
				}
			}
			return s;
		}
		return null;
	}
	
	public boolean hasObjectId(String oid) {
		return objectIds.contains(oid);
	}

	public Iterator<TableClient.Entry> getEntries() {
		return client.getEntryList().iterator();
	}

	@Override
	public void setReuseCellsSupported(boolean canReuseCells) {
		// notReuseCells holds only the columns that cannot reuse cells and is null when there are
		// none; for example, false for column A creates {A}, then true for A removes it and resets
		// the set to null.
		if (notReuseCells == null) {
			if (!canReuseCells) {
				notReuseCells = new HashSet<Column>();
				notReuseCells.add(currentColumn);
			}
		} else {
			if (canReuseCells) {
				notReuseCells.remove(currentColumn);
				if (notReuseCells.isEmpty()) {
					notReuseCells = null;
				}
			} else {
				notReuseCells.add(currentColumn);
			}
		}
	}

	public boolean[] isReuseCellsSupported(List<Column> columns) {
		boolean[] ret = new boolean[columns.size()];
		// The result is aligned by index with the given list; a null set means every column may
		// reuse cells.
		if (notReuseCells == null) {
			Arrays.fill(ret, true);
		} else {
			for (int i=0 ; i<columns.size() ; i++) {
				Column column = columns.get(i);
				ret[i] = !notReuseCells.contains(column);
			}
		}
		return ret;
	}
	
	@Override
	public Environment getEnv() {
		return env;
	}
	
}
