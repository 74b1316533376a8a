/*
 * Adapts a BusinessObjectWithSelect to the SelectData interface by forwarding each lookup by key
 * to the wrapped result object.
 */
package com.lantato.tvc.core.db.util.selection.impl;

import com.lantato.tvc.core.db.util.selection.SelectData;

import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

public final class BusinessObjectSelectData implements SelectData {

  private final BusinessObjectWithSelect bows;

  public BusinessObjectSelectData(BusinessObjectWithSelect bows) {

    this.bows = bows;
  }

  @Override
  public String getSelectData(String key) {

    return bows.getSelectData(key);
  }

  @Override
  public StringList getSelectDataList(String key) {

    // A null list from the wrapped object is turned into an empty StringList, so callers can loop
    // over the result without a null check. When the list is not null, the wrapped getter is
    // called a second time.
    return bows.getSelectDataList(key) == null ? new StringList(0) : bows.getSelectDataList(key);
  }


  @Override
  public short getSelectDataType(String key) {

    return bows.getSelectDataType(key);
  }

  @Override
  public List<String> getSelectKeys() {

    return bows.getSelectKeys();
  }

  @Override
  public short[] getSelectTypes() {

    return bows.getSelectTypes();
  }


  @Override
  public List<String> getSelectValues() {

    return bows.getSelectValues();
  }
}
