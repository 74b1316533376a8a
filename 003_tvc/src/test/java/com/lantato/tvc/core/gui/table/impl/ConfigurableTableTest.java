/*
 * Checks a ConfigurableTable whose columns come from addColumn, sorting of SimpleCell values, and
 * the edit form DateValueFormat gives for a date and time.
 */
package com.lantato.tvc.core.gui.table.impl;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.util.junit.TVCRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A table whose columns are added at run time takes columns after it was cleared while empty; its
 * cells of whole and real numbers sort by value; a date and time entered for a cell keeps its time.
 */
@RunWith(TVCRunner.class)
public class ConfigurableTableTest {

	@Test
	public void aColumnIsAddedAfterTheEmptyTableWasCleared() throws Exception {
		ConfigurableTable table = new ConfigurableTable("parts", "Parts");
		// clear is called while the table has no columns yet.
		table.clear();
		ConfigurableColumn column = table.addColumn(new Environment(Locale.ENGLISH));
		assertEquals(Arrays.<Column>asList(column), table.getColumns());
	}

	@Test
	public void wholeAndRealNumbersSortByValue() throws Exception {
		ConfigurableTable table = new ConfigurableTable("parts", "Parts");
		Column column = table.addColumn(new Environment(Locale.ENGLISH));
		List<SimpleCell<Number>> cells = new ArrayList<SimpleCell<Number>>();
		// The literals box to Integer and Double, so the cells mix both number types.
		for (Number n : new Number[] {3, 1.5, 2, 0.5}) {
			cells.add(new SimpleCell<Number>(column, null, n));
		}
		Collections.sort(cells);
		List<Object> sorted = new ArrayList<Object>();
		for (SimpleCell<Number> cell : cells) {
			sorted.add(cell.get());
		}
		// The expected list keeps 2 and 3 as Integers, so each cell must keep its own number
		// object.
		assertEquals(Arrays.<Object>asList(0.5, 1.5, 2, 3), sorted);
	}

	@Test
	public void aDateAndTimeEnteredForEditKeepsItsTime() throws Exception {
		Date date = new GregorianCalendar(2024, Calendar.JANUARY, 5, 10, 30).getTime();
		// The date becomes the English display text of date and time, as a user would enter it;
		// formatForEdit must give DateUtils.format of the same date, so 10:30 is not lost.
		String entered = DateUtils.getDateTimeDisplayFormatInstance(Locale.ENGLISH).format(date);
		assertEquals(DateUtils.format(date), DateValueFormat.getDateAndTimeInstance(Locale.ENGLISH).formatForEdit(entered));
	}
}
