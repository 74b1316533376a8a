/*
 * Composite filter that accepts a row only when every contained filter accepts it. The filters are
 * checked in insertion order, the check stops at the first rejection, and an empty list accepts
 * everything. Null filters are dropped when added. Filters can be removed one by one or by type,
 * iterated, and cloned into a new list that shares the same filter instances.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableDataFilterList implements TableDataFilter,Cloneable {

   private final List<TableDataFilter> filters = new ArrayList<TableDataFilter>();

   public TableDataFilterList() {
   }
   
   public TableDataFilterList(TableDataFilterList copy) {
      this.add(copy);
   }
   
   public TableDataFilterList(TableDataFilter[] filters) {
      this.add(filters);
   }

   public boolean accept(TableData data) {
      int len = filters.size();
      for (int i = 0; i < len; i++) {
         if (!filters.get(i).accept(data)) {
            return false;
         }
      }
      return true;
   }

   public void add(TableDataFilterList filters) {
      this.filters.addAll(filters.filters);
   }
   
   public void add(TableDataFilter[] filters) {
      for (TableDataFilter filter : filters) {
         add(filter);
      }
   }

   public void add(TableDataFilter filter) {
      if (filter != null) {
         filters.add(filter);
      }
   }
   
   public boolean contains(TableDataFilter filter) {
      return filters.contains(filter);
   }

   public void remove(TableDataFilter filter) {
      filters.remove(filter);
   }

   /**
    * Removes every filter whose class is the given type or a subtype; the index steps back after
    * each removal so the element shifted into that slot is also checked.
    */
   public synchronized void remove(Class<? extends TableDataFilter> type) {
      if (type == null) {
         throw new NullPointerException();
      }
      for (int i = 0; i < filters.size(); i++) {
         if (type.isAssignableFrom(filters.get(i).getClass())) {
            filters.remove(i--);
         }
      }
   }
   
   public Iterator<TableDataFilter> iterator() {
      return filters.iterator();
   }
   
   /**
    * Iterates only the filters of the given type or its subtypes; the predicate makes the
    * unchecked cast hold for every element.
    */
   public <T extends TableDataFilter> Iterator<T> iterator(final Class<T> type) {
      return (Iterator<T>)IteratorUtils.filteredIterator(iterator(), new Predicate<TableDataFilter>() {
         public boolean evaluate(TableDataFilter input) {
            return type.isAssignableFrom(input.getClass());
         }
      });
   }

   public void clear() {
      filters.clear();
   }

   public int size() {
      return filters.size();
   }

   public boolean isEmpty() {
      return filters.isEmpty();
   }

   /**
    * Shallow copy: a new list holding the same filter objects, built through the copy constructor
    * rather than super.clone.
    */
   public Object clone() {
      return new TableDataFilterList(this);
   }
}
