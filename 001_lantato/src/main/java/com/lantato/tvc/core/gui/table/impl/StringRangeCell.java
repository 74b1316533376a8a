/*
 * Holds the fixed list of choices for a string cell and serves it through the RangeValue accessors
 * of the cell base class. Choices come either ready-made or as parallel arrays of stored values
 * and display texts. The static createRangeValues overloads turn those arrays into
 * StringRangeValue objects. The instance setters pass the column's locale into that conversion, so
 * the column must be reachable through getColumn when they run. A null array means the cell has no
 * choices: the count is zero, iteration is empty and indexed access throws.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Iterator;
import java.util.Locale;

public class StringRangeCell extends StringCell {
	/**
	 * Null until a setter assigns it; the setters store the array reference as given and replace
	 * it as a whole.
	 */
	private StringRangeValue[] rangeValues;

	public StringRangeCell(final Column column, final Updater updater) {
		super(column, updater);
	}

	public StringRangeCell(final Column column, final Updater updater,
			final String[] rangeValues) {
		super(column, updater);
		this.setRangeValues(rangeValues);
	}

	public StringRangeCell(final Column column, final Updater updater,
			final String[] rangeValues, final String[] displayValues) {
		super(column, updater);
		this.setRangeValues(rangeValues, displayValues);
	}

	public StringRangeCell(final Column column, final Updater updater,
			final String[] rangeValues, final MultilingualText[] displayValues) {
		super(column, updater);
		this.setRangeValues(rangeValues, displayValues);
	}

	public StringRangeCell(final Column column, final Updater updater,
			final StringRangeValue[] rangeValues) {
		super(column, updater);
		this.setRangeValues(rangeValues);
	}

	/**
	 * A null array throws IndexOutOfBoundsException here, and a bad index on a present array
	 * throws the array's own out-of-bounds exception, so callers should stay below
	 * getRangeValueCount.
	 */
	@Override
	public RangeValue getRangeValueAt(final int index) {
		if (this.rangeValues == null)
			throw new IndexOutOfBoundsException();
		return this.rangeValues[index];
	}

	@Override
	public int getRangeValueCount() {
		if (this.rangeValues == null)
			return 0;
		return this.rangeValues.length;
	}

	@Override
	public Iterator<RangeValue> getRangeValues() {
		if (this.rangeValues == null)
			return IteratorUtils2.emptyIterator();
		return new RangeValueIterator(this.rangeValues);
	}

	public void setRangeValues(final StringRangeValue[] rangeValues) {
		this.rangeValues = rangeValues;
	}

	/**
	 * Display texts equal the values here, and the comparator of each value is built from the
	 * column's locale.
	 */
	public void setRangeValues(final String[] values) {
		this.setRangeValues(StringRangeCell.createRangeValues(values,
				this.getLocale()));
	}

	public void setRangeValues(final String[] values,
			final String displayValues[]) {
		this.setRangeValues(StringRangeCell.createRangeValues(values,
				displayValues, this.getLocale()));
	}

	public void setRangeValues(final String[] values,
			final MultilingualText[] displayValues) {
		this.setRangeValues(StringRangeCell.createRangeValues(values,
				displayValues, this.getLocale()));
	}

	private Locale getLocale() {
		return this.getColumn().getLocale();
	}

	public static StringRangeValue[] createRangeValues(final String[] values) {
		return StringRangeCell.createRangeValues(values, (Locale) null);
	}

	public static StringRangeValue[] createRangeValues(final String[] values,
			final Locale locale) {
		return StringRangeCell.createRangeValues(values, values, locale);
	}

	public static StringRangeValue[] createRangeValues(final String[] values,
			final String[] displayValues) {
		return StringRangeCell.createRangeValues(values, displayValues, null);
	}

	/**
	 * Both arrays must have the same length, and a null display array means each value is shown as
	 * itself. For values {"a","b"} and displays {"A"} the lengths 2 and 1 differ, so
	 * IllegalArgumentException is thrown. A null values array yields null rather than an empty
	 * array.
	 */
	public static StringRangeValue[] createRangeValues(final String[] values,
			String[] displayValues, final Locale locale) {
		if (values == null)
			return null;
		if (displayValues == null) {
			displayValues = values;
		} else {
			if (values.length != displayValues.length)
				throw new IllegalArgumentException();
		}
		final StringRangeValue[] srv = new StringRangeValue[values.length];
		for (int i = 0; i < values.length; i++) {
			srv[i] = new StringRangeValue(values[i], displayValues[i], locale);
		}
		return srv;
	}

	/**
	 * Each multilingual text is resolved once, with getText(locale), when the values are created,
	 * so the resulting values keep that single language. A null display array falls back to
	 * showing the values themselves.
	 */
	public static StringRangeValue[] createRangeValues(final String[] values,
			final MultilingualText[] displayValues, final Locale locale) {
		if (values == null)
			return null;
		if (displayValues == null)
			return StringRangeCell.createRangeValues(values, locale);
		if (values.length != displayValues.length)
			throw new IllegalArgumentException();
		final StringRangeValue[] srv = new StringRangeValue[values.length];
		for (int i = 0; i < values.length; i++) {
			srv[i] = new StringRangeValue(values[i], displayValues[i]
					.getText(locale), locale);
		}
		return srv;
	}
}
