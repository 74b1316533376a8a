/*
 * Adapts a RelationshipWithSelect to the SelectData interface, forwarding each lookup by key to
 * the wrapped relationship result.
 */
package com.lantato.tvc.core.db.util.selection.impl;

import com.lantato.tvc.core.db.util.selection.SelectData;

import java.util.List;

import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public final class RelationshipSelectData implements SelectData {

  private final RelationshipWithSelect rws;

  public RelationshipSelectData(RelationshipWithSelect rws) {

    this.rws = rws;
  }

  @Override
  public String getSelectData(String key) {

    return this.rws.getSelectData(key);
  }

  @Override
  public StringList getSelectDataList(String key) {

    // A null list from the wrapped result becomes an empty StringList, so callers need no null
    // check. When the list is not null, the wrapped getter is called twice, once for the test and
    // once for the value.
    return this.rws.getSelectDataList(key) == null ? new StringList(0) : this.rws
        .getSelectDataList(key);
  }

  @Override
  public short getSelectDataType(String key) {

    return this.rws.getSelectDataType(key);
  }

  @Override
  public List<String> getSelectKeys() {

    return this.rws.getSelectKeys();
  }

  @Override
  public short[] getSelectTypes() {

    return this.rws.getSelectTypes();
  }


  @Override
  public List<String> getSelectValues() {

    return this.rws.getSelectValues();
  }
}
