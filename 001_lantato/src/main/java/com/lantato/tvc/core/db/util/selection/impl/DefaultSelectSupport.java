/*
 * Keeps an ordered list of Select entries and reads select data from business-object or
 * relationship results. A value can be read by raw key, or by an entry's alias or id. Alias and id
 * lookups scan the list in insertion order and take the first match. That entry's expanded
 * getSelect string is then passed to SelectUtils as the key. getSelectKeys builds its keys from
 * the same entries in the same order, so the keys used to query match the keys used to read the
 * results back.
 */
package com.lantato.tvc.core.db.util.selection.impl;

import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.util.selection.Select;
import com.lantato.tvc.core.db.util.selection.SelectSupport;
import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public final class DefaultSelectSupport implements SelectSupport, Serializable {

  private static final long serialVersionUID = 3632441597316431784L;

  /**
   * Keeps the order of addition. Duplicate aliases or ids are allowed, and lookups return the
   * first one found.
   */
  private final List<Select> selectList;

  public DefaultSelectSupport() {

    this.selectList = new ArrayList<Select>();
  }

  public void addSelect(Select select) {

    this.selectList.add(select);
  }


  private Select findSelectWithAlias(String alias) {

    Iterator<Select> itr = this.selectList.iterator();
    while (itr.hasNext()) {
      Select stmt = itr.next();
      // Entries without an alias are skipped, so a null alias never matches.
      if (stmt.hasAlias() && stmt.getAlias().equals(alias)) {
        return stmt;
      }
    }
    // A miss is reported as a NullPointerException naming the alias, rather than by returning
    // null. Every alias-based getter below passes this exception on.
    throw new NullPointerException("No such alias: " + alias);
  }

  private Select findSelectWithId(int id) {

    Iterator<Select> itr = this.selectList.iterator();
    while (itr.hasNext()) {
      Select stmt = itr.next();
      // hasId stops entries whose id was never set from matching a lookup for id 0 through the
      // default value.
      if (stmt.hasId() && stmt.getId() == id) {
        return stmt;
      }
    }
    // A miss throws NullPointerException naming the id, and every id-based getter passes it on.
    throw new NullPointerException("No such id: " + id);
  }


  @Override
  public String getSelectData(BusinessObjectWithSelect bows, String key) {

    return SelectUtils.getSelectData(bows, key);
  }

  @Override
  public String getSelectData(RelationshipWithSelect rws, String key) {

    return SelectUtils.getSelectData(rws, key);
  }

  @Override
  public StringList getSelectDataList(BusinessObjectWithSelect bows, String key) {

    StringList sel = SelectUtils.getSelectDataList(bows, key);
    // A null list from SelectUtils becomes an empty StringList.
    return sel == null ? new StringList(0) : sel;
  }


  @Override
  public StringList getSelectDataList(RelationshipWithSelect rws, String key) {

    StringList sel = SelectUtils.getSelectDataList(rws, key);
    return sel == null ? new StringList(0) : sel;
  }

  @Override
  public StringList getSelectDataListWithAlias(BusinessObjectWithSelect bows, String alias) {

    Select sel = findSelectWithAlias(alias);
    // The key is the entry's expression with its current substitutes applied, not the alias
    // itself.
    return this.getSelectDataList(bows, sel.getSelect());
  }

  @Override
  public StringList getSelectDataListWithAlias(RelationshipWithSelect rws, String alias) {

    Select sel = findSelectWithAlias(alias);
    return this.getSelectDataList(rws, sel.getSelect());
  }


  @Override
  public StringList getSelectDataListWithId(BusinessObjectWithSelect bows, int id) {

    Select sel = findSelectWithId(id);
    return this.getSelectDataList(bows, sel.getSelect());
  }

  @Override
  public StringList getSelectDataListWithId(RelationshipWithSelect rws, int id) {

    Select sel = findSelectWithId(id);
    return this.getSelectDataList(rws, sel.getSelect());
  }

  @Override
  public String getSelectDataWithAlias(BusinessObjectWithSelect bows, String alias) {

    Select sel = findSelectWithAlias(alias);
    return this.getSelectData(bows, sel.getSelect());
  }

  @Override
  public String getSelectDataWithAlias(RelationshipWithSelect rws, String alias) {

    Select sel = findSelectWithAlias(alias);
    return this.getSelectData(rws, sel.getSelect());
  }

  @Override
  public String getSelectDataWithId(BusinessObjectWithSelect bows, int id) {

    Select sel = findSelectWithId(id);
    return this.getSelectData(bows, sel.getSelect());
  }

  @Override
  public String getSelectDataWithId(RelationshipWithSelect rws, int id) {

    Select sel = findSelectWithId(id);
    return this.getSelectData(rws, sel.getSelect());
  }

  @Override
  public StringList getSelectKeys() {

    List<String> sel = new ArrayList<String>();
    Iterator<Select> itr = this.selectList.iterator();
    while (itr.hasNext()) {
      Select stmt = itr.next();
      // getSelect is evaluated at this moment, so substitutes changed later alter the keys of
      // later calls. Blank expressions add an empty string.
      sel.add(stmt.getSelect());
    }
    return StringUtils.toStringList(sel);
  }

  @Override
  public List<Select> getSelectList() {

    // Returns the live list, not a copy, so changes made through it affect every later lookup and
    // key list.
    return this.selectList;
  }

  @Override
  public Select getSelectWithAlias(String alias) {

    return findSelectWithAlias(alias);
  }

  @Override
  public Select getSelectWithId(int id) {

    return findSelectWithId(id);
  }

}
