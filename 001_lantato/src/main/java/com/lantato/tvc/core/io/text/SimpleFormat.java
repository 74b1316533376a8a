/*
 * Splits one line into one record on a single separator character, tab unless another is given,
 * with no quoting or escaping, and formats records back by joining fields with that separator.
 * parse keeps its result in next, which doneParsing hands out once and then clears, and
 * discardParsing only clears. A null line reports the record complete, while a blank line clears
 * next and reports that more lines are needed.
 */
package com.lantato.tvc.core.io.text;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * {@link TabularDataFormat} implementation for multiple fields separated by a
 * delimiter. Default is tab.
 */
public class SimpleFormat implements TabularDataFormat {

  private TabularDataRecord next;
  private final char FIELD_SEP;

  public SimpleFormat() {
    this(HORIZONAL_TABULATION);
  }

  public SimpleFormat(char fieldSeparator) {
    FIELD_SEP = fieldSeparator;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean parse(String line) throws IOException {
    if (line == null) {
      next = null;
      return true;
    }
    if (StringUtils.isOnlyWhitespaceOrEmpty(line)) {
      next = null;
      return false;
    }
    List<String> fields = new ArrayList<String>();
    boolean wasSeparator = true;
    // Returning the separators as tokens lets adjacent separators be seen; without it they would
    // collapse and empty fields would vanish.
    StringTokenizer tokens = new StringTokenizer(line, FIELD_SEP + "", true);
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      if (token.length() == 1 && token.charAt(0) == FIELD_SEP) {
        // Two separators in a row add an empty field between them, so "a\t\tb" gives a, "", b.
        if (wasSeparator) {
          fields.add("");
        }
        wasSeparator = true;
        continue;
      } else {
        fields.add(token);
        wasSeparator = false;
      }
    }
    // Trailing separator yields an empty last field; a leading one yields an empty first field.
    if (wasSeparator) {
      fields.add("");
    }
    next = new TabularDataRecord(StringUtils.toStringArray(fields));
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TabularDataRecord doneParsing() {
    TabularDataRecord current = next;
    next = null;
    return current;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void discardParsing() {
    next = null;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public void format(TabularDataRecord record, final StringBuffer into) {
    for (int i = 0; i < record.length(); i++) {
      if (i > 0) {
        into.append(FIELD_SEP);
      }
      String field = record.getField(i);
      // remove all delimiters
      for (int j = 0; j < field.length(); j++) {
        char c = field.charAt(j);
        // Separators and line breaks are dropped so a field can neither split into extra fields
        // nor end the output line.
        if (c == FIELD_SEP) {
          continue;
        }
        if (c == '\r' || c == '\n') {
          continue;
        }
        // LINE_SEPARATOR is the Unicode line-separator category, dropped for the same reason as CR
        // and LF.
        if (Character.getType(c) != Character.LINE_SEPARATOR) {
          into.append(c);
        }
      }
    }
  }
}
