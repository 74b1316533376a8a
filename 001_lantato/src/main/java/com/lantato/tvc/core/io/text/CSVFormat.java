package com.lantato.tvc.core.io.text;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An {@link TabularDataFormat} implementation for comma-separated,
 * double-quote-escaped files.
 * <br>
 * This implementation is <i>NOT</i> locale dependent and can thus be used for
 * machine-to-machine communication.
 */
public class CSVFormat implements TabularDataFormat {

  /**
   * Fields finished so far for the record being parsed; cleared by discardParsing, which
   * doneParsing always calls.
   */
  private final List<String> fields = new ArrayList<String>();
  /**
   * True when the previous line ended inside an open quoted field, so the next line continues that
   * field.
   */
  private boolean parsing;
  private StringBuffer current;

  private final char FIELD_SEP;
  private final String DELIM;

  public CSVFormat() {
    this(COMMA);
  }

  public CSVFormat(char fieldSeparator) {
    FIELD_SEP = fieldSeparator;
    // Quote and separator are both token delimiters so each comes back as its own one-char token.
    DELIM = QUOTE + "" + fieldSeparator;
  }

  @Override
  public boolean parse(String line) throws IOException {
    // A null line marks end of input; any half-built record is dropped and the call reports done.
    if (line == null) {
      discardParsing();
      return true;
    }
    boolean qs = false;
    if (current == null) {
      current = new StringBuffer();
    }
    // Continuing a quoted field across lines: the line break is part of the value, and the quote
    // is still open.
    if (parsing) {
      // Keep adding tokens while inside quote
      parsing = false;
      current.append(StringUtils.getEOL());
      qs = true;
    } else if (StringUtils.isOnlyWhitespaceOrEmpty(line)) {
      // Nothing to do here...
      discardParsing();
      return false;
    }
    int character = 0;
    // Set after a quote inside a quoted field; the next token decides whether it was an escaped
    // quote or the closing one.
    boolean unhandledQuote = false;
    StringTokenizer tokens = new StringTokenizer(line, DELIM, true);
    while (tokens.hasMoreTokens()) {
      final String token = tokens.nextToken();
      boolean append = true;
      if (token.length() == 1) {
        final char tokenChar = token.charAt(0);
        if (tokenChar == QUOTE) {
          append = false;
          boolean unhandled = false;
          if (qs) {
            // Two quotes in a row inside a quoted field give one literal quote, so "a""b" parses
            // as a"b.
            if (unhandledQuote) {
              current.append(QUOTE);
            } else {
              unhandled = true;
            }
          } else {
            // An opening quote is only allowed before any data in the field; leading whitespace
            // was never appended, so it is still accepted.
            if (current.length() != 0) {
              throw new TabularDataException(exceptionMessage(
                  "illegal placement of quote character:", line, character));
            }
            qs = true;
          }
          unhandledQuote = unhandled;
        } else if (tokenChar == FIELD_SEP) {
          append = false;
          if (qs) {
            // Separator right after the closing quote ends the field; quoted content is kept
            // untrimmed.
            if (unhandledQuote) {
              fields.add(current.toString());
              current.setLength(0);
              unhandledQuote = qs = false;
            } else {
              // Separator inside quotes is plain data.
              current.append(FIELD_SEP);
            }
          } else {
            // Unquoted fields are trimmed, so " a , b" gives "a" and "b".
            fields.add(current.toString().trim());
            current.setLength(0);
          }
        }
      }
      if (append) {
        if (unhandledQuote) {
          // Characters after the closing quote of a field are not allowed
          if (StringUtils.isOnlyWhitespaceOrEmpty(token)) {
            // Skip any whitespace
          } else {
            // Points the caret past leading whitespace at the first offending character.
            int errorChar = character;
            for (int i = 0; i < token.length()
                && Character.isWhitespace(token.charAt(i)); i++) {
              ++errorChar;
            }
            throw new TabularDataException(exceptionMessage(
                "illegal character after quoted string:", line, errorChar));
          }
        } else {
          // Leading whitespace of an unquoted field is dropped; inside quotes it is kept.
          if (qs || current.length() > 0
              || !StringUtils.isOnlyWhitespaceOrEmpty(token)) {
            /**
             * Don't add whitespace characters before any data.
             */
            current.append(token);
          }
        }
      }
      // Running column offset used only to place the caret in error messages.
      character += token.length();
    }
    // Line ended right after a closing quote: the quoted field is complete.
    if (unhandledQuote) {
      fields.add(current.toString());
      current.setLength(0);
      unhandledQuote = qs = false;
    } else if (!qs) {
      fields.add(current.toString().trim());
      current.setLength(0);
    }
    // Still inside a quote means the record needs more lines.
    parsing = qs;
    return !qs;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TabularDataRecord doneParsing() {
    try {
      String[] s = StringUtils.toStringArray(fields);
      return new TabularDataRecord(s);
    } finally {
      // Runs even when building the record fails, so the next record never sees old fields.
      discardParsing();
    }
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public void discardParsing() {
    parsing = false;
    fields.clear();
    // Drops a buffer that grew past 256 chars so one huge field does not keep its memory.
    if (current != null && current.capacity() > 256) {
      current = null;
    } else if (current != null) {
      current.setLength(0);
    }
  }

  private static String exceptionMessage(String message, String line,
      int character) {
    // Message layout: text, the line, then dashes up to the column and a caret under it.
    String eol = StringUtils.getEOL();
    StringBuffer s = new StringBuffer(message.length() + line.length()
        + character + (eol.length() * 3));
    s.append(message).append(eol);
    s.append(line).append(eol);
    for (int i = 0; i < character; i++) {
      s.append('-');
    }
    s.append('^').append(eol);
    return s.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void format(TabularDataRecord record, StringBuffer into) {
    for (int i = 0; i < record.length(); i++) {
      if (i > 0) {
        into.append(FIELD_SEP);
      }
      String field = record.getField(i);
      // Null is written as an empty quoted field, so it reads back as "" rather than null.
      if (needsQuoting(field)) {
        doQuoting(field, into);
      } else {
        into.append(field);
      }
    }
  }
  /**
   * Format a string for output in CSV format escaping it, if needed.
   * @param s the string to format.
   * @return the formatted string.
   */
  public String format(String s) {
    if (needsQuoting(s)) {
      StringBuffer buf = new StringBuffer(s != null ? s.length() : 1);
      doQuoting(s, buf);
      return buf.toString();
    } else {
      return s;
    }
  }

  /**
   * Test if a string needs to be quoted to be put in a
   * comma separated value file.
   * @param value string to test.
   * @return true if string is null, empty, has any leading / trailing
   * whitespace, or contains double quotes, delimiters or line breaks.
   */
  protected boolean needsQuoting(String value) {
    // Null strings always need to be quoted
    if (value == null) {
      return true;
    }
    int len = value.length();
    // Empty strings always need to be quoted
    if (len == 0) {
      return true;
    }
    // Any leading whitespace needs to be quoted
    if (Character.isWhitespace(value.charAt(0))) {
      return true;
    }

    // Any trailing whitespace needs to be quoted
    if (Character.isWhitespace(value.charAt(len - 1))) {
      return true;
    }
    // A single double-quote needs to be quoted
    // If there are any line breaks everything needs quoting.
    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);

      // Check for quote marks
      if (c == '\"') {
        return true;
      }
      // Check for the delimiters
      if (c == FIELD_SEP) {
        return true;
      }
      // Check for things like carriage return
      if ((c == '\r')
          || (c == '\n')
          || (Character.getType(c) == Character.LINE_SEPARATOR)) {
        return true;
      }
    }
    // Return false for any other case.
    return false;
  }
  /**
   * Quote and escape the string passed in.
   * @param value the string to quote
   * @param into a buffer to write the escaped value to.
   */
  protected void doQuoting(final String value, StringBuffer into) {
    into.append(QUOTE);
    if (value != null) {
      int len = value.length();
      // Add each char to buf modifying double quote to 2 double quotes
      for (int i = 0; i < len; i++) {
        char c = value.charAt(i);
        if (c == '\"') {
          into.append(QUOTE);
        }
        into.append(c);
      }
    }
    into.append(QUOTE);
  }
}
