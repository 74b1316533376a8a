package com.lantato.tvc.core.io.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class TabularDataReader extends BufferedReader {

  private final TabularDataFormat format;

  /**
   * Reads with a default comma-separated CSVFormat.
   */
  public static TabularDataReader getCSVReader(Reader in) {
    return new TabularDataReader(in, new CSVFormat());
  }

  public TabularDataReader(Reader in, TabularDataFormat format) {
    super(in);
    if (format == null) {
      throw new NullPointerException();
    }
    this.format = format;
  }
  /**
   * Reads a record from the stream.
   *
   * @return the record read from the stream, null is returned when there is no
   * more data.
   * @throws TabularDataException is thrown when the underlying data source has
   * an invalid format.
   * @throws IOException if an I/O error occurs.
   */
  public TabularDataRecord readRecord() throws IOException {
    // Locks on the reader's lock so a record spanning lines is read without interleaving.
    synchronized (lock) {
      String line;
      if ((line = readLine()) != null) {
        boolean discard = true;
        try {
          // At end of stream the format is given null to finish the record
          while (!format.parse(line) && line != null) {
            line = readLine();
          }
          // Reached only after parsing succeeded; on an exception the format's partial state is
          // discarded.
          discard = false;
          return format.doneParsing();
        } finally {
          if (discard) {
            format.discardParsing();
          }
        }
      }
      return null;
    }//synchronized
  }
}
