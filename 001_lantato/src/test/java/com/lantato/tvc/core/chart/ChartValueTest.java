package com.lantato.tvc.core.chart;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.chart.mapper.DateMapper;
import com.lantato.tvc.core.chart.stats.Tree;
import com.lantato.tvc.jfree.data.general.PieDataset;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/**
 * Chart values as keys of the counting tree the pie and bar charts are built from.
 */
public class ChartValueTest {

	/**
	 * Equal numbers count as one slice whatever their text; numbers come before text, and the
	 * slice is labelled with the text of the first value counted.
	 */
	@Test
	public void equalValuesAreCountedInOneSlice() {
		Tree tree = new Tree();
		tree.get(new TextValue("bolt")).incr();
		tree.get(new IntValue("2")).incr();
		// 2 and 2.0 are equal numbers, so they share one key counted twice.
		tree.get(new RealValue("2.0")).incr();

		PieDataset pie = tree.toPieDataset(null, null);

		// Three values make two slices: 2 and 2.0 merge, bolt stays alone.
		assertEquals(2, pie.getItemCount());
		assertEquals("2", pie.getKey(0).toString());
		assertEquals(2, pie.getValue(0).intValue());
		assertEquals("bolt", pie.getKey(1).toString());
	}

	@Test
	public void datesMappedToTheirMonthShareASlice() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
		DateMapper byMonth = new DateMapper(Locale.ENGLISH, month, Calendar.MONTH);
		Tree tree = new Tree();
		for (String d : new String[] { "2020-03-30", "2020-03-02", "2020-01-15" }) {
			// Each day is reduced to its month group before it is counted.
			tree.get(byMonth.getGroup(new DateFormatValue(day.parse(d), day))).incr();
		}

		PieDataset pie = tree.toPieDataset(null, null);

		assertEquals(2, pie.getItemCount());
		// Slices are ordered by date, so the earlier month comes first although it was counted
		// last.
		assertEquals("2020-01", pie.getKey(0).toString());
		assertEquals("2020-03", pie.getKey(1).toString());
		// The two days of one month count as 2.
		assertEquals(2, pie.getValue(1).intValue());
	}
}
