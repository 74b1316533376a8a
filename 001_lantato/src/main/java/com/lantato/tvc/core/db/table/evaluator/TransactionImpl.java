/*
 * Keeps per-transaction state across table evaluations: the table columns, a one-way new/used
 * flag, two data maps, and a history of which id sets were already fetched with which selects,
 * kept apart for relationship and business selects. Callers record each fetch with an
 * add...SelectResult method, then pass a later request through removeRedundant...Selects, which
 * strips selects already fetched for a superset of the requested ids.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.gui.table.Column;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransactionImpl implements Transaction {
	/**
	 * Only the initial capacity of the history lists; they grow past it as results are added.
	 */
	private static final int DEFAULT_LIST_SIZE = 3;

	private boolean isNew = true;
	private List<Column> columns; // Table Columns
	
	/**
	 * Index i of an ids list pairs with index i of the matching selects list, because the add
	 * methods always append one of each.
	 */
	private final List<Set<String>> relIds = new ArrayList<Set<String>>(DEFAULT_LIST_SIZE);
	private final List<Set<String>> relSel = new ArrayList<Set<String>>(DEFAULT_LIST_SIZE);
	private final List<Set<String>> busIds = new ArrayList<Set<String>>(DEFAULT_LIST_SIZE);
	private final List<Set<String>> busSel = new ArrayList<Set<String>>(DEFAULT_LIST_SIZE);
	
	private Map<String, SelectedData> relData;
	private Map<String, SelectedData> busData;
	
	public boolean isNew(){
		return isNew;
	}
	
	public void used(){
		isNew = false;
	}
	
	public void setTableColumns(List<Column> columns){
		this.columns = columns;
	}
	
	public List<Column> getTableColumns(){
		return columns;
	}
	
	
	public void removeRedundantRelSelects(Set<String> ids, Set<String> selects){
		removeRedundantSelects(ids, selects, relIds, relSel);
	}
	
	public void removeRedundantBusSelects(Set<String> ids, Set<String> selects){
		removeRedundantSelects(ids, selects, busIds, busSel);
	}

	/**
	 * Edits selects in place. With empty ids every select is dropped; otherwise a select is
	 * removed when an earlier result whose ids contain all requested ids already holds it.
	 * Example: recorded {a,b} with {name,type}, then ids {a} with {name,owner} leaves {owner}.
	 */
	private static void removeRedundantSelects(Set<String> ids, Set<String> selects, List<Set<String>> oldIds, List<Set<String>> oldSelects){
		if(ids.isEmpty()){
			selects.clear();
		}else{
			for(int i = 0; i < oldIds.size(); i++){
				Set<String> old = oldIds.get(i);
				if(old.containsAll(ids)){
					Set<String> current = oldSelects.get(i);
					Iterator<String> itr = selects.iterator();
					while(itr.hasNext()){
						String s = itr.next();
						if(current.contains(s)){
							itr.remove();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores the given sets themselves; nulls are refused before either list is touched, which
	 * keeps the lists in step.
	 */
	public void addRelSelectResult(Set<String> ids, Set<String> selects){
		if(ids == null)throw new NullPointerException();
		if(selects == null)throw new NullPointerException();
		relIds.add(ids);
		relSel.add(selects);
	}
	
	public void addBusSelectResult(Set<String> ids, Set<String> selects){
		if(ids == null)throw new NullPointerException();
		if(selects == null)throw new NullPointerException();
		busIds.add(ids);
		busSel.add(selects);
	}

	public Map<String, SelectedData> getBusData() {
		return busData;
	}

	public void setBusData(Map<String, SelectedData> busData) {
		this.busData = busData;
	}

	public Map<String, SelectedData> getRelData() {
		return relData;
	}

	public void setRelData(Map<String, SelectedData> relData) {
		this.relData = relData;
	}
}
