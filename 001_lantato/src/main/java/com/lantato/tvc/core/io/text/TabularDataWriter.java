package com.lantato.tvc.core.io.text;

import com.lantato.tvc.core.util.StringUtils;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

public class TabularDataWriter extends FilterWriter {

  private final TabularDataFormat format;

  /**
   * Reused between records and emptied after each write.
   */
  private StringBuffer buf;

  /**
   * Writes with a default comma-separated CSVFormat.
   */
  public static final TabularDataWriter getCSVWriter(Writer out) {
    return new TabularDataWriter(out, new CSVFormat());
  }

  public TabularDataWriter(Writer out, TabularDataFormat format) {
    super(out);
    if (format == null) {
      throw new NullPointerException();
    }
    this.format = format;
  }
  /**
   * Writes a record to the stream.
   * @param record the record to write.
   * @throws IOException if an I/O error occurs.
   */
  public void writeRecord(TabularDataRecord record) throws IOException {
    synchronized (lock) {
      if (buf == null) {
        buf = new StringBuffer(128);
      }
      try {
        format.format(record, buf);
        // Write the formatted record in chunks of the write buffer size
        char[] writeBuf = new char[1024];
        int total = buf.length();
        for (int i = 0, end; i < total; i = end) {
          end = Math.min(total, i + writeBuf.length);
          buf.getChars(i, end, writeBuf, 0);
          write(writeBuf, 0, end - i);
        }
        write(StringUtils.getEOL());
      } finally {
        // Emptied even on failure so a partial record is not written with the next one.
        buf.setLength(0);
      }
    }
  }
}
