/*
 * Holds the criteria of a business-object search and runs them against the matrix database through
 * a fresh matrix.db.Query built on each call. The criteria are type, name, revision, owner and
 * vault patterns, a text search, a where clause and a limit. A Query may be tied to a saved named
 * query: creating it with a name loads that definition, setters clear the uptoDate flag when a
 * value changes, and each evaluation first writes the definition back, keeping pre and post MQL
 * commands as XML in the saved query's description and the limit in a property. The evaluate,
 * select and evaluateIntoSet paths run inside a QueryHandle, which switches to an update
 * transaction when a save or commands are needed, then runs the save and pre commands, and
 * afterwards the post commands, restoring the earlier transaction. Select uses matrix Query.select
 * when it exists at runtime and otherwise drains a paged iterator.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxAssert;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.reflect.MethodCall;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query implements Serializable 
{
	private static final long serialVersionUID = 1L;

	//-----------------------------------------------
	//
	// Variables
	//
	//-----------------------------------------------
	
	private static final Logger logger = Logger. getLogger(Query.class);
	
	public static final String WILD_PATTERN = "*";
	
	public static final String FINDER = ".finder";
	
	public static final short NO_LIMIT = 0;
	
	/**
	 * Equals Short.MAX_VALUE, the largest limit that passes unchanged through the narrowing to
	 * short in populateMatrixQuery.
	 */
	public static final short MAX_LIMIT = 32767;
	
	/**
	 * Name of the property on a saved query that holds its object limit, written by setFindLimit
	 * and read by getFindLimit.
	 */
	private static final String QUERY_LIMIT_PROPERTY = ".queryLimit";
	
	private String typePattern;
	
	private String namePattern;
	
	private String revPattern;
	
	private String ownerPattern;
	
	private String vaultPattern;
	
	private boolean expandType;
	
	private String searchFormat;
	
	private String searchText;
	
	private String where;
	
	/**
	 * Becomes the matrix object limit on every evaluation and, on save, the saved query's limit
	 * property. Loading a saved query whose property is missing or not an integer sets it to 100.
	 */
	private int queryLimit;
	
	private boolean useQueryTrigger;
	
	private String queryName;
	
	/**
	 * True only right after a saved definition was loaded or successfully saved; setters that
	 * change a value clear it, which makes willSaveQuery true again for a named query.
	 */
	private boolean uptoDate;
	
	/**
	 * Stays null until the first non-blank command is added; clearPrepareCommand sets it back to
	 * null rather than emptying it.
	 */
	private List<String> prepareCommands;
	
	private List<String> postCommands;
	
	//-----------------------------------------------
	//
	// Constructors
	//
	//-----------------------------------------------
	
	private Query()
	{
	}
	
	public static Query newInstance()
	{
		return new Query();
	}
	
	/**
	 * A blank or null name skips loading, so the instance starts empty. Loading uses
	 * createIfNotExist false, so an unknown name also leaves the fields empty with uptoDate false.
	 * The first evaluation then creates and saves the query under that name.
	 */
	public static Query newInstance(String queryName) throws TVCException
	{
		Query query = new Query();
		query.queryName = queryName;
		if(!StringUtils.isOnlyWhitespaceOrEmpty(queryName))
			loadSavedQuery(query, true, false);
		return query;
	}
	
	//-----------------------------------------------
	//
	// Methods
	//
	//-----------------------------------------------
	
	private void setUptoDate(int i)
	{
		// The argument is a compare result; the flag can only go from true to false here, and
		// stays true only when that result is 0.
		if(uptoDate)
			uptoDate = (i == 0);
	}
	
	/**
	 * A saved query is written back only when something changed since the last load or save and a
	 * non-blank name is set.
	 */
	public boolean willSaveQuery()
	{
		return (!uptoDate && !StringUtils.isOnlyWhitespaceOrEmpty(queryName));
	}

	public void addPrepareCommand(String cmd)
	{
		// Blank or null commands are dropped without marking the query as changed.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(cmd))
		{
			if(prepareCommands == null)
				prepareCommands = new ArrayList<String>();
			prepareCommands.add(cmd);
			uptoDate = false;
		}
	}
	
	public void clearPrepareCommand()
	{
		// Clearing marks the query as changed only when there was at least one command, so
		// clearing an already empty list never triggers a save.
		if(!CollectionUtils.isEmpty(prepareCommands))
			uptoDate = false;
		prepareCommands = null;
	}
	
	public void addPostCommand(String cmd)
	{
		if(StringUtils.isOnlyWhitespaceOrEmpty(cmd) == false)
		{
			if(postCommands == null)
				postCommands = new ArrayList<String>();
			postCommands.add(cmd);
			uptoDate = false;
		}
	}
	
	public void clearPostCommand()
	{
		if(!CollectionUtils.isEmpty(postCommands))
			uptoDate = false;
		postCommands = null;
	}
	
	/**
	 * Commands alone are enough to make QueryHandle move to an update transaction, even for an
	 * unnamed query.
	 */
	private boolean hasPreOrPostCommands()
	{
		return (CollectionUtils.isEmpty(prepareCommands) == false || 
				CollectionUtils.isEmpty(postCommands) == false);
	}
	
	public void setQueryName(String queryName)
	{
		setUptoDate(CompareUtils.compare(this.queryName, queryName));
		this.queryName = queryName;
	}
	
	public String getQueryName()
	{
		return queryName;
	}
	
	public void setTypePattern(String typePattern)
	{
		setUptoDate(CompareUtils.compare(this.typePattern, typePattern));
		this.typePattern = typePattern;
	}
	
	public String getTypePattern()
	{
		return typePattern;
	}
	
	public void setNamePattern(String namePattern)
	{
		setUptoDate(CompareUtils.compare(this.namePattern, namePattern));
		this.namePattern = namePattern;
	}
	
	public String getNamePattern()
	{
		return namePattern;
	}
	
	public void setRevPattern(String revPattern)
	{
		setUptoDate(CompareUtils.compare(this.revPattern, revPattern));
		this.revPattern = revPattern;
	}
	
	public String getRevPattern()
	{
		return revPattern;
	}
	
	public void setVaultPattern(String vaultPattern)
	{
		setUptoDate(CompareUtils.compare(this.vaultPattern, vaultPattern));
		this.vaultPattern = vaultPattern;
	}
	
	public String getVaultPattern()
	{
		return vaultPattern;
	}
	
	public void setOwnerPattern(String ownerPattern)
	{
		setUptoDate(CompareUtils.compare(this.ownerPattern, ownerPattern));
		this.ownerPattern = ownerPattern;
	}
	
	public String getOwnerPattern()
	{
		return ownerPattern;
	}
	
	public void setExpandType(boolean expandType)
	{
		// Boolean fields compare directly instead of going through CompareUtils, but the rule is
		// the same: only a real change clears uptoDate.
		if(this.expandType != expandType)
			uptoDate = false;
		this.expandType = expandType;
	}
	
	public boolean isExpandType()
	{
		return expandType;
	}
	
	public void setQueryLimit(int queryLimit)
	{
		if(this.queryLimit != queryLimit)
			uptoDate = false;
		this.queryLimit = queryLimit;
	}
	
	public int getQueryLimit()
	{
		return queryLimit;
	}
	
	public void setWhere(String where)
	{
		setUptoDate(CompareUtils.compare(this.where, where));
		this.where = where;
	}
	
	public String getWhere()
	{
		return where;
	}
	
	public void setSearchFormat(String searchFormat)
	{
		setUptoDate(CompareUtils.compare(this.searchFormat, searchFormat));
		this.searchFormat = searchFormat;
	}
	
	public String getSearchFormat()
	{
		return searchFormat;
	}
	
	public void setSearchText(String searchText)
	{
		setUptoDate(CompareUtils.compare(this.searchText, searchText));
		this.searchText = searchText;
	}
	
	public String getSearchText()
	{
		return searchText;
	}
	
	public void setUseQueryTrigger(boolean useQueryTrigger)
	{
		// Unlike the other setters this leaves uptoDate alone, so changing the trigger flag by
		// itself never causes a save; the value still reaches the matrix query and is written on
		// the next save.
		this.useQueryTrigger = useQueryTrigger;
	}
	
	public boolean getUseQueryTrigger()
	{
		return useQueryTrigger;
	}

	public void saveQuery() throws TVCException 
	{
		// When save returns false (the query could not be created), uptoDate stays false and the
		// next call tries again.
		if(willSaveQuery() == true)
			uptoDate = save(this);
	}
	
	public static String[] getQueryNames()
	{
		try
		{
			// MQL returns one name per line. Any failure is logged at debug level only and yields
			// an empty array, so callers cannot tell "no queries" from an error.
			return StringUtils.split(MQLUtils.mql("list query"), "\n");
		}
		catch(Exception e)
		{
			if(logger.isDebugEnabled())
				logger.debug("Unable to get queries", e);
			return StringUtils.EMPTY_STRING_ARRAY;
		}
	}
	
	public void evaluateInto(TableBean<?> table, boolean addToTableData) throws TVCException 
	{
		if(table == null)
			throw new NullPointerException("table is null!");
		// The query runs before the table type is checked, so an unsupported table class throws
		// only after the database was searched.
		String[] ids = selectId();
		if(table instanceof FlatTableBean)
		{
			FlatTableBean t = (FlatTableBean) table;
			if(addToTableData == true)
				t.addTableData(ids);
			else
				t.setTableData(ids);
		}
		else if(table instanceof CompositeStructureBean)
		{
			CompositeStructureBean cs = (CompositeStructureBean) table;
			// Without append, the existing roots are removed first, so the structure ends up with
			// exactly the returned ids as roots, in result order.
			if(addToTableData == false)
				cs.clearRootNodes();
			for(String id : ids)
				cs.addRoot(id);
		}
		else if(table instanceof StructureBean)
		{
			// A plain structure has one root, so only the first id is used, the rest are ignored,
			// and addToTableData has no effect; with no results the root is left unchanged.
			if(ids.length > 0)
				((StructureBean) table).setRoot(ids[0]);
		}
		else
			throw new TVCException("The tablebean class is unsupported: " + table.getClass().getName());
	}
	
	public BusinessObjectList evaluate() throws TVCException
	{
		// Trace and non-trace branches call the same implementation; the trace branch only records
		// the timing with the query parameters, even when evaluation throws.
		if(Tracer.isTraceEnabled())
		{
			Tracer.startTrace();
			try
			{
				return evaluateImpl();
			}
			finally
			{
				Tracer.endTrace("query.evaluate [query=" + paramString() + "]");
			}
		}
		else
			return evaluateImpl();
	}
	
	private BusinessObjectList evaluateImpl() throws TVCException
	{
		// The handle is created outside the try, so it records the current transaction type before
		// anything changes. The finally block calls after() even when before() or the evaluation
		// failed.
		final QueryHandle handle = getQueryHandle(this); 
		try
		{
			logQuery();
			handle.before();
			// The matrix query object is rebuilt from the current fields on every call, so a
			// change made between calls always takes effect.
			final BusinessObjectList bol = asMatrixQuery().evaluate(TxManager.getLocalTxContext().getContext());
			if(logger.isDebugEnabled())
				logger.debug("Query " + (queryName != null ? queryName : "") + " returned " + bol.size() + " objects");
			return bol;
		}
		catch(Exception e)
		{
			throw new TVCException(e);
		}
		finally
		{
			handle.after();
		}
	}

	public BusinessObjectWithSelectList select(String[] select) throws TVCException
	{
		return select(StringUtils.toStringList(select));
	}

	public BusinessObjectWithSelectList select(String select) throws TVCException
	{
		return select( new StringList(select));
	}
	
	public BusinessObjectWithSelectList select(Statement select) throws TVCException
	{
		return select(SelectUtils.toStringList(select));
	}
	
	public BusinessObjectWithSelectList select(Statement[] select) throws TVCException
	{
		return select(SelectUtils.toStringList(select));
	}
	
	public String[] selectId() throws TVCException
	{
		// Selects only the object id and reads it back from each row, so the array holds one id
		// per result, in the order the database returned them.
		final String stmt = Statement.ID.getStatement();
		final BusinessObjectWithSelectList bowsl = select(stmt);
		final int count = bowsl.size();
		final String[] ret = new String[count];
		for(int i=0; i<count; i++)
			ret[i] = ((BusinessObjectWithSelect) bowsl.get(i)).getSelectData(stmt);
		return ret;
	}
	
	public BusinessObjectWithSelectList select(List<?> select) throws TVCException
	{
		if(Tracer.isTraceEnabled())
		{
			Tracer.startTrace();
			try
			{
				return selectImpl(select);
			}
			finally
			{
				Tracer.endTrace("query.select [selects=" + concat(select) + ", " + "query=" + paramString() + "]");
			}
		}
		else
			return selectImpl(select);
	}
	
	@SuppressWarnings("deprecation")
	private BusinessObjectWithSelectList selectImpl(List<?> select) throws TVCException
	{
		final StringList sl;
		// A StringList is used as given. Any other list is copied, taking Strings as is and
		// turning Statement and ParsedStatement elements into their statement text; other element
		// types and a null list give no selects.
		if(select instanceof StringList)
			sl = (StringList) select;
		else
		{
			sl = new StringList();
			if(select != null)
			{
				for(int i=0; i<select.size(); i++)
				{
					final Object o = select.get(i);
					if(o instanceof String)
						sl.addElement((String) o);
					else if(o instanceof Statement)
						sl.addElement(((Statement) o).getStatement());
					else if(o instanceof ParsedStatement)
						sl.addElement(((ParsedStatement) o).get().getStatement());
				}
			}
		}
		final QueryHandle handle = getQueryHandle(this);
		try
		{
			logQuery(sl);
			handle.before();
			final Context ctx = TxManager.getLocalTxContext().getContext();
			// The native select is preferred; without it the results are read through the paged
			// iterator with pages of 1000 and collected into one list. If neither method exists in
			// the loaded matrix API the call fails.
			if(QUERY_SELECT.available())
				return (BusinessObjectWithSelectList) QUERY_SELECT.call(asMatrixQuery(), ctx, sl);
			else if(QUERY_GET_ITERATOR.available())
			{
				// The iterator is built directly from sl, because the handle already saves the
				// query and runs the pre and post commands.
				final QueryIterator itr = new QueryIterator.MxWrapper(asMatrixQuery(), sl, (short) 1000);
				final BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
				while(itr.hasNext())
					list.addElement(itr.nextObject());
				return list;
			}
			else
				throw new TVCException("Neither Query.select() nor Query.getIterator() was available!!!");
		}
		catch(Exception me)
		{
			throw new TVCException(me);
		}
		finally
		{
			handle.after();
		}
	}
	
	public String[] evaluateOverSet(String setName) throws TVCException
	{
		// Needs an update transaction already in place, because a temporary query is saved. Unlike
		// evaluate, no QueryHandle is used, so this method does not switch transactions itself.
		TxAssert.assertTxTypeUpdate();
		final TxContext txc = TxManager.getLocalTxContext();
		// The same timestamped name is used for the temporary query and for the result set, and
		// both are deleted in the finally block.
		final String queryName = ".tvc.temp.query." + System.currentTimeMillis();
		final matrix.db.Query query = asMatrixQuery();
		try
		{
			query.setName(queryName);
			// Saves the criteria under the temporary name so the MQL evaluate command can refer to
			// them; the matrix query is closed again right after the update.
			query.update(txc.getContext());
			query.close(txc.getContext());
		}
		catch(MatrixException me)
		{
			throw new TVCException(me);
		}
		
		try
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("escape evaluate query '");
			sb.append(MQLUtils.escapeString(queryName));
			sb.append("' over set '");
			sb.append(MQLUtils.escapeString(setName));
			sb.append("' into set '");
			sb.append(MQLUtils.escapeString(queryName));
			sb.append("' limit ");
			sb.append(queryLimit);
			sb.append(";");
			// Pre commands run only once the temporary query exists, and post commands and cleanup
			// in the finally block run even if a pre command or the evaluation throws.
			launchPreCommands();
			MQLUtils.mql(sb.toString());
			return SetUtils.getObjectIdsFromSet(queryName);
		}
		finally
		{
			launchPostCommands();
			deleteQuery(queryName);
			SetUtils.deleteSet(queryName);
		}
	}
	
	public static void deleteQuery(String queryName) throws TVCException
	{
		MQLUtils.mql("escape delete query '" + MQLUtils.escapeString(queryName) + "'");
	}
	
	public void evaluateIntoSet(String setName, boolean addToSet) throws TVCException
	{
		// Null is rejected before tracing starts, so the trace never records a call with no set.
		if(setName == null)
			throw new NullPointerException();
		if(Tracer.isTraceEnabled())
		{
			Tracer.startTrace();
			try
			{
				evaluateIntoSetImpl(setName, addToSet);
			}
			finally
			{
				Tracer.endTrace("query.evaluateIntoSet [setName=" + setName + ", append=" + addToSet + ", query=" + paramString() + "]");
			}
		}
		else
			evaluateIntoSetImpl(setName, addToSet);
	}
	
	private void evaluateIntoSetImpl(String setName, boolean addToSet) throws TVCException
	{
		final QueryHandle handle = getQueryHandle(this);
		try
		{
			handle.before();
			// The matrix flag is the inverse of addToSet: false (append) keeps the set contents,
			// true replaces them.
			asMatrixQuery().evaluateIntoNamedSet(TxManager.getLocalTxContext().getContext(), setName, !addToSet);
		}
		catch(MatrixException me)
		{
			throw new TVCException(me);
		}
		finally
		{
			handle.after();
		}
	}
	
	public static BusinessObjectList tempQuery(String type, String name, String revision, 
												String vaultPattern, String ownerPattern, String searchText, 
												String searchFormat, String where, boolean expandType, short queryLimit) throws TVCException 
	{
		// The temporary query has no name, so willSaveQuery is false and there are no commands;
		// QueryHandle therefore neither saves nor changes the transaction.
		final Query query = new Query();
		query.setTypePattern(type);
		query.setNamePattern(name);
		query.setRevPattern(revision);
		query.setVaultPattern(vaultPattern);
		query.setOwnerPattern(ownerPattern);
		query.setSearchText(searchText);
		query.setSearchFormat(searchFormat);
		query.setWhere(where);
		query.setExpandType(expandType);
		query.setQueryLimit(queryLimit);
		if(Tracer.isTraceEnabled())
		{
			Tracer.startTrace();
			try
			{
				return query.evaluate();
			}
			finally
			{
				Tracer.endTrace(
						"query.evaluate [" +
						"type=" + type + ", " +
						"name=" + name + ", " +
						"rev=" + revision + ", " +
						"vault=" + vaultPattern + ", " +
						"owner=" + ownerPattern + ", " +
						"text=" + searchText + ", " +
						"format=" + searchFormat + ", " +
						"where=" + where + ", " +
						"expandType=" + expandType + ", " +
						"limit=" + queryLimit);
			}
		}
		else
			return query.evaluate();
	}
	
	public static BusinessObjectList tempQuery(String type, String name, String revision) throws TVCException 
	{
		// Null patterns and text become "*" or "" in populateMatrixQuery, types are expanded, and
		// the limit is NO_LIMIT.
		return tempQuery(type, name, revision, (String) null, null, null, null, null, true, (short) 0);	
	}
	
	public static BusinessObjectList tempQuery(String type, String name, String revision, String where) throws TVCException 
	{
		return tempQuery(type, name, revision, (String) null, null, null, null, where, true, (short) 0);	
	}
	
	public static BusinessObjectWithSelectList tempQuerySelect(String type, String name, String revision, 
														String vaultPattern, String where, List<?> selects) throws TVCException 
	{
		// Owner, search text and search format are left null, type expansion is on and the limit
		// is NO_LIMIT.
		return tempQuerySelect(type, name, revision, vaultPattern, null, null, null, where, true, (short) 0, selects);	
	}
	
	public static BusinessObjectWithSelectList tempQuerySelect(String type, String name, String revision, 
														String vaultPattern, String ownerPattern, String searchText, 
														String searchFormat, String where, boolean expandType, 
														short queryLimit, List<?> selects) throws TVCException 
	{
		final Query query = new Query();
		query.setTypePattern(type);
		query.setNamePattern(name);
		query.setRevPattern(revision);
		query.setVaultPattern(vaultPattern);
		query.setOwnerPattern(ownerPattern);
		query.setSearchText(searchText);
		query.setSearchFormat(searchFormat);
		query.setWhere(where);
		query.setExpandType(expandType);
		query.setQueryLimit(queryLimit);
		if(Tracer.isTraceEnabled())
		{
			Tracer.startTrace();
			try
			{
				return query.select(selects);
			}
			finally
			{
				Tracer.endTrace(
						"query.tempQuerySelect [" +
						"type=" + type + ", " +
						"name=" + name + ", " +
						"rev=" + revision + ", " +
						"vault=" + vaultPattern + ", " +
						"owner=" + ownerPattern + ", " +
						"text=" + searchText + ", " +
						"format=" + searchFormat + ", " +
						"where=" + where + ", " +
						"expandType=" + expandType + ", " +
						"limit=" + queryLimit + ", " +
						"selects={" + concat(selects) + "}");
			}
		}
		else
			return query.select(selects);
	}
	
	private void launchPreCommands() throws TVCException
	{
		launchCommands(prepareCommands);
	}
	
	private void launchPostCommands() throws TVCException
	{
		launchCommands(postCommands);
	}
	
	/**
	 * Commands run one by one in the order they were added; the first failing command throws and
	 * the remaining ones are not run.
	 */
	private static void launchCommands(List<String> commands) throws TVCException
	{
		if(CollectionUtils.isEmpty(commands) == false)
		{
			final Iterator<String> itr = commands.iterator();
			while(itr.hasNext())
				MQLUtils.mql(itr.next());
		}
	}
	
	private matrix.db.Query asMatrixQuery()
	{
		// Built with an empty name, so it is an unsaved query object that holds only the criteria
		// copied from this instance.
		final matrix.db.Query query = new matrix.db.Query("");
		populateMatrixQuery(query, this);
		return query;
	}
	
	protected String paramString()
	{
		return paramString(null, false).toString();
	}
	
	/**
	 * Null patterns are printed as "*" and null text, name or where as "", matching what
	 * populateMatrixQuery sends. With newline false the output starts "typePattern=*,
	 * expandType=false, ..."; with newline true every entry begins on its own tab-indented line.
	 */
	protected StringBuilder paramString(StringBuilder sb, boolean newline)
	{
		if(sb == null)
			sb = new StringBuilder();
		final String sep = newline ? "\n\t" : ", ";
		if(newline)
			sb.append(sep);
		sb.append("typePattern=").append(wildIfNull(getTypePattern()));
		sb.append(sep).append("expandType=").append(expandType);
		sb.append(sep).append("namePattern=").append(wildIfNull(getNamePattern()));
		sb.append(sep).append("revPattern=").append(wildIfNull(getRevPattern()));
		sb.append(sep).append("ownerPattern=").append(wildIfNull(getOwnerPattern()));
		sb.append(sep).append("vaultPattern=").append(wildIfNull(getVaultPattern()));
		sb.append(sep).append("searchFormat=").append(wildIfNull(getSearchFormat()));
		sb.append(sep).append("searchText=").append(emptyIfNull(getSearchText()));
		sb.append(sep).append("queryName=").append(emptyIfNull(getQueryName()));
		sb.append(sep).append("queryLimit=").append(queryLimit);
		sb.append(sep).append("where={").append(emptyIfNull(getWhere())).append("}");
		sb.append(sep).append("useQueryTrigger=").append(useQueryTrigger);
		if(prepareCommands != null)
		{
			sb.append(sep).append("prepareCommands={");
			// Each command gets the separator before it, plus an extra tab in newline mode, so
			// commands are indented one level deeper than the other entries.
			for(String string : prepareCommands)
			{
				sb.append(sep);
				if(newline)
					sb.append("\t");
				sb.append(string);
			}
			sb.append(sep).append("}");
		}
		if(postCommands != null)
		{
			sb.append(sep).append("postCommands={");
			for(String string : postCommands)
			{
				sb.append(sep);
				if(newline)
					sb.append("\t");
				sb.append(string);
			}
			sb.append(sep).append("}");
		}
		return sb;
	}
	
	@Override
	public String toString()
	{
		// Uses the multi-line form, giving "Query[" then one tab-indented line per entry, then a
		// closing bracket on the same line as the last entry.
		final StringBuilder s = new StringBuilder();
		s.append("Query[");
		paramString(s, true);
		s.append("]");
		return s.toString();
	}
	
	//-----------------------------------------------
	//
	// Studio API Java Query
	//
	//-----------------------------------------------
	
	private static matrix.db.Query populateQuery(Query query, matrix.db.Query template) throws TVCException
	{
		try
		{
			// Copies every criterion from the opened saved query into the instance through the
			// setters. That clears uptoDate, which loadSavedQuery sets back afterwards. The
			// trigger flag is not read back.
			template.open(TxManager.getLocalTxContext().getContext());
			query.setTypePattern(template.getBusinessObjectType());
			query.setExpandType(template.getExpandTypes());
			query.setNamePattern(template.getBusinessObjectName());
			query.setRevPattern(template.getBusinessObjectRevision());
			query.setOwnerPattern(template.getOwnerPattern());
			query.setVaultPattern(template.getVaultPattern());
			query.setSearchFormat(template.getSearchFormat());
			query.setSearchText(template.getSearchText());
			query.setWhere(template.getWhereExpression());
			// The limit and the commands are kept beside the saved query, in its property and
			// description, so they are read only when the template has a name.
			if(StringUtils.isOnlyWhitespaceOrEmpty(template.getName()) == false)
			{
				query.setQueryLimit(getFindLimit(template.getName()));
				final String s = MQLUtils.mql(
						"escape pri query \"" + MQLUtils.escapeString(template.getName()) + "\" select description dump;"); 
				if(!StringUtils.isOnlyWhitespaceOrEmpty(s))
				{
					try
					{
						// The description is parsed as XML. Every pre or post element, at any
						// depth, calls addPrepareCommand or addPostCommand with its text on the
						// pushed query. A description that does not parse is logged as a warning
						// and its commands are skipped, but the rest of the load still succeeds.
						final Digester d = new Digester();
						d.addCallMethod("*/pre", "addPrepareCommand", 0);
						d.addCallMethod("*/post", "addPostCommand", 0);
						d.push(query);
						d.parse(new StringReader(s));
					}
					catch(Exception e)
					{
						logger.warn("Unable to parse description from query [name=" + template.getName() + "]", e);
					}
				}
			}
			return template;
		}
		catch(MatrixException me)
		{
			throw new TVCException(me);
		}
		finally
		{
			// The close runs on success and failure alike; an error while closing is swallowed so
			// it cannot hide the result or the original exception.
			try
			{
				template.close(TxManager.getLocalTxContext().getContext());
			}
			catch(MatrixException me)
			{
				//Ignore silently
			}
		}
	}
	
	private static void populateMatrixQuery(matrix.db.Query query, Query template)
	{
		// Null patterns become the wildcard "*" so they match anything, while null search text and
		// where clause become empty strings.
		query.setBusinessObjectType(wildIfNull(template.getTypePattern()));
		query.setBusinessObjectName(wildIfNull(template.getNamePattern()));
		query.setBusinessObjectRevision(wildIfNull(template.getRevPattern()));
		query.setVaultPattern(wildIfNull(template.getVaultPattern()));
		query.setOwnerPattern(wildIfNull(template.getOwnerPattern()));
		query.setSearchText(emptyIfNull(template.getSearchText()));
		query.setSearchFormat(wildIfNull(template.getSearchFormat()));
		query.setWhereExpression(emptyIfNull(template.getWhere()));
		query.setExpandType(template.isExpandType());
		// The int limit is narrowed to short here; values up to MAX_LIMIT pass unchanged.
		query.setObjectLimit((short) template.getQueryLimit());
		query.setQueryTrigger(template.getUseQueryTrigger());
	}
	
	private static boolean save(Query instance) throws TVCException
	{
		if(logger.isDebugEnabled())
			logger.debug("About to save query [name=" + instance.getQueryName() + "]");
		try
		{
			// Saving changes the database, so an update transaction is required; QueryHandle
			// arranges one before calling saveQuery.
			TxAssert.assertTxTypeUpdate();
			final TxContext txc = TxManager.getLocalTxContext();
			final matrix.db.Query query = getSavedQuery(instance.getQueryName(), true);
			// Returns false when the query could not be created or opened, so the caller keeps
			// uptoDate false.
			if(query == null)
				return false;
			populateMatrixQuery(query, instance);
			query.update(txc.getContext());
			query.close(txc.getContext());
			
			// Builds the description as "<query>\r\n" followed by escaped pre elements, then post
			// elements, then "</query>". For example, one prepare command "a" and no post commands
			// give "<query>\r\n<pre>a</pre></query>".
			List<String> commands = instance.prepareCommands;
			StringBuilder buf = null;
			if(commands!=null && !commands.isEmpty())
			{
				buf = new StringBuilder();
				buf.append("<query>\r\n");
				for(int i=0; i<commands.size(); i++)
				{
					buf.append("<pre>");
					buf.append(StringUtils.escapeXML(commands.get(i)));
					buf.append("</pre>");
				}
			}
			commands = instance.postCommands;
			if(commands!=null && !commands.isEmpty())
			{
				if(buf==null)
				{
					buf = new StringBuilder();
					buf.append("<query>\r\n");
				}
				for(int i=0; i<commands.size(); i++)
				{
					buf.append("<post>");
					buf.append(StringUtils.escapeXML(commands.get(i)));
					buf.append("</post>");
				}
			}
			// With no commands the description is set to an empty string, so commands from an
			// earlier save are removed.
			if(buf!=null)
			{
				buf.append("</query>");
				MQLUtils.mql("escape mod query \"" + MQLUtils.escapeString(instance.getQueryName()) + "\" description \"" + MQLUtils.escapeString(buf.toString()) + "\";");
			}
			else
				MQLUtils.mql("escape mod query \"" + MQLUtils.escapeString(instance.getQueryName()) + "\" description \"\";");
			
			// The limit is read back from the matrix query after the short narrowing, so the
			// stored property matches what the query actually uses.
			setFindLimit(instance.getQueryName(), query.getObjectLimit());
			return true;
		}
		catch(MatrixException me)
		{
			if(logger.isDebugEnabled())
				logger.debug("Problem to save query to database", me);
			throw new TVCException(me);
		}
	}

	private static boolean exists(String queryName) throws TVCException
	{
		final String result = MQLUtils.mql("escape list query \"" + MQLUtils.escapeString(queryName) + "\"");
		return !StringUtils.isOnlyWhitespaceOrEmpty(result);
	}
	
	private static matrix.db.Query getSavedQuery(String queryName, boolean forceCreate) throws TVCException
	{
		matrix.db.Query query = null;
		// A blank or null name always gives null. Otherwise an existing query is opened and then
		// closed again before being returned, and a missing one is created only when forceCreate
		// is set; a failed create or open gives null.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(queryName))
		{
			query = new matrix.db.Query(queryName);
			final TxContext txc = TxManager.getLocalTxContext();
			if(exists(queryName) == false)
			{
				if(forceCreate)
				{
					try
					{
						query.create(txc.getContext());
					}
					catch(MatrixException createException)
					{
						logger.debug("Problem to create query", createException);
						query = null;
					}
				}
				else
					query = null;
			}
			else
			{
				try
				{
					query.open(txc.getContext());
				}
				catch(MatrixException me)
				{
					logger.debug("Unable to open query", me);
					query = null;
				}
				finally
				{
					// Closing only happens when the open succeeded, since a failed open has
					// already set query to null.
					if(query != null)
					{
						try
						{
							query.close(txc.getContext());
						}
						catch(MatrixException me)
						{
							logger.debug("Problems occured when closing query", me);
						}
					}
				}
			}
		}
		return query;
	}
	
	private static void loadSavedQuery(Query instance, boolean populate, boolean createIfNotExist) throws TVCException 
	{
		// Loading never creates the query. When it is not found, the instance keeps its defaults
		// and uptoDate stays false.
		final matrix.db.Query query = getSavedQuery(instance.getQueryName(), createIfNotExist);
		if(query != null && populate)
		{
			if(logger.isDebugEnabled())
				logger.debug("Populating query from the saved definition [queryName=" + instance.getQueryName() + "]");
			populateQuery(instance, query);
			// Set after populating because populateQuery goes through the setters, and those clear
			// the flag.
			instance.uptoDate = true;
		}
	}
	
	private static void setProperty(String query, String propertyName, String propertyValue) throws TVCException
	{
		final StringBuilder mql = new StringBuilder();
		mql.append("escape mod query \"");
		mql.append(MQLUtils.escapeString(query));
		mql.append("\" add property \"");
		mql.append(MQLUtils.escapeString(propertyName));
		mql.append("\" value \"");
		// A null value is written as an empty quoted string rather than omitted.
		if(propertyValue != null)
			mql.append(MQLUtils.escapeString(propertyValue));
		mql.append("\"");
		MQLUtils.mql(mql.toString());
	}
	
	private static String getProperty(String query, String propertyName) throws TVCException
	{
		// Prints only the property value with dump, so the result is the raw value text, or empty
		// when the property is not set.
		final StringBuilder mql = new StringBuilder();
		mql.append("escape pri query \"");
		mql.append(MQLUtils.escapeString(query));
		mql.append("\" select property[");
		mql.append(MQLUtils.escapeString(propertyName));
		mql.append("].value dump");
		return MQLUtils.mql(mql.toString());
	}
	
	private static void setFindLimit(String query, int queryLimit) throws TVCException
	{
		setProperty(query, QUERY_LIMIT_PROPERTY, Integer.toString(queryLimit));
	}
	
	private static int getFindLimit(String query) throws TVCException
	{
		final String value = getProperty(query, QUERY_LIMIT_PROPERTY);
		// Any value that is not an integer, including an empty one from a missing property, falls
		// back to a limit of 100.
		if(StringUtils.isInteger(value))
			return Integer.parseInt(value);
		else
			return 100;
	}
	
	private void logQuery()
	{
		logQuery(null);
	}
	
	private void logQuery(List<?> selects)
	{
		if(logger.isDebugEnabled())
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("About to evaluate query...");
			// Uses the multi-line layout when tracing is on and the single-line one otherwise, and
			// the selects follow with the matching separator.
			paramString(sb, Tracer.isTraceEnabled());
			if(selects!=null && !selects.isEmpty())
			{
				sb.append(Tracer.isTraceEnabled() ? "\n\t" : ",").append("selects=[");
				concat(sb, selects);
				sb.append("]");
			}
			logger.debug(sb.toString());
		}
	}
	
	private static String concat(List<?> selects)
	{
		return concat(null, selects).toString();
	}
	
	private static StringBuilder concat(StringBuilder s, List<?> selects)
	{
		if(s == null)
			s = new StringBuilder();
		// Joins each element's string form with ", ", so Statement and ParsedStatement elements
		// show their own toString.
		for(int i=0; i<selects.size(); i++)
		{
			if(i > 0)
				s.append(", ");
			s.append(selects.get(i));
		}
		return s;
	}
	
	public static boolean isWildPattern(String pattern)
	{
		if(pattern != null)
		{
			// Surrounding whitespace is ignored: " * " counts as wild, while null and "**" do not.
			pattern = pattern.trim();
			if(pattern.equals(WILD_PATTERN))
				return true;
		}
		return false;
	}
	
	public static boolean isEmpty(String pattern)
	{
		// Null is not treated as empty here; only a non-null string that is blank after trimming
		// returns true.
		if(pattern != null)
			return pattern.trim().length() == 0;
		return false;
	}
	
	private static String wildIfNull(String pattern)
	{
		// Shared with paramString, so logs show the same wildcard the matrix query receives.
		return pattern == null ? WILD_PATTERN : pattern;
	}
	
	private static String emptyIfNull(String pattern)
	{
		return pattern == null ? "" : pattern;
	}
	
	//-----------------------------------------------
	//
	// Iteration support
	//
	//-----------------------------------------------
	
	public QueryIterator getIterator(List<?> select, short pageSize) throws TVCException
	{
		if(Tracer.isTraceEnabled())
		{
			Tracer.startTrace();
			try
			{
				return getIteratorImpl(select, pageSize);
			}
			finally
			{
				Tracer.endTrace("query.iterator [selects=" + concat(select) + ", query=" + paramString() + ", pageSize=" + pageSize + "]");
			}
		}
		else
			return getIteratorImpl(select, pageSize);
	}
	
	private QueryIterator getIteratorImpl(List<?> select, short pageSize) throws TVCException
	{
		//Build a StringList from the provided select paramater
		final StringList sl;
		// Same conversion as in selectImpl, except that ParsedStatement elements are not converted
		// and are dropped.
		if(select instanceof StringList)
			sl = (StringList) select;
		else
		{
			sl = new StringList();
			if(select != null)
			{
				for(int i=0; i<select.size(); i++)
				{
					final Object o = select.get(i);
					if(o instanceof String)
						sl.addElement((String) o);
					else if(o instanceof Statement)
						sl.addElement(((Statement) o).getStatement());
				}
			}
		}
		try
		{
			// No QueryHandle is used here, so saving and running commands happen in whatever
			// transaction is current.
			if(uptoDate == false)
				saveQuery();
			launchPreCommands();
			if(logger.isDebugEnabled())
				logger.debug("About to evaluate query [query=" + paramString() + ", selects=" + concat(sl) + "]");
			return new QueryIterator.MxWrapper(asMatrixQuery(), sl, pageSize);
		}
		finally
		{
			// Post commands run as soon as this method returns, whether or not building the
			// iterator succeeded, which is before the caller reads any page from the returned
			// iterator.
			launchPostCommands();
		}
	}
	
	/**
	 * Looked up by reflection so the code runs against matrix APIs that may lack either method;
	 * available() decides which path selectImpl and hasNativeIteratorSupport take.
	 */
	private static final MethodCall QUERY_GET_ITERATOR = new MethodCall(
			"matrix.db.Query", "getIterator", Context.class, StringList.class, short.class);
	private static final MethodCall QUERY_SELECT = new MethodCall(
			"matrix.db.Query", "select", Context.class, StringList.class);
	
	public static boolean hasNativeIteratorSupport()
	{
		return QUERY_GET_ITERATOR.available();
	}
	
	private static QueryHandle getQueryHandle(Query query)
	{
		return new QueryHandle(query);
	}
	
	private final static class QueryHandle 
	{
		private final Query query;
		/**
		 * Non-null only when this query must save or run commands while the current transaction is
		 * not UPDATE; it holds that earlier type so after() can restore it.
		 */
		private TxType previous;
		
		private QueryHandle(Query query)
		{
			this.query = query;
			// Decided once at construction, so a handle reflects the query's state as it was when
			// the call began.
			if(query.willSaveQuery() || query.hasPreOrPostCommands())
			{
				final TxType type = TxManager.getLocalTxContext().getTransactionType();
				if(type != TxType.UPDATE)
					previous = type;
			}
		}
		
		private void before() throws TVCException
		{
			// A read transaction is committed before an update transaction is started in its
			// place. For any other non-update type, an update transaction is simply started.
			if(previous != null)
			{
				final TxContext ctx = TxManager.getLocalTxContext(); 
				if(previous == TxType.READ)
				{
					if(logger.isDebugEnabled())
						logger.debug("Ending read transaction before performing the query");
					ctx.commit();
				}
				if(logger.isDebugEnabled())
					logger.debug("Starting an update transaction (as the query requires so)...");
				ctx.start(true);
			}
			// The save and pre commands run in every case; saveQuery itself does nothing when the
			// query has no name or is already saved.
			query.saveQuery();
			query.launchPreCommands();
		}
		
		private void after() throws TVCException
		{
			// Post commands run before the commit, so their changes are part of the update
			// transaction this handle started.
			query.launchPostCommands();
			if(previous != null)
			{
				if(logger.isDebugEnabled())
					logger.debug("Committing the ongoing update transaction (required by this query)...");
				final TxContext ctx = TxManager.getLocalTxContext();
				ctx.commit();
				// Only a READ transaction is restarted; for any other earlier type the thread is
				// left without a transaction after the commit.
				if(previous == TxType.READ)
				{
					if(logger.isDebugEnabled())
						logger.debug("Re-starting the read transaction after the query was performed");
					TxManager.getLocalTxContext().start(false);
				}
			}	
		}
	}
}
