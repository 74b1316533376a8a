/*
 * Holds one select expression with an optional alias, an optional numeric id and up to five
 * substitution values. setSelect stores the expression after macro parsing. getSelect rebuilds the
 * final string on every call by replacing the placeholders {0} to {4} with any non-null
 * substitutes, so substitutes set after setSelect still take effect.
 */
package com.lantato.tvc.core.db.util.selection.impl;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.util.selection.Select;

import java.io.Serializable;

public class DefaultSelect implements Select, Serializable {

  private static final long serialVersionUID = 3544631374302198043L;

  private String alias;
  private boolean hasId;
  private int id;
  private String select;
  /**
   * Has five fixed slots, so setSubstitute with an index outside 0..4 throws
   * ArrayIndexOutOfBoundsException.
   */
  private final String substitute[] = new String[5];

  @Override
  public String getAlias() {

    return this.alias;
  }

  @Override
  public int getId() {

    return this.id;
  }

  @Override
  public String getSelect() {

    // A null or blank expression yields an empty string, and no substitution is done.
    String tmp = "";
    if (StringUtils.isNotBlank(this.select)) {
      tmp = this.select;
      String bow[] = getSubstitutes();
      for (int i = 0; i < bow.length; i++) {
        if (bow[i] != null) {
          // For example, attribute[{0}] with substitute 0 set to Weight gives attribute[Weight].
          // Null slots leave their placeholder untouched.
          tmp = StringUtils.replace(tmp, "{" + i + "}", bow[i]);
        }
      }
    }
    return tmp;
  }

  @Override
  public String[] getSubstitutes() {

    return this.substitute;
  }

  @Override
  public boolean hasAlias() {

    return StringUtils.isNotBlank(this.alias);
  }

  @Override
  public boolean hasId() {

    return this.hasId;
  }

  public void setAlias(String alias) {

    this.alias = alias;
  }

  public void setId(int id) {

    this.id = id;
    // The flag separates an explicit id of 0 from an id that was never set, since id defaults to
    // 0.
    this.hasId = true;
  }

  public void setSelect(String select) throws TVCException {

    String tmp = SelectExpressionMacroResolver.parse(select);
    // Falls back to the raw input when the parsed result is empty.
    this.select = StringUtils.defaultIfEmpty(tmp, select);
  }

  @Override
  public void setSubstitute(int index, String value) throws IndexOutOfBoundsException {

    this.substitute[index] = value;
  }

}
