package com.lantato.tvc.core.io.text;

import java.io.IOException;

/**
 * Describes a method to format and parse data.
 */
public interface TabularDataFormat {

  /** The double quote character. */
  static final char QUOTE = '"';
  /** Comma. */
  static final char COMMA = ',';
  /** The Semicolon Character. */
  static final char SEMI_COLON = ';';
  /** The horizontal tab character. */
  static final char HORIZONAL_TABULATION = '\t';


	/**
	 * Reads information from a line of input. Lines may span multiple calls to
	 * this method and may be a single field.
	 * 
	 * @param line
	 *            the line to parse.
	 * @return true if the line completes a record, false if the more lines are
	 *         needed.
	 * @throws IOException
	 *             if a I/O error occurs.
	 */
	boolean parse(String line) throws IOException;
	/**
	 * Get a parsed record of data, if any.
	 * 
	 * @return the record, or null if the parsed data is not a complete record.
	 */
  TabularDataRecord doneParsing();
	/**
	 * Discard any parsed data.
	 */
	void discardParsing();
	/**
	 * Formats a record into a buffer.
	 * 
	 * @param record
	 *            the record to format.
	 * @param sb
	 *            the buffer containing the formatted record
	 */
	void format(final TabularDataRecord record, final StringBuffer sb);
}
