/*
 * Computes the time between the actual dates of two configured states of an object and writes it
 * into a cell as a number. prepareEvaluation builds the select expressions from the "State 1" and
 * "State 2" column settings, and populateCell builds the same two expressions to read the values
 * back from the object data. populateCell parses both values into dates, subtracts them and
 * converts the milliseconds to the unit named by "Resolution". The result then goes through
 * formatDouble, which applies the column's locale and fraction-digit settings.
 */
package com.lantato.tvc.reportgenerator.datahandler;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.NumberUtils;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.RealCell;
import com.lantato.tvc.core.util.StringUtils;

import java.text.NumberFormat;
import java.util.Date;

public class ActualDiffHandler
implements DataHandler {
  
  /**
   * Tells whether the unit should be showed or not.
   */
  public static final String SETTING_SHOW_UNIT = "Show Unit";
  
  /**
   * Controls the decimal number formatting.
   * @see java.text.NumberFormat#getMinimumFractionDigits()
   */
  public static final String SETTING_MINIMUM_FRACTION_DIGITS = "Min Fraction Digits";
  
  /**
   * Controls the decimal number formatting.
   * @see java.text.NumberFormat#getMaximumFractionDigits()
   */
  public static final String SETTING_MAXIMUM_FRACTION_DIGITS = "Max Fraction Digits";
  public static final int SETTING_MINIMUM_FRACTION_DIGITS_DEFAULT = 0;
  public static final int SETTING_MAXIMUM_FRACTION_DIGITS_DEFAULT = 2;
  
  public Cell createCell(Column column, EvaluatedData data) {
    // The cell starts without a value; populateCell adds the single value later.
    return new RealCell(column, null);
  }

  public void populateCell(Cell cell, EvaluatedData data) {
    Column column = cell.getColumn();
    String state1 = column.getSettings().getSetting("State 1");
    String state2 = column.getSettings().getSetting("State 2");
    String format = column.getSettings().getSetting("Resolution");
    
    // -1 means no result: it stays -1 when there is no object data, or when either date is missing
    // or blank.
    long diff = -1;
    SelectedData sd = data.getObjectData();
    if (sd != null) {
      Date date2 = toDate(sd.getSelectValue("state[" + state2 + "].actual"));
      Date date1 = toDate(sd.getSelectValue("state[" + state1 + "].actual"));
      // The result is state 2 minus state 1, so a state 2 reached after state 1 gives a positive
      // number of milliseconds.
      diff = diff(date2, date1);
    }
    
    if (diff != -1) {
      double value;
      if ("seconds".equals(format)) {
        value = diff / 1000d;
      }
      else if ("minutes".equals(format)) {
        value = diff / (1000d * 60d);
      }
      else if ("hours".equals(format)) {
        value = diff / (1000d * 60d * 60d);
      }
      else if ("days".equals(format)) {
        value =  diff / (1000d * 60d * 60d * 24d);
      }
      else {
        value = diff / (1000d * 60d * 60d * 24d);
      }
      
      cell.addValue(formatDouble(cell.getColumn(), value));
    }
    else {
      // A missing result is written as the literal "-1", without locale formatting.
      cell.addValue("-1");
    }
  }
  
  /**
   * Uses a locale number format with grouping off, so the only separator in the output is the
   * decimal one. That first '.' or ',' is then replaced by the application's decimal symbol. The
   * fraction digits default to 0 minimum and 2 maximum, so 2.5 prints as "2" followed by that
   * symbol and "5".
   */
  public String formatDouble(Column c, double d) {
    NumberFormat fmt = NumberFormat.getInstance(c.getLocale());
    fmt.setGroupingUsed(false);
    fmt.setMaximumFractionDigits(c.getSettings().getSetting(SETTING_MAXIMUM_FRACTION_DIGITS, SETTING_MAXIMUM_FRACTION_DIGITS_DEFAULT));
    fmt.setMinimumFractionDigits(c.getSettings().getSetting(SETTING_MINIMUM_FRACTION_DIGITS, SETTING_MINIMUM_FRACTION_DIGITS_DEFAULT));
    char[] ch = fmt.format(d).toCharArray();
    for (int i=0; i<ch.length; i++) {
      if (ch[i] == '.' || ch[i] == ',') {
        ch[i] = NumberUtils.getDecimalSymbol();
        break;
      }
    }
    return new String(ch);
  }

  /**
   * Returns first minus second in milliseconds, or -1 if either date is null.
   */
  private static long diff(Date first, Date second) {
    if (first == null || second == null) {
      return -1;
    }
    return first.getTime() - second.getTime();
  }
  /**
   * Blank or empty input yields null instead of being parsed, so diff reports no result.
   */
  private static Date toDate(String selectValue) {
    if (StringUtils.isOnlyWhitespaceOrEmpty(selectValue)) {
      return null;
    }
    return DateUtils.parse(selectValue);
  }
  
  public void prepareEvaluation(Column column, EvaluationInput input) {
    String state1 = column.getSettings().getSetting("State 1");
    String state2 = column.getSettings().getSetting("State 2");
    
    input.addSelectBus("state[" + state1 + "].actual");
    input.addSelectBus("state[" + state2 + "].actual");
  }

}
