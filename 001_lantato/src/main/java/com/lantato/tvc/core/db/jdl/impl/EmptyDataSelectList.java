/*
 * Provides one shared, stateless empty DataSelectList: its size is zero, both iterators are empty,
 * the exact-match flag ignores writes and always reads false, and index access always throws.
 */
package com.lantato.tvc.core.db.jdl.impl;

import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.io.Serializable;
import java.util.Iterator;

public final class EmptyDataSelectList implements DataSelectList, Serializable {
   private static final long serialVersionUID = 1L;

   /**
    * Deserialization hands back the shared instance, so a deserialized copy never becomes a second
    * object.
    */
   private Object readResolve() {
      return INSTANCE;
   }

   public static DataSelectList getInstance() {
      return INSTANCE;
   }

   private EmptyDataSelectList() {
   }

   @Override
   public Iterator<DataSelect> getSelectedData() {
      return IteratorUtils2.emptyIterator();
   }

   @Override
   public int getSize() {
      return 0;
   }

   @Override
   public DataSelect getSelectedData(int index) {
      // No index is valid in an empty list, so every index throws.
      throw new IndexOutOfBoundsException();
   }

   @Override
   public void setUseExactMatch(boolean useExactMatch) {
   }

   @Override
   public boolean getUseExactMatch() {
      return false;
   }

   @Override
   public Iterator<DataSelect> iterator() {
      return IteratorUtils2.emptyIterator();
   }

   private static final EmptyDataSelectList INSTANCE = new EmptyDataSelectList();
}
