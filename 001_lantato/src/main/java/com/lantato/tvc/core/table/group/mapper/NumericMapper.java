/*
 * Assigns a number to the first condition in an ordered list of labeled conditions that it
 * satisfies, and uses that label as the group key. Each condition wraps an Op: either a comparison
 * against a stored threshold, or a CombinedOp whose two parts must both pass, as ranges need.
 * Cells that are blank, fail to parse as a number, or match no condition get no group.
 */
package com.lantato.tvc.core.table.group.mapper;

import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.table.group.GroupID;
import com.lantato.tvc.core.table.group.ValueMapper;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.text.ParseException;

public class NumericMapper implements ValueMapper {

  private static final Logger logger = Logger.getLogger(NumericMapper.class);

  public static abstract class Op {

    /**
     * The threshold being compared against; it stays 0.0 until setValue is called.
     */
    private double value;

    public void setValue(double value) {
      this.value = value;
    }

    public double getValue() {
      return this.value;
    }

    protected abstract boolean pass(double check);

  }

  public static final class CombinedOp extends Op {

    private final Op op1;
    private final Op op2;

    public CombinedOp(Op op1, Op op2) {
      if (op1 == null || op2 == null) {
        throw new NullPointerException();
      }
      this.op1 = op1;
      this.op2 = op2;
    }

    @Override
    protected boolean pass(double check) {
      if (op1.pass(check) && op2.pass(check)) {
        return true;
      }
      return false;
    }

    @Override
    public String toString() {
      // Serves as a default label, e.g. ">1.0 && <10.0" for the range "1<x<10".
      return op1.toString() + " && " + op2.toString();
    }

  }

  public static final class Less extends Op {

    @Override
    protected boolean pass(double check) {
      return check < getValue();
    }

    @Override
    public String toString() {
      return "<" + getValue();
    }
  }

  public static final class LessOrEqual extends Op {

    @Override
    protected boolean pass(double check) {
      return check <= getValue();
    }

    @Override
    public String toString() {
      return "<=" + getValue();
    }
  }

  public static final class Greater extends Op {

    @Override
    protected boolean pass(double check) {
      return check > getValue();
    }

    @Override
    public String toString() {
      return ">" + getValue();
    }
  }

  public static final class GreaterOrEqual extends Op {

    @Override
    protected boolean pass(double check) {
      return check >= getValue();
    }

    @Override
    public String toString() {
      return ">=" + getValue();
    }
  }

  public static final class Equal extends Op {

    @Override
    protected boolean pass(double check) {
      // Exact double comparison. NaN never equals anything, so Equal fails for it and NotEqual
      // passes.
      return check == getValue();
    }

    @Override
    public String toString() {
      return "==" + getValue();
    }
  }

  public static final class NotEqual extends Op {

    @Override
    protected boolean pass(double check) {
      return check != getValue();
    }

    @Override
    public String toString() {
      return "!=" + getValue();
    }
  }

  private final NumberField[] fields;

  public NumericMapper(NumberField[] fields) {
    this.fields = fields;
  }

  @Override
  public GroupID getGroupId(CellValue value) {
    String s = value.getValue();
    if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
      return null;
    }
    try {
      return getGroupId(value.getNumberValue());
    } catch (ParseException e) {
      logger.error(e, e);
      return null;
    }
  }

  public GroupID getGroupId(Number n) {
    try {
      // The first match wins, so spec order decides which group a value joins when conditions
      // overlap. Any exception, such as one from a null number, is logged and gives null.
      for (NumberField field : fields) {
        if (field.matches(n)) {
          return new GroupID(field.getLabel());
        }
      }
      return null;
    } catch (Exception e) {
      logger.error(e, e);
      return null;
    }
  }

  public static class NumberField {

    private String label;

    private final Op op;

    public NumberField(Op op, String label) {
      if (op == null) {
        throw new NullPointerException();
      }
      this.op = op;
      // A blank label falls back to the op's text, e.g. GreaterOrEqual with 5 becomes ">=5.0".
      if (StringUtils.isOnlyWhitespaceOrEmpty(label)) {
        this.label = op.toString();
      } else {
        this.label = label;
      }
    }

    public boolean matches(Number n) {
      // The number is converted to double first, so integer and decimal cells compare the same
      // way.
      return op.pass(n.doubleValue());
    }

    public String getLabel() {
      return label;
    }
  }

}
