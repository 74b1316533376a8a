package com.lantato.tvc.core.io.text;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Records written with the tab-separated format read back field for field: an empty first field
 * stays, a line feed inside a field is left out.
 */
public class SimpleFormatTest {

	@Test
	public void writtenRecordsReadBackTheSame() throws Exception {
		StringWriter out = new StringWriter();
		TabularDataWriter writer = new TabularDataWriter(out, new SimpleFormat());
		// An empty first field tests that a leading separator is not dropped.
		writer.writeRecord(new TabularDataRecord(new String[] {"", "Bolt", "12"}));
		writer.writeRecord(new TabularDataRecord(new String[] {"Nut", "M6\nsteel", "3"}));
		// Flushed before out.toString() is read, so both records are in it.
		writer.flush();

		TabularDataReader reader = new TabularDataReader(new StringReader(out.toString()), new SimpleFormat());
		assertEquals(new TabularDataRecord(new String[] {"", "Bolt", "12"}), reader.readRecord());
		// A line feed would end the record, so "M6\nsteel" reads back as "M6steel".
		assertEquals(new TabularDataRecord(new String[] {"Nut", "M6steel", "3"}), reader.readRecord());
	}
}
