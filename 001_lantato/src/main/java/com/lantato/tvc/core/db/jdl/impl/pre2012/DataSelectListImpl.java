/*
 * Presents the structure returned by a JDL select as a list of per-row views. objects holds a
 * string table (objects.strings) and one row per selected id (objects.list); each row entry points
 * into that table through nameIndex and valueIndex and carries a raw type. DataSelectImpl reads
 * one row by index and finds values either by exact key equality or by Statement matching; match
 * results are memoized in a static cache shared by all instances. A multi-valued result is stored
 * as one string split by MX_VALUE_SEPARATOR, which ValueIterator walks. Each view copies the
 * list's exact-match flag when it is created.
 */
package com.lantato.tvc.core.db.jdl.impl.pre2012;

import com.matrixone.jdl.bosSelectObjectsDataSt;
import com.matrixone.jdl.bosSelectObjectsSt;
import com.matrixone.jdl.bosSelectValueSt;
import com.matrixone.jdl.bosStringSt;
import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.SingleItemIterator;
import com.lantato.tvc.core.util.SoftMap;
import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class DataSelectListImpl implements DataSelectList, Serializable 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Separates the values of a multi-valued select inside one string entry, so the entry a,
	 * separator, b holds the two values a and b.
	 */
	private static final char MX_VALUE_SEPARATOR = '\07';
	
	private final bosSelectObjectsSt objects;
	
	/**
	 * Default mode copied into each view when it is built, so changing it affects only views
	 * created afterwards. False means keys are compared with Statement.match.
	 */
	private boolean exactMatch;
	
	// Per statement: cached results of matching select keys against the statement
	private static Map<String, Map<String, Boolean>> stmtMatchCache = new SoftMap<String, Map<String, Boolean>>();
	
	
	/**
	 * Walks rows 0 to getSize()-1 and creates a new view on each call to next.
	 */
	protected class DataIterator implements Iterator<DataSelect>
	{
		private int i = 0;
		
		public boolean hasNext() 
		{
			return i < objects.list.length;
		}

		public DataSelect next()
		{
			return new DataSelectImpl(i++);
		}

		public void remove() 
		{
			throw new UnsupportedOperationException();
		}
	}
	
	/*
	 * Prints the content of the statement match cache to System.out.
	 */
	public static void debugCache() 
	{
		// Holding the outer lock for the whole dump stops matches() from adding statements during
		// the iteration. Each inner map is also locked while it is read, because matches() writes
		// to it under that same lock.
		synchronized (stmtMatchCache)
		{
			Iterator<String> itr = stmtMatchCache.keySet().iterator();
			StringBuilder buf = new StringBuilder();
			buf.append("\nStatement Cache Size:").append(stmtMatchCache.size());
			while (itr.hasNext()) 
			{
				String statement = itr.next();
				Map<String, Boolean> values = stmtMatchCache.get(statement);
				buf.append("\n\tStatement: ").append(statement);
				if (values == null) 
				{
					buf.append(" (Empty) ");
					continue;
				}
				synchronized (values) 
				{
					if (values.isEmpty()) 
					{
						buf.append(" (Empty) ");
					}
					else 
					{
						buf.append(" (").append(values.size()).append(") ");
						buf.append("\n\t\tItems: ");
						
						Iterator<String> itr2 = values.keySet().iterator();
						while (itr2.hasNext()) 
						{
							String s = itr2.next();
							buf.append("\n\t\t\t").append(s).append(" = ").append(values.get(s));
						}
					}
				}
			}
			System.out.println(buf.toString());
		}
	}
	
	/**
	 * Answers whether select key s matches statement. The Boolean result is kept in stmtMatchCache
	 * under the statement text and the key, so lookups from other rows and other instances reuse
	 * it.
	 */
	private boolean matches(String statement, String s)
	{
		Map<String, Boolean> m = stmtMatchCache.get(statement);
		// Checked without the lock and then again under it, so two callers that both miss do not
		// each install an inner map and lose one of them.
		if (m == null)
		{
			synchronized (stmtMatchCache) 
			{
				m = stmtMatchCache.get(statement);
				if (m == null) 
				{
					m = new SoftMap<String, Boolean>();
					stmtMatchCache.put(statement, m);
				}
			}
		}
		Boolean retval = m.get(s);
		if (retval == null)
		{
			// Locking the per-statement map instead of the outer cache lets different statements
			// fill their entries in parallel.
			synchronized (m) 
			{
				retval = m.get(s);
				if (retval == null) 
				{
					if (new Statement(statement).match(s)) retval = Boolean.TRUE;
					else                                   retval = Boolean.FALSE;
					m.put(s, retval);
				}
			}
		}
		return retval;
	}
	
	
	/*
	 * Iterates over the values of a multi-value string separated by MX_VALUE_SEPARATOR.
	 */
	protected class ValueIterator implements Iterator<String>
	{
		/**
		 * firstIndex is the start of the value to return next, and nextIndex is the separator or
		 * string end that closes it. firstIndex past the string length marks the end.
		 */
		int firstIndex = 0, nextIndex;
		
		String next;
		
		final String valueStr;
		
		/**
		 * index must be the position of the first separator in valueStr. The first value is
		 * computed here, so hasNext only needs to check next.
		 */
		protected ValueIterator(int index, String valueStr) 
		{
			this.nextIndex = index;
			this.valueStr = valueStr;
			next = initNext();
		}

		public boolean hasNext() 
		{
			return next != null;
		}

		public String next() 
		{
			String curr = next;
			next = initNext();
			return curr;
		}
		
		public void remove() 
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Worked example with "a", separator, "b" (length 3, separator at 1): the first call
		 * returns "a" and sets firstIndex 2 and nextIndex 3. The second returns "b" and sets
		 * firstIndex 4, past the length, so the third returns null. A trailing separator yields a
		 * final empty string.
		 */
		private String initNext() 
		{
			if (firstIndex > valueStr.length()) 
			{
				return null;
			}
			String s = valueStr.substring(firstIndex, nextIndex);
			firstIndex = nextIndex + 1;
			if (firstIndex <= valueStr.length()) 
			{
				nextIndex = valueStr.indexOf(MX_VALUE_SEPARATOR, firstIndex);
				if (nextIndex == -1) 
				{
					nextIndex = valueStr.length();
				}
			}
			return new String(s);
		}
	}
	
	/**
	 * Read-only view of row index of objects.list. Every lookup scans that row's entries in order.
	 */
	protected class DataSelectImpl implements DataSelect, Serializable 
	{
		private static final long serialVersionUID = 1L;

		protected final int index;
		
		/**
		 * Per-view flag, initialised from the list and changeable without affecting the list or
		 * other views.
		 */
		private boolean exact;

		private class KeyIterator implements Iterator<String>
		{	
			private int count = 0;
			public boolean hasNext() 
			{
				return count < objects.list[index].array.length;
			}
			public String next() 
			{
				// Resolves the entry's nameIndex through the shared string table to get the select
				// key text.
				return objects.strings[objects.list[index].array[count++].nameIndex].str;
			}
			public void remove() 
			{
				throw new UnsupportedOperationException();
			}
		}
		
		protected DataSelectImpl(int index)
		{
			this.index = index;
			exact = exactMatch;
		}

		public void setUseExactMatch(boolean useExactMatch)
		{
			exact = useExactMatch;
		}

		public boolean getUseExactMatch() 
		{
			return exact;
		}

		public Iterator<String> getSelectKeys() 
		{
			return new KeyIterator();
		}

		public Iterator<String> getSelectValues(Statement statement) 
		{
			if (statement != null) 
			{
				return getSelectValues(statement.getStatement());
			}
			return IteratorUtils2.emptyIterator();
		}

		public Iterator<String> getSelectValues(String statement) 
		{	
			if (statement != null) 
			{
				// In exact mode keys are compared with String.equals; otherwise each key is tested
				// against statement through matches().
				if (exact) return getSelectValuesExact(statement);
				else       return getSelectValuesMatch(statement);
			}
			return IteratorUtils2.emptyIterator();
		}

		public String getSelectValue(Statement statement)
		{
			if (statement != null) 
			{
				return getSelectValue(statement.getStatement());
			}
			return null;
		}

		public String getSelectValue(String statement)
		{
			if (statement != null) 
			{
				if (exact) return getSelectValueExact(statement);
				else       return getSelectValueMatch(statement);
			}
			return null;
		}

		public int getDataType(String statement) 
		{
			if (statement != null)
			{
				if (exact) return getDataTypeExact(statement);
				else       return getDataTypeMatch(statement);
			}
			// 0 is returned for a null statement, the same value that is used when no key matches
			// or when types conflict.
			return 0;
		}

		public int getDataType(Statement statement) 
		{
			if (statement != null) 
			{
				return getDataType(statement.getStatement());
			}
			return 0;
		}
		
		/**
		 * Returns the translated type of the first key equal to selectKey, or 0 if no key is
		 * equal.
		 */
		protected int getDataTypeExact(String selectKey) 
		{
			bosStringSt[] str = objects.strings;
			bosSelectValueSt[] array = objects.list[index].array;
			
			for (int i = 0; i < array.length; ++i) 
			{
				if (str[array[i].nameIndex].str.equals(selectKey)) 
				{
					return AttributeUtils.translateFromMatrixType(array[i].type);				}
			}
			return 0;
		}
		/**
		 * All matching keys must share one raw type: two matches of type 3 give
		 * translateFromMatrixType(3), while types 3 and 5 give 0. With no match, -1 itself is
		 * passed to the translation.
		 */
		protected int getDataTypeMatch(String statement) 
		{
			short type = -1; // -1 means no matching key found yet
			
			bosStringSt[] str = objects.strings;
			bosSelectValueSt[] array = objects.list[index].array;
			
			for (int i = 0; i < array.length; ++i) 
			{
				String key = str[array[i].nameIndex].str;
				if (matches(statement, key)) 
				{
					short tmp = array[i].type;
					if (type == -1) type = tmp;
					else 
					{
						if (type != tmp) 
						{
							// Not allowed to return a data type if we have several different data types...
							return 0;
						}
					}
				}
			}
			
			return AttributeUtils.translateFromMatrixType(type);
		}

		/**
		 * Only the first value of the first equal key is returned, so a stored value x, separator,
		 * y yields x.
		 */
		protected String getSelectValueExact(String statement) 
		{
			bosStringSt[] str = objects.strings;
			bosSelectValueSt[] array = objects.list[index].array;

			for (int i = 0; i < array.length; ++i) 
			{
				if (str[array[i].nameIndex].str.equals(statement)) 
				{
					String s = str[array[i].valueIndex].str;
					int sepIndex = s.indexOf(MX_VALUE_SEPARATOR);
					if (sepIndex == -1) 
					{
						return s;
					}
					return s.substring(0, sepIndex);
				}
			}
			return null;
		}
		
		/**
		 * Uses the first key that matches and ignores later matches. A multi-value entry
		 * contributes only its part before the first separator.
		 */
		protected String getSelectValueMatch(String statement)
		{
			bosStringSt[] str = objects.strings;
			bosSelectValueSt[] array = objects.list[index].array;
			
			for (int i = 0; i < array.length; ++i) 
			{
				String key = str[array[i].nameIndex].str;
				if (matches(statement, key)) 
				{
					String value = str[array[i].valueIndex].str;
					int sepIndex = value.indexOf(MX_VALUE_SEPARATOR);
					if (sepIndex == -1) 
					{
						return value;
					}
					return value.substring(0, sepIndex);
				}
			}
			return null;
		}

		/**
		 * Only the first key equal to selectKey contributes. Its value is split starting from the
		 * separator already found.
		 */
		protected Iterator<String> getSelectValuesExact(String selectKey) 
		{
			bosStringSt[] str = objects.strings;
			bosSelectValueSt[] array = objects.list[index].array;

			for (int i = 0; i < array.length; ++i) 
			{
				if (str[array[i].nameIndex].str.equals(selectKey)) 
				{
					String s = str[array[i].valueIndex].str;
					int sepIndex = s.indexOf(MX_VALUE_SEPARATOR);
					if (sepIndex == -1) 
					{
						return new SingleItemIterator<String>(s);
					}
					return new ValueIterator(sepIndex, s);
				}
			}
			return IteratorUtils2.emptyIterator();
		}

		/**
		 * Chains the values of every matching key in row order and finds each next matching entry
		 * lazily. pos is the next entry to examine.
		 */
		protected Iterator<String> getSelectValuesMatch(final String statement)
		{
			return new Iterator<String>() 
			{
				private int pos = 0;
				
				private Iterator<String> values = maybeMoreValues();

				public boolean hasNext()
				{
					return values != null && values.hasNext();
				}

				// Once the current entry's values are used up, moves to the next matching entry,
				// so hasNext stays accurate without further lookahead.
				public String next() 
				{
					if (values != null && values.hasNext())
					{
						String o = values.next();
						if (!values.hasNext()) 
						{
							values = maybeMoreValues();
						}
						return o;
					}
					throw new NoSuchElementException();
				}

				public void remove() 
				{
					throw new UnsupportedOperationException();
				}
				
				// Scans from pos to the first matching entry and advances pos past it. It returns
				// null when the row is exhausted, which ends the iteration.
				private Iterator<String> maybeMoreValues()
				{
					bosStringSt[] str = objects.strings;
					bosSelectValueSt[] array = objects.list[index].array;

					Iterator<String> itr = null;
					
					while (itr == null && pos < array.length) 
					{
						String key = str[array[pos].nameIndex].str;
						if (matches(statement, key)) 
						{
							String s = str[array[pos].valueIndex].str;
							int sepIndex = s.indexOf(MX_VALUE_SEPARATOR);
							if (sepIndex == -1) 
							{
								itr = new SingleItemIterator<String>(s);
							}
							else 
							{
								itr = new ValueIterator(sepIndex, s);
							}
						}
						++pos;
					}
					return itr;
				}
			};
		}

		@Override
		public String[] getSelectValuesAsArray(Statement statement) 
		{
			return StringUtils.toStringArray(getSelectValuesAsList(statement));
		}

		@Override
		public String[] getSelectValuesAsArray(String statement) 
		{
			return StringUtils.toStringArray(getSelectValuesAsList(statement));
		}

		@Override
		public List<String> getSelectValuesAsList(Statement statement) 
		{
			return (List<String>)addSelectValues(statement, new ArrayList<String>());
		}

		@Override
		public List<String> getSelectValuesAsList(String statement) 
		{
			return (List<String>)addSelectValues(statement, new ArrayList<String>());
		}

		@Override
		public Collection<String> addSelectValues(Statement statement, Collection<String> rv) 
		{
			// A null collection is replaced by a new ArrayList. Values are appended after whatever
			// rv already holds, and rv is returned.
			if (rv == null) rv = new ArrayList<String>();
			Iterator<String> i = getSelectValues(statement);
			while (i.hasNext()) 
			{
				rv.add(i.next());
			}
			return rv;
		}

		@Override
		public Collection<String> addSelectValues(String statement, Collection<String> rv) 
		{
			if (rv == null) rv = new ArrayList<String>();
			Iterator<String> i = getSelectValues(statement);
			while (i.hasNext()) 
			{
				rv.add(i.next());
			}
			return rv;
		}

		/**
		 * Filters every key with Statement.match directly, ignoring both the exact-match flag and
		 * the match cache.
		 */
		@Override
		public Iterator<String> getSelectKeys(Statement statement) 
		{
			return IteratorUtils.filteredIterator(getSelectKeys(), new Predicate<String>() 
			{
				@Override
				public boolean evaluate(String s) 
				{
					return statement.match(s);
				}
			});
		}
	}
	
	
	public DataSelectListImpl(bosSelectObjectsDataSt data) 
	{
		this.objects = data.objects;
	}

	public void setUseExactMatch(boolean exactMatch) 
	{
		this.exactMatch = exactMatch;
	}


	public boolean getUseExactMatch() 
	{
		return exactMatch;
	}
	
	public int getSize() 
	{
		return objects.list.length;
	}

	public Iterator<DataSelect> getSelectedData()
	{
		return new DataIterator();
	}
	
	public Iterator<DataSelect> iterator() 
	{
		return getSelectedData();
	}

	/**
	 * Builds a new view on each call, so views obtained earlier keep their own exact-match
	 * setting.
	 */
	public DataSelect getSelectedData(int index)
	{
		if (index < 0 || index >= objects.list.length) 
		{
			throw new IndexOutOfBoundsException();
		}
		return new DataSelectImpl(index);
	}
}
