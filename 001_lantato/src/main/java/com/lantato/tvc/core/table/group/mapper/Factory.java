/*
 * Builds value mappers from a text spec. A recognized prefix picks the mapper directly: date and
 * numeric specs are parsed into field lists, a java spec instantiates the named class
 * reflectively, and "default" returns the shared default mapper. Anything else, including a failed
 * java spec, falls back on the column's data type, where the whole spec is parsed as a date or
 * numeric spec, or null is returned.
 */
package com.lantato.tvc.core.table.group.mapper;

import com.lantato.tvc.core.table.group.ValueMapper;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class Factory {

  private static final Logger logger = Logger.getLogger(Factory.class);

  public static ValueMapper createValueMapper(String spec, int dataType) {
    if (spec != null) {
      if (spec.startsWith("date:")) {
        // The substring offsets equal the prefix lengths: 5 for "date:" and 8 for "numeric:".
        return createDateMapper(spec.substring(5));
      } else if (spec.startsWith("numeric:")) {
        return createNumericMapper(spec.substring(8));
      } else if (spec.startsWith("java:")) {
        String className = spec.substring(5);
        try {
          return (ValueMapper) Class.forName(className).newInstance();
        } catch (Exception e) {
          // After logging, control falls through to the data-type defaults with the spec still
          // set.
          logger.error("Could not create ValueMapper: " + className, e);
        }
      } else if ("default".equals(spec)) {
        return DefaultMapper.getInstance();
      }
    }
    /*
     * Resort to defaults.
     */
    switch (dataType) {
      // Type 2 with no spec gets a year-then-month mapper.
      case 2:
        if (spec != null) {
          return createDateMapper(spec);
        } else {
          return new DateMapper(new DateMapper.DateTimeField[] { new DateMapper.YearField(),
              new DateMapper.MonthField() });
        }
      case 4:
      case 8:
        if (spec != null) {
          return createNumericMapper(spec);
        }
    }
    return null;

  }

  /**
   * Splits on '-', so a spec like "year-month<MM>" yields a year field with the default pattern
   * and a month field with pattern MM; for that reason a pattern itself cannot contain '-'. Parts
   * starting with an unknown word are ignored, the quarter field ignores any pattern, and a spec
   * with no known part returns null.
   */
  public static DateMapper createDateMapper(String spec) {
    String[] s = StringUtils.split(spec, "-");
    List<DateMapper.DateTimeField> l = new ArrayList<DateMapper.DateTimeField>();
    for (String field : s) {
      int j = field.indexOf('<');
      int k = field.indexOf('>');
      String pattern = null;
      if (j != -1 && k != -1) {
        pattern = field.substring(j + 1, k);
      }
      if (field.startsWith("year")) {
        l.add(new DateMapper.YearField(pattern));
      } else if (field.startsWith("month")) {
        l.add(new DateMapper.MonthField(pattern));
      } else if (field.startsWith("quarter")) {
        l.add(new DateMapper.QuarterField());
      } else if (field.startsWith("week")) {
        l.add(new DateMapper.WeekField(pattern));
      } else if (field.startsWith("day")) {
        l.add(new DateMapper.DayField(pattern));
      }
    }
    if (l.isEmpty()) {
      return null;
    }
    return new DateMapper(l.toArray(new DateMapper.DateTimeField[l.size()]));
  }

  public static NumericMapper createNumericMapper(String spec) {
    String[] s = StringUtils.split(spec, ",");
    List<NumericMapper.NumberField> l = new ArrayList<NumericMapper.NumberField>();
    // Each comma-separated part is a condition with an optional label, like ">=5|big", in one of
    // two forms: a single comparison, or a range such as "1<x<=10". Parts that cannot be parsed
    // are logged and skipped, so the result may have no fields.
    l1: for (String element : s) {
      String field = element;
      String label = null;
      int pipePos = field.indexOf('|');
      if (pipePos != -1) {
        label = field.substring(pipePos + 1);
        field = field.substring(0, pipePos);
      }

      char[] ch = field.toCharArray();
      if (ch.length < 2) {
        logger.error("Illegal condition:" + field);
      } else {
        NumericMapper.Op op = null;
        if (ch[0] == '<') {
          if (ch[1] == '=') {
            op = new NumericMapper.LessOrEqual();
          } else {
            op = new NumericMapper.Less();
          }
        } else if (ch[0] == '>') {
          if (ch[1] == '=') {
            op = new NumericMapper.GreaterOrEqual();
          } else {
            op = new NumericMapper.Greater();
          }
        } else if (ch[0] == '=') {
          op = new NumericMapper.Equal();
        } else if (ch[0] == '!') {
          op = new NumericMapper.NotEqual();
        }
        if (op != null) {
          // Skips the one or two operator characters to reach the number, e.g. "!=3" reaches "3"
          // at index 2. If only operator characters remain, nothing is added.
          for (int j = 0; j < ch.length; j++) {
            if (ch[j] != '<' && ch[j] != '>' && ch[j] != '=' && ch[j] != '!') {
              String val = new String(ch, j, ch.length - j);
              try {
                op.setValue(Double.parseDouble(val));
                l.add(new NumericMapper.NumberField(op, label));
              } catch (Exception e) {
                logger.error("Unable to parse number:" + val);
              }
              continue l1;
            }
          }
          continue l1;
        }
        // In the range form, the lower bound comes before the first '<', which is flipped into a
        // greater-than test on the value, and the upper bound follows the second '<'. Only '<'
        // separates the bounds.
        StringBuilder s1 = new StringBuilder();
        StringBuilder s2 = new StringBuilder();
        NumericMapper.Op op1 = null;
        NumericMapper.Op op2 = null;
        for (int j = 0; j < ch.length; j++) {
          if (ch[j] == '<') {
            if (op1 == null) {
              if (ch[j + 1] == '=') {
                op1 = new NumericMapper.GreaterOrEqual();
                // Also steps past the '=' so it is not read as part of the next segment.
                j++;
              } else {
                op1 = new NumericMapper.Greater();
              }
            } else {
              if (op2 != null) {
                throw new IllegalStateException("Position: " + j);
              } else if (ch[j + 1] == '=') {
                op2 = new NumericMapper.LessOrEqual();
                j++;
              } else {
                op2 = new NumericMapper.Less();
              }
            }
          } else if (op1 == null && op2 == null) {
            s1.append(ch[j]);
          } else if (op2 != null) {
            // Only the text after the second operator goes into s2, so the variable name in
            // "1<x<10" is skipped and the upper bound is "10".
            s2.append(ch[j]);
          }
        }
        // A bound that fails to parse sets its op to null, which keeps the whole range out of the
        // list below.
        if (op1 != null && op2 != null) {
          try {
            op1.setValue(Double.parseDouble(s1.toString()));
          } catch (Exception e) {
            logger.warn("Unable to parse number:" + s1);
            op1 = null;
          }
          try {
            op2.setValue(Double.parseDouble(s2.toString()));
          } catch (Exception e) {
            logger.warn("Unable to parse number:" + s2);
            op2 = null;
          }
        }
        if (op1 != null && op2 != null) {
          l.add(new NumericMapper.NumberField(new NumericMapper.CombinedOp(op1, op2), label));
        }
      }
    }
    return new NumericMapper(l.toArray(new NumericMapper.NumberField[l.size()]));
  }

}
