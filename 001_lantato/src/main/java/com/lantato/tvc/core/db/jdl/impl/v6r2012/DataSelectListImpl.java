package com.lantato.tvc.core.db.jdl.impl.v6r2012;

import com.matrixone.jdl.bosSelectObjectsDataSt;
import com.matrixone.jdl.bosSelectObjectsSt;
import com.matrixone.jdl.bosSelectValueSt;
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

public class DataSelectListImpl implements DataSelectList, Serializable {

	private static final long serialVersionUID = 1L;

	private static final char MX_VALUE_SEPARATOR = '\u0007';

	private final bosSelectObjectsSt objects;
	private boolean exactMatch;

	protected class DataIterator implements Iterator<DataSelect> {

		private int i = 0;

		@Override
		public boolean hasNext() {
			return i < objects.list.length;
		}

		@Override
		public DataSelect next() {
			return new DataSelectImpl(i++);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private static Map<String, Map<String, Boolean>> stmtMatchCache = new SoftMap<String, Map<String, Boolean>>();

	public static void debugCache() {
		synchronized (stmtMatchCache) {
			Iterator<String> itr = stmtMatchCache.keySet().iterator();
			StringBuilder buf = new StringBuilder();
			buf.append("\nStatement Cache Size:").append(stmtMatchCache.size());
			while (itr.hasNext()) {
				String statement = itr.next();
				Map<String, Boolean> values = stmtMatchCache.get(statement);
				buf.append("\n\tStatement: ").append(statement);
				synchronized (values) {
					if (values != null && !values.isEmpty()) {
						buf.append(" (").append(values.size()).append(") ");
						buf.append("\n\t\tItems: ");
						Iterator<String> itr2 = values.keySet().iterator();
						while (itr2.hasNext()) {
							String s = itr2.next();
							buf.append("\n\t\t\t").append(s).append(" = ").append(values.get(s));
						}

					} else {
						buf.append(" (Empty) ");
					}
				}
			}
			System.out.println(buf.toString());
		}
	}

	private boolean matches(String statement, String s) {
		Map<String, Boolean> m = stmtMatchCache.get(statement);
		if (m == null) {
			synchronized (stmtMatchCache) {
				m = stmtMatchCache.get(statement);
				if (m == null) {
					m = new SoftMap<String, Boolean>();
					stmtMatchCache.put(statement, m);
				}
			}
		}
		Boolean retval = m.get(s);
		if (retval == null) {
			synchronized (m) {
				retval = m.get(s);
				if (retval == null) {
					if (new Statement(statement).match(s)) {
						retval = Boolean.TRUE;
					} else {
						retval = Boolean.FALSE;
					}
					m.put(s, retval);
				}
			}
		}
		return retval.booleanValue();
	}

	protected class ValueIterator implements Iterator<String> {

		int firstIndex = 0;
		int nextIndex;
		String next;
		final String valueStr;

		protected ValueIterator(final int index, final String valueStr) {
			this.nextIndex = index;
			this.valueStr = valueStr;
			this.next = initNext();
		}

		@Override
		public boolean hasNext() {
			return this.next != null;
		}

		@Override
		public String next() {
			String curr = this.next;
			this.next = initNext();
			return curr;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		private String initNext() {
			if (this.firstIndex > valueStr.length()) {
				return null;
			}
			String s = valueStr.substring(this.firstIndex, this.nextIndex);
			this.firstIndex = this.nextIndex + 1;
			if (this.firstIndex <= valueStr.length()) {
				this.nextIndex = valueStr.indexOf(MX_VALUE_SEPARATOR, this.firstIndex);
				if (this.nextIndex == -1) {
					this.nextIndex = valueStr.length();
				}
			}
			return new String(s);
		}

	}

	protected class DataSelectImpl implements DataSelect, Serializable {

		private static final long serialVersionUID = 1L;

		protected final int index;
		private boolean exact;

		private class KeyIterator implements Iterator<String> {

			private int count = 0;

			@Override
			public boolean hasNext() {
				return count < objects.list[index].array.length;
			}

			@Override
			public String next() {
				return objects.strings_2[objects.list[index].array[count++].nameIndex];
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		}

		protected DataSelectImpl(final int index) {
			this.index = index;
			exact = exactMatch;
		}

		@Override
		public void setUseExactMatch(final boolean useExactMatch) {
			this.exact = useExactMatch;
		}

		@Override
		public boolean getUseExactMatch() {
			return exact;
		}

		@Override
		public Iterator<String> getSelectKeys() {
			return new KeyIterator();
		}

		@Override
		public Iterator<String> getSelectValues(final Statement statement) {
			if (statement != null) {
				return this.getSelectValues(statement.getStatement());
			} else {
				return IteratorUtils2.emptyIterator();
			}
		}

		@Override
		public Iterator<String> getSelectValues(final String statement) {
			if (statement != null) {
				if (this.exact) {
					return this.getSelectValuesExact(statement);
				} else {
					return this.getSelectValuesMatch(statement);
				}
			} else {
				return IteratorUtils2.emptyIterator();
			}
		}

		@Override
		public String getSelectValue(final Statement statement) {
			if (statement != null) {
				return getSelectValue(statement.getStatement());
			}
			return null;
		}

		@Override
		public String getSelectValue(final String statement) {
			if (statement != null) {
				if (this.exact) {
					return this.getSelectValueExact(statement);
				} else {
					return this.getSelectValueMatch(statement);
				}
			} else {
				return null;
			}
		}

		@Override
		public int getDataType(final String statement) {
			if (statement != null) {
				if (this.exact) {
					return this.getDataTypeExact(statement);
				} else {
					return this.getDataTypeMatch(statement);
				}
			} else {
				return 0;
			}
		}

		@Override
		public int getDataType(final Statement statement) {
			if (statement != null) {
				return getDataType(statement.getStatement());
			}
			return 0;
		}

		protected int getDataTypeExact(final String selectKey) {
			String[] strings = objects.strings_2;
			bosSelectValueSt[] array = objects.list[this.index].array;
			for (int i = 0; i < array.length; i++) {
				if (strings[array[i].nameIndex].equals(selectKey)) {
					return AttributeUtils.translateFromMatrixType(array[i].type);
				}
			}
			return 0;
		}

		protected int getDataTypeMatch(final String statement) {
			short type = -1;
			String[] strings = objects.strings_2;
			bosSelectValueSt[] array = objects.list[this.index].array;
			for (int i = 0; i < array.length; i++) {
				String key = strings[array[i].nameIndex];
				if (matches(statement, key)) {
					short tmp = array[i].type;
					// If we reuse a statement in a select, the first one
					// declares the actual type of the element
					if (type == -1) {
						type = tmp;
					} else if (type != tmp) {
						// Type not consistent
						return 0;
					}
				}
			}
			return AttributeUtils.translateFromMatrixType(type);
		}

		protected String getSelectValueExact(final String statement) {
			String[] strings = objects.strings_2;
			bosSelectValueSt[] array = objects.list[this.index].array;
			for (int i = 0; i < array.length; i++) {
				if (strings[array[i].nameIndex].equals(statement)) {
					final String s = strings[array[i].valueIndex];
					final int sepIndex = s.indexOf(MX_VALUE_SEPARATOR);
					if (sepIndex == -1) {
						return s;
					} else {
						return s.substring(0, sepIndex);
					}
				}
			}
			return null;
		}

		protected String getSelectValueMatch(final String statement) {
			String[] strings = objects.strings_2;
			bosSelectValueSt[] array = objects.list[this.index].array;
			for (int i = 0; i < array.length; i++) {
				String key = strings[array[i].nameIndex];
				if (matches(statement, key)) {
					final String value = strings[array[i].valueIndex];
					final int sepIndex = value.indexOf(MX_VALUE_SEPARATOR);
					if (sepIndex == -1) {
						return value;
					} else {
						return value.substring(0, sepIndex);
					}
				}
			}
			return null;
		}

		protected Iterator<String> getSelectValuesExact(final String selectKey) {
			String[] strings = objects.strings_2;
			bosSelectValueSt[] array = objects.list[this.index].array;
			for (int i = 0; i < array.length; i++) {
				if (strings[array[i].nameIndex].equals(selectKey)) {
					final String s = strings[array[i].valueIndex];
					final int sepIndex = s.indexOf(MX_VALUE_SEPARATOR);
					if (sepIndex == -1) {
						return new SingleItemIterator<String>(s);
					} else {
						return new ValueIterator(sepIndex, s);
					}
				}
			}
			return IteratorUtils2.emptyIterator();
		}

		protected Iterator<String> getSelectValuesMatch(final String statement) {
			return new Iterator<String>() {

				private int pos = 0;
				private Iterator<String> values = maybeMoreValues();

				@Override
				public boolean hasNext() {
					return values != null && values.hasNext();
				}

				@Override
				public String next() {
					if (values != null && values.hasNext()) {
						String o = values.next();
						if (!values.hasNext()) {
							values = maybeMoreValues();
						}
						return o;
					} else {
						throw new NoSuchElementException();
					}
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}

				private Iterator<String> maybeMoreValues() {
					String[] strings = objects.strings_2;
					bosSelectValueSt[] array = objects.list[index].array;
					Iterator<String> itr = null;
					while (itr == null && pos < array.length) {
						String key = strings[array[pos].nameIndex];
						if (matches(statement, key)) {
							String s = strings[array[pos].valueIndex];
							int sepIndex = s.indexOf(MX_VALUE_SEPARATOR);
							if (sepIndex == -1) {
								itr = new SingleItemIterator<String>(s);
							} else {
								itr = new ValueIterator(sepIndex, s);
							}
						}
						pos++;
					}
					return itr;
				}

			};
		}

		@Override
		public String[] getSelectValuesAsArray(final Statement statement) {
			return StringUtils.toStringArray(getSelectValuesAsList(statement));
		}

		@Override
		public String[] getSelectValuesAsArray(final String statement) {
			return StringUtils.toStringArray(getSelectValuesAsList(statement));
		}

		@Override
		public List<String> getSelectValuesAsList(final Statement statement) {
			return (List) addSelectValues(statement, new ArrayList());
		}

		@Override
		public List<String> getSelectValuesAsList(final String statement) {
			return (List) addSelectValues(statement, new ArrayList());
		}

		@Override
		public Collection<String> addSelectValues(Statement statement, Collection<String> rv) {
			if (rv == null) {
				rv = new ArrayList<String>();
			}
			for (Iterator<String> i = getSelectValues(statement); i.hasNext();) {
				rv.add(i.next());
			}
			return rv;
		}

		@Override
		public Collection<String> addSelectValues(String statement, Collection<String> rv) {
			if (rv == null) {
				rv = new ArrayList<String>();
			}
			for (Iterator<String> i = getSelectValues(statement); i.hasNext();) {
				rv.add(i.next());
			}
			return rv;
		}

		@Override
		public Iterator<String> getSelectKeys(final Statement statement) {
			return IteratorUtils.filteredIterator(getSelectKeys(), new Predicate<String>() {
				@Override
				public boolean evaluate(final String s) {
					return statement.match(s);
				}
			});
		}

	}

	public DataSelectListImpl(final bosSelectObjectsDataSt data) {
		this.objects = data.objects;
	}

	@Override
	public void setUseExactMatch(final boolean exactMatch) {
		this.exactMatch = exactMatch;
	}

	@Override
	public boolean getUseExactMatch() {
		return this.exactMatch;
	}

	@Override
	public int getSize() {
		return objects.list.length;
	}

	@Override
	public Iterator<DataSelect> getSelectedData() {
		return new DataIterator();
	}

	@Override
	public DataSelect getSelectedData(final int index) {
		if (index >= 0 && index < objects.list.length) {
			return new DataSelectImpl(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public Iterator<DataSelect> iterator() {
		return getSelectedData();
	}

}
