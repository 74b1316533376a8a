/*
 * Evaluates a table for a client in one pass. It resolves the columns and lets each evaluated
 * column's data handler and each entry processor register the object ids, relationship ids and
 * select statements they need on a shared input. It then runs one batched select for relationships
 * and one for business objects through the subclass's select, and builds or refreshes one row per
 * client entry. When the client is transaction aware, a transaction carries the columns and cached
 * select results across calls, so later passes skip the reload and any statements already
 * selected. Entries whose object or relationship cannot be found are marked stale and skipped.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Reloadable;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.table.impl.DefaultRow;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NewEvaluator implements Evaluator
{
	private static final Logger logger = Logger.getLogger(NewEvaluator.class);
	
	/**
	 * Read once when the class loads. The main object and relationship selects pass its negation
	 * as exactMatch, so with the default true those selects use non-exact matching.
	 */
	public static final boolean PARSE_STATEMENTS = TVCSystem.getInstance().getBooleanProperty("tvc.core.db.table.evaluator.parseStatements", true);
	/**
	 * Sets how many extra relationship-end objects that need modify access are folded into the
	 * main object select; above this count they get a separate access-only select. The default is
	 * 5.
	 */
	private static final int SELECT_OBJECT_ACCESS_MERGE_THRESHOLD = TVCSystem.getInstance().getIntegerProperty("tvc.core.db.table.evaluator.accessMergeThreshold", 5);
	
	/**
	 * These basic keys are added to every object or relationship select so that rows can be
	 * identified and typed. SELECT_ID is added back after redundant selects are removed, so
	 * results can always be keyed by id.
	 */
	public static final String SELECT_TYPE = "type";
	public static final String SELECT_NAME = "name";
	public static final String SELECT_REV = "revision";
	public static final String SELECT_CURRENT = "current";
	public static final String SELECT_POLICY = "policy";
	public static final String SELECT_EXISTS = "exists";
	public static final String SELECT_ID = "id";
	public static final String SELECT_FROM_ID = "from.id";
	public static final String SELECT_TO_ID = "to.id";
	
	
	public NewEvaluator() {}
	


	/**
	 * Returns false only when the client aborts while columns or a row are being set. It returns
	 * true on success and also when there is nothing to evaluate. Any null argument raises
	 * IllegalArgumentException.
	 */
	public boolean evaluate(Table table, TableClient client, Environment env) throws TVCException
	{
		if( table == null || client == null || env == null )
			throw new IllegalArgumentException("table or client or env arg is null");
		
		int columnCount = -1;
		int rowCount = -1;
		int evaluateColumnCount = 0;
		String traceInfo = null;
		// Trace state is kept so the finally block can report the outcome. A traceInfo still null
		// there, for example when an exception escapes, is reported as unknown.
		boolean traceOn = Tracer.startTrace();
		boolean debugEnabled = logger.isDebugEnabled();
		
		try
		{
			TransactionImpl tx = null;
			
			if( client.isTransactionAware() )
			{
				// Any exception from getTransaction, including a failed cast, is swallowed and
				// treated as no transaction. A fresh transaction is then created and stored on the
				// client.
				try
					{ tx = (TransactionImpl)client.getTransaction(); }
				catch(Exception t) {}
				
				if( tx == null )
				{
					tx = new TransactionImpl();
					client.setTransaction(tx);
				}
			}
			
			List<Column> columns;
			
			// Columns are resolved, and a Reloadable table reloaded, only when there is no
			// transaction or on its first use. Later passes reuse the columns stored in the
			// transaction, so the column list stays fixed between calls.
			if( tx == null || tx.isNew() )
			{
				if( client.allowTableReload() && table instanceof Reloadable )
					((Reloadable)table).reload();
				
				columns = table.getColumns();
				
				try {
					client.setColumns(columns);
					if( tx != null )
						tx.setTableColumns(columns);
				}
				catch(AbortEvaluationException abe)
				{
					if( debugEnabled)
					{
						logger.debug("Evaluation aborted when setting columns");
					}
					
					if( traceOn )
					{
						traceInfo = "<aborted when setting columns>";
					}
					
					return false;
				}
			}
			else
			{
				columns = tx.getTableColumns();
			}
			
			columnCount = columns.size();
				
			// With no entries the transaction is still marked used, so the next call takes the
			// cached-columns path.
			if( client.getEntryList().isEmpty() )
			{
				if( tx != null &&  tx.isNew() )
					tx.used();
				
				if( debugEnabled )
				{
					logger.debug("Cancelling the evaluation, as there are NO entries to be evaluated.");
				}
				
				if( traceOn)
				{
					traceInfo = "<no entries to evaluate>";
				}
				
				return true;
			}
			
			// The per-column flags are decided once and reused for preparation and cell filling,
			// so both loops see the same set of columns.
			boolean[] evaluateColumn = new boolean[columnCount];
			
			for(int i=0; i<columnCount; i++)
			{
				Column column = columns.get(i);
				
				evaluateColumn[i] = client.isEvaluateColumn(column);
				if( evaluateColumn[i] )
					evaluateColumnCount++;
			}
			
			
			DefaultEvaluationInput input = new DefaultEvaluationInput(client, env);
			boolean editableColumns = false;
			boolean editableRelColumns = false;
			
			for(int i=0; i<columnCount; i++)
			{
				if( evaluateColumn[i] )
				{
					Column column = columns.get(i);
					
					if( debugEnabled )
					{
						logger.debug("Preparing evaluation for column: " + column.getLabel());
					}
					
					DataHandler handler = column.getDataHandler();
					input.setCurrentColumn(column);
					// The current column is set on the shared input before the handler registers
					// what it needs.
					handler.prepareEvaluation(column, input);
					
					if( column.hasEditAccess() )
					{
						editableColumns = true;
						if( column.usesRelationship() )
						{
							editableRelColumns = true;
						}
					}
				}
			}
			
			// If there are editable columns, make sure that business object modification access info is selected
			if( editableColumns )
			{
				input.addSelectBus(Statement.MODIFY_ACCESS);
			}
			
			EntryProcessor[] entryProcessors = client.getEntryProcessors();
			
			// Entry processors also register their needs on the input. Evaluation stops early only
			// when there are no processors and no evaluated column.
			if( entryProcessors != null )
			{
				for( EntryProcessor ep : entryProcessors )
				{
					if( debugEnabled )
					{
						logger.debug("Preparing evaluation for entryprocessor: " + ep.getClass().getName());
					}
					
					ep.prepareEvaluation(input);
				}
			}
			else if( evaluateColumnCount == 0 )
			{
				if( debugEnabled )
				{
					logger.debug("Cancelling the evaluation, as there are no columns to be evaluated nor an entry processor to be processed.");
				}
				
				if( traceOn)
				{
					traceInfo = "<no columns or entry processor to evaluate>";
				}
				
				return true;
			}
			
			// Relationship end ids are selected only when relationship columns can be edited, so
			// that access can be checked on both ends below.
			if( !client.isReadOnly() && editableColumns && editableRelColumns )
			{
				input.addSelectRel(SELECT_FROM_ID);
				input.addSelectRel(SELECT_TO_ID);
			}
			
			Map<String, SelectedData> relDataMap = null;
			Map<String, SelectedData> busDataMap = null;
			Map<Column, List<Object>> jpoValuesMap = null;
			
			Set<String> relIds = input.getRelationshipIds();
			
			if( relIds != null && !relIds.isEmpty() )
			{
				input.addSelectRel(SELECT_TYPE);
				input.addSelectRel(SELECT_ID);
				
				Set<String> selects = input.getRelationshipSelects();
				
				// Statements the transaction already holds for these ids are dropped, and
				// SELECT_ID is added back afterwards. A size of 1 therefore means there is nothing
				// new to select.
				if( tx != null )
				{
					relDataMap = tx.getRelData();
					int size = debugEnabled? selects.size() : 0;
					tx.removeRedundantRelSelects(relIds, selects);
					
					selects.add(SELECT_ID);
					
					if( debugEnabled && selects.size() > 1 && selects.size() < size )
					{
						logger.debug("Reduced the number of select statements that will be selected on relationships");
					}
				}
				
				if( selects.size() > 1 )
				{
					// relDataMap is the transaction's cache when one exists. The statements
					// fetched for these ids are recorded so the next pass can treat them as
					// redundant.
					relDataMap = doSelect(relDataMap, relIds, selects, false, !PARSE_STATEMENTS, EvaluatorUtils.STRIP_ENDING_VALUE);
					if( tx != null )
					{
						tx.addRelSelectResult(relIds, selects);
						tx.setRelData(relDataMap);
					}
				}
				else if( debugEnabled )
				{
					logger.debug("Canceled selecting information from relationships");
				}
				
				// Collects from and to object ids that the input does not yet contain, so that
				// their modify access is known for editing.
				if( !client.isReadOnly() && editableRelColumns )
				{
					// Make sure that access information is selected for business objects on relationship ends
					Iterator<String> itr = relIds.iterator();
					Set<String> objectIds = new HashSet<String>();
					
					while( itr.hasNext() )
					{
						String relid = itr.next();
						SelectedData sd = relDataMap.get(relid);
						if( sd == null)
						{
							continue;
						}
						
						String oid = sd.getSelectValue(SELECT_FROM_ID, true);
						
						if( !StringUtils.isOnlyWhitespaceOrEmpty(oid) && !input.hasObjectId(oid) )
						{
							objectIds.add(oid);
						}
						
						oid = sd.getSelectValue(SELECT_TO_ID, true);
						
						if( !StringUtils.isOnlyWhitespaceOrEmpty(oid) && !input.hasObjectId(oid) )
						{
							objectIds.add(oid);
						}
					}
					
					if( !objectIds.isEmpty() )
					{
						// For example, with the default threshold of 5, three end ids are added to
						// the input and get the full object select below, while eight get only a
						// modify-access select here.
						if( objectIds.size() <= SELECT_OBJECT_ACCESS_MERGE_THRESHOLD )
						{
							// Access select will be merged with object select later
							Iterator<String> oids = objectIds.iterator();
							while( oids.hasNext() )
							{
								input.addObjectId(oids.next());
							}
						}
						else
						{
							selects = new HashSet<String>();
							selects.add(Statement.MODIFY_ACCESS.getStatement());
							if( tx != null )
							{
								tx.removeRedundantBusSelects(objectIds, selects);
							}
							
							if( !selects.isEmpty() )
							{
								selects.add(SELECT_ID);

								if( tx != null )
								{
									busDataMap = tx.getBusData();
								}

								// This access-only select always passes exactMatch true, unlike
								// the main selects.
								busDataMap = doSelect(busDataMap, objectIds, selects, true, true, EvaluatorUtils.STRIP_ENDING_VALUE);

								if( tx != null )
								{
									tx.addBusSelectResult(objectIds, selects);
									tx.setBusData(busDataMap);
								}
							}
							else if( debugEnabled )
							{
								logger.debug("Canceled selecting access on additional business objects");
							}
						}
					}
				}
			}
			
			Set<String> busIds = input.getObjectIds();
			
			if( busIds != null && !busIds.isEmpty() )
			{
				// Type, name, revision, state and policy fill each row's identity; exists is
				// checked for each entry below.
				input.addSelectBus(SELECT_TYPE);
				input.addSelectBus(SELECT_NAME);
				input.addSelectBus(SELECT_REV);
				input.addSelectBus(SELECT_CURRENT);
				input.addSelectBus(SELECT_POLICY);
				input.addSelectBus(SELECT_EXISTS);
				input.addSelectBus(SELECT_ID);
				
				Set<String> selects = input.getBusinessObjectSelects();
				
				if( tx != null )
				{
					busDataMap = tx.getBusData();
					int size = debugEnabled? selects.size() : 0;
					tx.removeRedundantBusSelects(busIds, selects);
					
					selects.add(SELECT_ID);
					
					if( debugEnabled && selects.size() > 1 && selects.size() < size )
					{
						logger.debug("Reduced the number of select statements that will be selected on business objects");
					}
				}
				
				if( selects.size() > 1 )
				{
					busDataMap = doSelect(busDataMap, busIds, selects, true, !PARSE_STATEMENTS, EvaluatorUtils.STRIP_ENDING_VALUE);
					if( tx != null )
					{
						tx.addBusSelectResult(busIds, selects);
						tx.setBusData(busDataMap);
					}
				}
				else if( debugEnabled )
				{
					logger.debug("Canceled selecting information from business objects");
				}
			}
			
			if( input.hasProgram() )
			{
				// Program values come back as one list per column, indexed by entry position, and
				// are read later with the entry index i.
				jpoValuesMap = EvaluatorUtils.getJPOColumnValues(client.getEntryList(), input.getPrograms(), env);
			}
			
			
			// The cell reuse flags are read before the input is released.
			boolean reuseCells[] = input.isReuseCellsSupported(columns);

			// Make sure we release whatever memory we can before starting to populate the rows...
			input = null;


			List<TableClient.Entry> entryList = client.getEntryList();
			rowCount = entryList.size();
			int newRows = 0;
			// One data object serves all entries. Each setCurrent call points it at the current
			// entry's object, relationship, row and program value.
			DefaultEvaluatedData data = new DefaultEvaluatedData(client, env, busDataMap, relDataMap);
			
			for(int i=0; i<entryList.size(); i++)
			{
				Object o = entryList.get(i);
				
				if( !(o instanceof TableClient.Entry) )
				{
					logger.error("Entry was not an instance of TableClient.Entry [class=" + (o == null? "<null>" : o.getClass().getName()) + "]");
					continue;
				}
				
				TableClient.Entry entry = (TableClient.Entry)o;
				String objectId = entry.getObjectId();
				SelectedData busData;
				
				// An entry without an object id is evaluated with no object data. An id whose data
				// is missing, or whose exists value is empty or FALSE, marks the entry stale and
				// skips it.
				if( objectId == null )
				{
					busData = null;
				}
				else
				{
					// Get the object data
					busData = busDataMap.get(objectId);
					
					if( busData != null )
					{
						String exists = busData.getSelectValue(SELECT_EXISTS);
						
						if( StringUtils.isOnlyWhitespaceOrEmpty(exists) || "FALSE".equals(exists) )
						{
							busData = null;
						}
					}
					
					if( busData == null )
					{
						// The object could not be found, this entry was stale!
						logger.warn("Unable to find business object [id=" + objectId + "]");
						client.setStale(entry);
						continue;
					}
				}
				
				String relId = entry.getRelationshipId();
				SelectedData relData;
				
				// Relationship ids follow the same rule: no id means no relationship data, and an
				// id with no selected data marks the entry stale.
				if( relId == null )
				{
					relData = null;
				}
				else
				{
					// Get the relationship data
					relData = relDataMap.get(relId);
					
					if( relData == null )
					{
						// The relationship could not be found, this entry was stale!
						logger.warn("Unable to find relationship [id=" + relId + "]");
						client.setStale(entry);
						continue;
					}
				}
				
				String objectType, objectName, objectRev, objectState, objectPolicy;
				
				if( busData != null )
				{
					objectType = busData.getSelectValue(SELECT_TYPE, true);
					objectName = busData.getSelectValue(SELECT_NAME, true);
					objectRev = busData.getSelectValue(SELECT_REV, true);
					objectState = busData.getSelectValue(SELECT_CURRENT, true);
					objectPolicy = busData.getSelectValue(SELECT_POLICY, true);
				}
				else
				{
					objectType = null;
					objectName = null;
					objectRev = null;
					objectState = null;
					objectPolicy = null;
				}
				
				String relationshipType;
				
				if( relData != null )
				{
					relationshipType = relData.getSelectValue(SELECT_TYPE, true);
				}
				else
				{
					relationshipType = null;
				}
				
				boolean updateRow = false;
				Row row = entry.getRow();
				
				// A new row gets its identity in the constructor and is handed to the entry only
				// after its cells are filled. An existing row is updated in place and is not set
				// again.
				if( row == null )
				{
					row = new DefaultRow(relId, objectId, objectType, objectName, objectRev,
							objectState, objectPolicy, relationshipType);
					updateRow = true;
					newRows++;
				}
				else
				{
					row.setRelationshipId(relId);
					row.setObjectId(objectId);
					row.setObjectType(objectType);
					row.setObjectName(objectName);
					row.setObjectRevision(objectRev);
					row.setObjectState(objectState);
					row.setObjectPolicy(objectPolicy);
					row.setRelationshipType(relationshipType);
				}
				
				data.setCurrent(busData, relData, row, entry);
				Cell cell;
				
				for(int j=0; j<columns.size(); j++)
				{
					cell = null;
					
					if( evaluateColumn[j] )
					{
						Column column = columns.get(j);
						DataHandler handler = column.getDataHandler();

						Object jpoValue;
						
						if( jpoValuesMap != null )
						{
							List<Object> jpoValues = jpoValuesMap.get(column);
							
							if( jpoValues != null )
							{
								jpoValue = jpoValues.get(i);
							}
							else
							{
								jpoValue = null;
							}
						}
						else
						{
							List<Object> jpoValues = null;
							jpoValue = null;
						}
						
						data.setCurrent(jpoValue);
						
						// A cell at the same index is reused and cleared when the column supports
						// reuse; otherwise the handler creates a new one. When the handler returns
						// null, an empty StringCell is used and not populated.
						if( reuseCells[j] && j < row.getCellCount() )
						{
							cell = row.getCellAt(j);
						}
						
						if( cell == null )
						{
							cell = handler.createCell(column, data);
						}
						else
						{
							cell.clearValues();
						}

						if( cell == null )
						{
							cell = new StringCell(column, null);
						}
						else
						{
							handler.populateCell(cell, data);
						}
					}

					// For a column that is not evaluated, cell stays null, so an existing cell at
					// that index is kept. A shorter row gets null appended, so cell indexes keep
					// matching column indexes.
					if( j < row.getCellCount() )
					{
						if( cell != null )
						{
							row.setCellAt(cell, j);
						}
					}
					else
					{
						row.addCell(cell);
					}
				}

				if( updateRow )
				{
					try
					{
						// An abort here returns false at once. The remaining entries are not
						// evaluated and the transaction is not marked used.
						entry.setRow(row);
					}
					catch(AbortEvaluationException bae)
					{
						if( debugEnabled)
						{
							logger.debug("Evaluation aborted when setting row");
						}

						if( traceOn )
						{
							traceInfo = "<aborted when setting row>";
						}

						return false;
					}
				}

				// Processors run after the row is complete, while data still points at this entry.
				if( entryProcessors != null )
				{
					for( EntryProcessor ep : entryProcessors )
					{
						ep.process(data, table, client);
					}
				}
				
				row = null;
			}
			
			if( debugEnabled && newRows > 0 )
			{
				logger.debug("Created " + newRows + " new rows");
			}
			
			// The transaction is marked used only at the end. A pass that aborted or threw
			// therefore leaves it new, and the next call resolves the columns again.
			if( tx != null && tx.isNew() )
			{
				tx.used();
			}
			
			if( traceOn )
			{
				traceInfo = "<success>";
			}
			
			return true;
		}
		finally
		{
			// This runs on every exit, including early returns and exceptions, so each started
			// trace is ended with the row and column counts reached.
			if( traceOn )
			{
				if( traceInfo == null )
				{
					traceInfo = "<unknown>";
				}

				Tracer.endTrace("Evaluation " + traceInfo + " [rows=" + rowCount + ", columns=" + columnCount + ", evaluateColumnCount=" + evaluateColumnCount + "]");
			}
		}
	}
	
	
	
	/**
	 * Subclasses fetch the given statements for the ids. dataMap is the existing cache or null,
	 * and evaluate looks up rows by id in the returned map.
	 */
	protected abstract Map<String, SelectedData> select(Map<String, SelectedData> dataMap, Collection<String> objectIds,
			Collection<String> selectStatements, boolean businessObjectSelect, boolean exactMatch, boolean stripEndingValue) throws TVCException;
	
	/**
	 * Retries the select after removing ids that no longer exist, until it succeeds, no id is
	 * left, or no id can be removed. Removal changes the caller's id collection and the cached dataMap.
	 */
	private final Map<String, SelectedData> doSelect(Map<String, SelectedData> dataMap, Collection<String> objectIds, Collection<String> selectStatement, boolean businessObjectSelect, boolean exactMatch, boolean stripEndingValue) throws TVCException
	{
		// The loop ends only by returning a result, by breaking when no ids are left, or by
		// rethrowing.
		for(;;)
		{
			try
			{
				return select(dataMap, objectIds, selectStatement, businessObjectSelect, exactMatch, stripEndingValue);
			}
			catch(TVCException t)
			{
				String msg = t.getMessage();
				boolean dbg = logger.isDebugEnabled();
				
				if( dbg )
				{
					logger.debug("Caught exception during data select:"
							+ "\nCount: " + objectIds.size()
							+ "\nStatements: " + StringUtils.concat(selectStatement, ", ")
							+ "\nFor: " + (businessObjectSelect? "businessobjects" : "relationships")
							+ "\nExact match: " + exactMatch
							+ "\nMessage: " + msg
							+ "\n------------------------------");
				}
				
				// Only a failure whose message contains "does not exist", in any letter case,
				// triggers pruning; any other TVCException is rethrown.
				if( msg != null && msg.toLowerCase().indexOf("does not exist") != -1)
				{
					if(dbg)
					{
						logger.debug("About to determine which " + (businessObjectSelect? "businessobjects" : "relationships") + " that are stale... " +
								"(workaround for Matrix bug)");
					}
					
					int count = 0;
					String[] idarr = StringUtils.toStringArray(objectIds);
					
					if( businessObjectSelect )
					{
						// An object counts as missing when its exists value is null or not exactly
						// 4 characters long.
						String values[] = BusinessObjectUtils.select(idarr, Statement.EXISTS);
						
						for(int i=0; i<values.length; i++)
						{
							if( values[i] == null || values[i].length() != 4)
							{
								if( dataMap != null )
									dataMap.remove(idarr[i]);
								
								if( objectIds.remove(idarr[i]) )
								{
									count++;
									if( dbg )
									{
										logger.debug("    Removing stale object: " + idarr[i]);
									}
								}
							}
						}
					}
					else
					{
						// A relationship counts as missing when its id select comes back empty or
						// blank.
						String values[] = RelationshipUtils.select(idarr, Statement.ID);
						
						for(int i=0; i<values.length; i++)
						{
							if( StringUtils.isOnlyWhitespaceOrEmpty(values[i]) )
							{
								if( dataMap != null )
									dataMap.remove(idarr[i]);
								
								if( objectIds.remove(idarr[i]) )
								{
									count++;
									if( dbg )
									{
										logger.debug("    Removing stale connection: " + idarr[i]);
									}
								}
							}
						}
					}
					
					if(dbg)
					{
						logger.debug("Removed " + count + " stale " + (businessObjectSelect? "businessobjects" : "relationships"));
					}
					
					// When no ids are left, the loop exits and returns the cache, or a new empty
					// map when there is none.
					if( objectIds.isEmpty() )
					{
						break;
					}
					
					// Ids remain but none were removed, so retrying would fail the same way; the
					// original exception is rethrown instead.
					if( count == 0 )
					{
						throw t;
					}
				}
				else
				{
					throw t;
				}
			}
		}
		
		return dataMap == null? new HashMap<String, SelectedData>() : dataMap;
	}
}
