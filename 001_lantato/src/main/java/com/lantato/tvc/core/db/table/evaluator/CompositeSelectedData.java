/*
 * Chains two SelectedData layers so that each lookup asks the current layer first and falls back
 * to the old layer only when current yields nothing. Nothing means 0 for a data type, null for a
 * value, or a null or empty iterator for value lists. Keys from both layers are concatenated. The
 * exact-match default is kept in step across both layers on construction and on every set. Either
 * layer may itself be a composite, which builds a newest-first chain.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.core.db.select.Statement;

import java.util.Iterator;

public class CompositeSelectedData implements SelectedData {
	
	/**
	 * current must be non-null; old may be null, in which case every lookup returns current's
	 * answer.
	 */
	private SelectedData current;
	private SelectedData old;
	
	public CompositeSelectedData(SelectedData current, SelectedData old) {
		if (current == null) throw new NullPointerException();
		this.current = current;
		this.old = old;
		// Aligns the old layer's default mode with current's, so one-argument lookups behave the
		// same in both layers.
		if (old != null) old.setDefaultUseExactMatch(current.getDefaultUseExactMatch());
	}

	@Override
	public int getDataType(String statement) {
		int type = current.getDataType(statement);
		// A type code of 0 from current counts as unknown and sends the lookup to old.
		if (type == 0 && old != null) {
			type = old.getDataType(statement);
		}
		return type;
	}

	@Override
	public int getDataType(Statement statement) {
		int type = current.getDataType(statement);
		if (type == 0 && old != null) {
			type = old.getDataType(statement);
		}
		return type;
	}

	@Override
	public int getDataType(String statement, boolean exactMatch) {
		int type = current.getDataType(statement, exactMatch);
		if (type == 0 && old != null) {
			type = old.getDataType(statement, exactMatch);
		}
		return type;
	}

	@Override
	public int getDataType(Statement statement, boolean exactMatch) {
		int type = current.getDataType(statement, exactMatch);
		if (type == 0 && old != null) {
			type = old.getDataType(statement, exactMatch);
		}
		return type;
	}

	@Override
	public boolean getDefaultUseExactMatch() {
		return current.getDefaultUseExactMatch();
	}

	@Override
	public Iterator<String> getSelectKeys() {
		if (old != null) {
			// Keys present in both layers appear twice in the chained iterator.
			return IteratorUtils.chainedIterator(current.getSelectKeys(), old.getSelectKeys());
		}
		return current.getSelectKeys();
	}

	@Override
	public String getSelectValue(String statement) {
		String value = current.getSelectValue(statement);
		// Only a null from current triggers the fallback; an empty string from current is returned
		// as is.
		if (value == null && old != null) {
			value = old.getSelectValue(statement);
		}
		return value;
	}

	@Override
	public String getSelectValue(Statement statement) {
		String value = current.getSelectValue(statement);
		if (value == null && old != null) {
			value = old.getSelectValue(statement);
		}
		return value;
	}

	@Override
	public String getSelectValue(String statement, boolean exactMatch) {
		String value = current.getSelectValue(statement, exactMatch);
		if (value == null && old != null) {
			value = old.getSelectValue(statement, exactMatch);
		}
		return value;
	}

	@Override
	public String getSelectValue(Statement statement, boolean exactMatch) {
		String value = current.getSelectValue(statement, exactMatch);
		if (value == null && old != null) {
			value = old.getSelectValue(statement, exactMatch);
		}
		return value;
	}

	@Override
	public Iterator<String> getSelectValues(Statement statement) {
		Iterator<String> values = current.getSelectValues(statement);
		// hasNext only peeks, so a non-empty iterator from current is returned untouched.
		// current's values fully shadow old's and are never merged with them.
		if ((values == null || !values.hasNext()) && old != null) {
			values = old.getSelectValues(statement);
		}
		return values;
	}

	@Override
	public Iterator<String> getSelectValues(String statement) {
		Iterator<String> values = current.getSelectValues(statement);
		if ((values == null || !values.hasNext()) && old != null) {
			values = old.getSelectValues(statement);
		}
		return values;
	}

	@Override
	public Iterator<String> getSelectValues(Statement statement, boolean exactMatch) {
		Iterator<String> values = current.getSelectValues(statement, exactMatch);
		if ((values == null || !values.hasNext()) && old != null) {
			values = old.getSelectValues(statement, exactMatch);
		}
		return values;
	}

	@Override
	public Iterator<String> getSelectValues(String statement, boolean exactMatch) {
		Iterator<String> values = current.getSelectValues(statement, exactMatch);
		if ((values == null || !values.hasNext()) && old != null) {
			values = old.getSelectValues(statement, exactMatch);
		}
		return values;
	}

	@Override
	public void setDefaultUseExactMatch(boolean useExactMatch) {
		// Both layers are set so the pair stays aligned, as the constructor first arranged.
		current.setDefaultUseExactMatch(useExactMatch);
		if (old != null) {
			old.setDefaultUseExactMatch(useExactMatch);
		}
	}

	@Override
	public boolean isEmpty() {
		// True only when current is empty and there is no old layer or old is empty too.
		return current.isEmpty() && (old == null || old.isEmpty());
	}
	
}
