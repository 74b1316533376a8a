/*
 * Builds a select expression of the form attribute[name]: the given name goes through
 * Naming.resolve, with the raw name as both arguments, and the wrapped result is passed to the
 * inherited setSelect for macro parsing.
 */
package com.lantato.tvc.core.db.util.selection.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;

public class AttributeSelect extends DefaultSelect {

  private static final long serialVersionUID = -3388489153650223290L;

  @Override
  public void setSelect(String select) throws TVCException {
    String tmp = Naming.resolve(select, select);
    super.setSelect("attribute[" + tmp + "]");
  }
}
