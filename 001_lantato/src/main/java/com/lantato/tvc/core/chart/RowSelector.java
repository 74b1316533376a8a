/*
 * Strategies that choose which table rows feed a chart, each returning an iterator over the
 * TableBean's rows. The two constants defer to the table's displayed or visible rows. Selected
 * filters by row id: it keeps the listed rows, or, when inverted, the visible rows that are not
 * listed.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface RowSelector
{
	public static final RowSelector CURRENT_PAGE = new RowSelector()
	{
		public Iterator<? extends TableData> getTableData(TableBean<? extends TableData> table)
		{
			return table.getDisplayedTableData();
		}
	};

	public static final RowSelector ALL = new RowSelector()
	{
		public Iterator<? extends TableData> getTableData(TableBean<? extends TableData> table)
		{
			return table.getVisibleTableData();
		}
	};

	public Iterator<? extends TableData> getTableData(TableBean<? extends TableData> table);
	
	public static class Selected implements RowSelector
	{
		private final long[] id;
		private final boolean invert;
		
		public Selected(long[] id)
		{
			this(id, false);
		}
		
		/**
		 * A null id array is treated as empty. A non-null array is stored as given, so later
		 * changes by the caller to that array show through here.
		 */
		public Selected(long[] id, boolean invert)
		{
			if (id == null)
				id = new long[0];
			
			this.id = id;
			this.invert = invert;
		}
		
		/**
		 * Returns a copy, so callers cannot alter the stored selection.
		 */
		public long[] getTableDataIDs()
		{
			long[] tmp = new long[id.length];			
			System.arraycopy(id, 0, tmp, 0, id.length);
			return tmp;
		}
		
		public boolean isInvert()
		{
			return invert;
		}

		public Iterator<? extends TableData> getTableData(TableBean<? extends TableData> table)
		{
			// An empty selection short-circuits: inverted means every visible row, otherwise no
			// rows. A non-inverted selection draws its rows from getTableData, while an inverted
			// one draws from getVisibleTableData.
			if (id.length == 0)
			{
				if (invert)
					return table.getVisibleTableData();
				else
					return IteratorUtils2.emptyIterator();
			}
			else if (invert)
				return new SelectedDataIterator(table.getVisibleTableData(), id, invert);
			else
				return new SelectedDataIterator(table.getTableData(), id, invert);
		}
		
		/**
		 * Lookahead filter: next holds one prefetched matching row. hasNext fills it and next
		 * clears it, so repeated hasNext calls do not skip rows.
		 */
		private static class SelectedDataIterator
			implements Iterator<TableData>
		{
			private final Iterator<? extends TableData> itr;
			private final long[] selected;
			private final boolean invert;
			private TableData next;
			
			SelectedDataIterator(Iterator<? extends TableData> itr, long[] selected, boolean invert)
			{
				this.itr = itr;
				this.selected = selected;
				this.invert = invert;
			}
			
			public boolean hasNext()
			{
				TableData tmp;
				
				if (next == null)
				{
					while (itr.hasNext())
					{
						tmp = itr.next();
						// XOR with invert keeps listed rows normally and unlisted rows when
						// inverted. For example, with ids {3, 7}, row 7 passes unless invert is
						// set.
						if (hasId(tmp.getId()) ^ invert)
						{
							next = tmp;
							break;
						}
					}
				}
				
				return next != null;
			}
			
			/**
			 * Linear scan, so each row costs one pass over the id array.
			 */
			private boolean hasId(long id)
			{
				for (long element : selected)
				{
					if (element == id)
						return true;
				}
				
				return false;
			}
			
			public TableData next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				
				TableData current = next;
				next = null;
				
				return current;
			}
			
			public void remove()
			{
				throw new UnsupportedOperationException("remove() not supported");
			}			
		}
	}
}
