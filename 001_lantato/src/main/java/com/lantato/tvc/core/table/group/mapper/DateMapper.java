/*
 * Turns a cell's date into a group key by formatting it through an ordered list of field
 * extractors and joining the non-null parts with hyphens. The public getGroupId loads the parsed
 * date into this instance's shared Calendar, then the protected overload walks the fields in array
 * order. Format-based fields render the calendar with a fixed pattern, while the quarter field
 * derives its label from the month. A blank cell, or any failure while reading the date, gives no
 * group.
 */
package com.lantato.tvc.core.table.group.mapper;

import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.table.group.GroupID;
import com.lantato.tvc.core.table.group.ValueMapper;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateMapper implements ValueMapper {

  private static final Logger logger = Logger.getLogger(DateMapper.class);

  private static final String[] QUARTERS = { "Q1", "Q2", "Q3", "Q4" };

  /**
   * One component of the group key; returning null drops it from the key.
   */
  public static interface DateTimeField {

    String getValue(CellValue value, Calendar c);

  }

  public static class FormatBasedField implements DateTimeField {

    private final SimpleDateFormat format;

    /**
     * A blank pattern falls back to the subclass default. The locale is read once here, so the
     * format keeps it for the object's whole life.
     */
    public FormatBasedField(String pattern, String defaultPattern) {
      if (StringUtils.isOnlyWhitespaceOrEmpty(pattern)) {
        pattern = defaultPattern;
      }
      format = new SimpleDateFormat(pattern, TxManager.getLocalTxContext().getLocale());
    }

    @Override
    public final String getValue(CellValue value, Calendar c) {
      return format.format(c.getTime());
    }
  }

  public static class YearField extends FormatBasedField {

    public YearField() {
      this(null);
    }

    public YearField(String pattern) {
      super(pattern, "yyyy");
    }
  }

  public static class MonthField extends FormatBasedField {

    public MonthField() {
      this(null);
    }

    public MonthField(String pattern) {
      super(pattern, "MMMM");
    }
  }

  public static class WeekField extends FormatBasedField {

    public WeekField() {
      this(null);
    }

    public WeekField(String pattern) {
      super(pattern, "'W'w");
    }
  }

  public static class DayField extends FormatBasedField {

    public DayField() {
      this(null);
    }

    public DayField(String pattern) {
      super(pattern, "EEEE");
    }
  }

  public static class QuarterField implements DateTimeField {

    @Override
    public String getValue(CellValue value, Calendar c) {
      return getQuarter(c);
    }
  }

  private final DateTimeField[] fields;

  /**
   * Reused for every call on this instance; the public getGroupId sets its time before each
   * delegation.
   */
  private final Calendar c = Calendar.getInstance();

  public DateMapper(DateTimeField[] fields) {
    if (fields == null) {
      throw new NullPointerException();
    }
    this.fields = fields;
  }

  @Override
  public GroupID getGroupId(CellValue value) {
    String s = value.getValue();
    if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
      return null;
    }
    try {
      c.setTime(value.getDateValue());
      return getGroupId(value, c);
    } catch (Exception e) {
      logger.error(e, e);
      return null;
    }
  }

  protected GroupID getGroupId(CellValue value, Calendar c) {
    StringBuilder buf = null;
    // Parts are joined in array order, e.g. quarter then week gives "Q2-W15"; if every part is
    // null, the cell gets no group.
    for (DateTimeField field : fields) {
      String s = field.getValue(value, c);
      if (s != null) {
        if (buf == null) {
          buf = new StringBuilder();
        } else {
          buf.append('-');
        }
        buf.append(s);
      }
    }
    if (buf == null) {
      return null;
    }
    return new GroupID(buf.toString());
  }

  public static String getQuarter(final Calendar calendar) {
    // MONTH is zero-based, so integer division maps months 0..11 to indexes 0..3, e.g. month 7
    // gives 2 and "Q3".
    return QUARTERS[Math.round(calendar.get(Calendar.MONTH) / 3)];
  }

}
