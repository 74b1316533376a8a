/*
 * Evaluates a data handler class for a set of objects. Each object id, with an optional
 * relationship id, becomes a TableEntry. evaluate builds a one-column ConfigurableTable whose
 * column uses the given handler class and settings, runs it with a read-only throwaway client, and
 * reads the first cell of each entry's row back as a display string. The single-object and array
 * forms wrap this same path. The toEntryList overloads build entry lists from arrays or from maps
 * keyed id and id[connection].
 */
package com.lantato.tvc.core.db.table.evaluator.datahandler;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.MapListUtils;
import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.db.table.evaluator.EntryProcessor;
import com.lantato.tvc.core.db.table.evaluator.Transaction;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.gui.table.impl.ConfigurableColumn;
import com.lantato.tvc.core.gui.table.impl.ConfigurableTable;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataHandlerUtils {
	private static final Logger logger = Logger.getLogger(DataHandlerUtils.class);
	
	/**
	 * Evaluates one object and returns the first cell of its row, or null when no row or cell was
	 * produced.
	 */
	public static Cell evaluateCell(String objectId, Environment env, String dataHandlerClass, Map<String, ?> settingsMap)throws TVCException{
		return evaluateAndGetEntry(objectId, env, dataHandlerClass, settingsMap).getCell();
	}
	
	/**
	 * Single-object variant returning the joined display value, or an empty string when nothing
	 * was produced.
	 */
	public static String evaluate(String objectId, Environment env, String dataHandlerClass, Map<String, ?> settingsMap)throws TVCException{
		return evaluateAndGetEntry(objectId, env, dataHandlerClass, settingsMap).getDisplayValue();
	}
	
	/**
	 * Passes a null result collection, so nothing is collected and the caller reads the value
	 * straight from the returned entry.
	 */
	private static TableEntry evaluateAndGetEntry(String objectId, Environment env, String dataHandlerClass, Map<String, ?> settingsMap)throws TVCException{
		TableEntry entry = new TableEntry(objectId);
		List<TableClient.Entry> l = new ArrayList<TableClient.Entry>(1);
		l.add(entry);
		evaluate(null, l, env, dataHandlerClass, settingsMap);
		return entry;
	}
	
	public static String[] evaluate(String[] objectId, Environment env, String dataHandlerClass, Map<String, ?> settingsMap)throws TVCException{
		return StringUtils.toStringArray(evaluate(new ArrayList(), toEntryList(objectId), env, dataHandlerClass, settingsMap));
	}
	
	/**
	 * Evaluates every entry through one column driven by dataHandlerClass and appends each entry's
	 * display value to result in entry order; with a null result nothing is collected and null is
	 * returned.
	 */
	public static Collection<String> evaluate(Collection<String> result, List<TableClient.Entry> entryList, Environment env, String dataHandlerClass, Map<String, ?> settingsMap)throws TVCException{
		
		// Build a table
		ConfigurableTable t = new ConfigurableTable();
		ColumnSettingsImpl cs = new ColumnSettingsImpl();
		if(settingsMap != null)cs.toMap().putAll(settingsMap);

		// These are set after settingsMap is copied, so the column gets the given handler class
		// and a cleared program and function even if the map named others.
		cs.setDataHandlerClass(dataHandlerClass);
		cs.setProgram(null);
		cs.setFunction(null);
		ConfigurableColumn col = t.addColumn(cs, env);
		col.setName("JPO Column");
		col.init();
		// Minimal client that is read-only, has no transaction or entry processors, allows no
		// reloads or cell reuse, and evaluates every column; its setColumns, setTransaction and
		// setStale do nothing.
		TableClient tc = new TableClient() {
			@Override
			public boolean allowTableReload() {
				return false;
			}

			@Override
			public List<Entry> getEntryList() {
				return entryList;
			}

			@Override
			public EntryProcessor[] getEntryProcessors() {
				return null;
			}

			@Override
			public boolean isReadOnly() {
				return true;
			}

			@Override
			public void setColumns(List<Column> columns) throws AbortEvaluationException {
			}

			@Override
			public boolean isEvaluateColumn(Column column) {
				return true;
			}

			@Override
			public boolean allowReuseCells() {
				return false;
			}

			@Override
			public boolean isTransactionAware() {
				return false;
			}

			@Override
			public Transaction getTransaction() {
				return null;
			}

			@Override
			public void setTransaction(Transaction transaction) {
			}

			@Override
			public void setStale(Entry entry) {
			}
			
		};
		if(logger.isDebugEnabled()){
			logger.debug("About to evaluate table [dataHandlerClass="+dataHandlerClass+", columns="+t.getColumns().size()+"]");
		}
		t.evaluate(tc, env); // Evaluate columns
		
		if(logger.isDebugEnabled()){
			int size = entryList.size();
			logger.debug("Will return "+size+" row"+(size>1?"s":"")+" of data!");
		}
		
		// Collect the result;
		if(result != null){
			for(int i = 0; i < entryList.size(); i++){
				// Every entry must be a TableEntry, as the toEntryList methods build; any other
				// Entry type makes this cast throw ClassCastException.
				TableEntry entry = (TableEntry)entryList.get(i);
				result.add(entry.getDisplayValue());
			}
		}
		return result;
	}
	
	private static List<TableClient.Entry> toEntryList(String[] objectId) {
		List<TableClient.Entry> ret = new ArrayList<TableClient.Entry>(objectId.length);
		for(String element : objectId){
			ret.add(new TableEntry(element));
		}
		return ret;
	}
	
	
	/**
	 * 
	 * @param objectList Map with keys {id,id[connection]}
	 * @return List<Entry>
	 */
	public static List<TableClient.Entry> toEntryList(List<Map<?,?>> objectList){
		List<TableClient.Entry> ret = MapListUtils.newMapList();
		Iterator<Map<?,?>> itr = objectList.iterator();
		while(itr.hasNext()){
			Map<?,?> map = itr.next();
			// Blank ids become null through trimToNull; a non-String value under either key throws
			// ClassCastException.
			String oid = (String)map.get("id");
			String rid = (String)map.get("id[connection]");
			ret.add(new TableEntry(StringUtils.trimToNull(oid), StringUtils.trimToNull(rid)));
		}
		return ret;
	}
	
	public static List<TableClient.Entry> toEntryList(String[] oids, String[] rids){
		List<TableClient.Entry> mapList = MapListUtils.newMapList();
		//Row rid[intern]    	Row oid
		//0  rid.0    	        0   oid.0
		//1  rid.1	            1   oid.1
		//   	                2   oid.2
		if(mapList == null)return null;
		
		// Aligns rids to the end of oids. With 3 oids and 2 rids diff is 1, so oid 0 gets no
		// relationship, oid 1 pairs with rid 0 and oid 2 with rid 1; with more rids than oids diff
		// is negative and the leading surplus rids are skipped.
		int diff = oids.length-rids.length;
		for(int i = 0; i < oids.length; i++){
			if(i < diff){
				mapList.add(new TableEntry(oids[i]));
			}else{
		    	mapList.add(new TableEntry(oids[i], rids[i-diff]));
			}
		}
		return mapList;
	}
	
	/**
	 * Carries only an object id, an optional relationship id and the row handed to setRow; its Map
	 * methods act as an always-empty map that ignores writes, and its flags are fixed.
	 */
	public static class TableEntry implements TableClient.Entry{
		private final String objectId; 
		private final String relId;
		private Row row;
		
		
		protected TableEntry(String objectId){
			this.objectId = objectId;
			this.relId 	  = null;
		}

		protected TableEntry(String objectId, String relId){
			this.objectId = objectId;
			this.relId = relId;
		}
		
		/**
		 * Reads the row stored by setRow; with a single evaluated column the value sits in cell 0.
		 */
		protected Cell getCell(){
			if(row != null){
				if(row.getCellCount() > 0){
					return row.getCellAt(0);
				}
			}
			return null;
		}
		
		/**
		 * Joins the display values of all cell values with no separator, so values A and B give
		 * AB.
		 */
		protected String getDisplayValue(){
			Cell c = getCell();
			if(c != null){
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < c.getValueCount(); i++) {
					buf.append(c.getValueAt(i).getDisplayValue());
				}
				return buf.toString();
			}
			return "";
		}
		
		
		@Override
		public void setRow(Row row) throws AbortEvaluationException {
			this.row = row;
		}

		@Override
		public String getObjectId() {
			return objectId;
		}

		@Override
		public String getRelationshipId() {
			return relId;
		}

		@Override
		public Row getRow() {
			return null;
		}

		@Override
		public boolean isHighlighted() {
			return false;
		}

		@Override
		public boolean isNavigable() {
			return true;
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public boolean isSelected() {
			return false;
		}

		@Override
		public boolean isVisible() {
			return true;
		}

		@Override
		public void setHighlighted(boolean highlighted) {
		}

		@Override
		public void setNavigable(boolean navigable) {
		}

		@Override
		public void setSelectable(boolean selectable) {
		}

		@Override
		public void setSelected(boolean selected) {
		}

		@Override
		public void setVisible(boolean visible) {
		}

		@Override
		public void clear() {
		}

		@Override
		public boolean containsKey(Object key) {
			return false;
		}

		@Override
		public boolean containsValue(Object value) {
			return false;
		}

		@Override
		public Set<java.util.Map.Entry<Object, Object>> entrySet() {
			return Collections.emptySet();
		}

		@Override
		public Object get(Object key) {
			return null;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public Set<Object> keySet() {
			return Collections.emptySet();
		}

		@Override
		public Object put(Object key, Object value) {
			return null;
		}

		@Override
		public void putAll(Map<? extends Object, ? extends Object> t) {
		}

		@Override
		public Object remove(Object key) {
			return null;
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public Collection<Object> values() {
			return Collections.emptyList();
		}
	}
}
