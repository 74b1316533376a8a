/*
 * Combines a DefaultSelectSupport with database calls. It fetches business objects or
 * relationships by object, id or id array using the current select keys, and forwards every data
 * lookup to the support object. copy produces an independent deep copy through Java serialization:
 * the first call serializes this instance into a byte array template, and every call deserializes
 * that template. Because the template is cached, Select entries added or changed after the first
 * copy are not seen by later copies.
 */
package com.lantato.tvc.core.db.util.selection.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.util.selection.Select;
import com.lantato.tvc.core.db.util.selection.Selection;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

public final class DefaultSelection implements Selection, Serializable {

  private static final Logger logger = Logger.getLogger(DefaultSelection.class);

  private static final long serialVersionUID = 7623691476663953248L;

  /**
   * Holds the serialized template built by copy. At the moment it is written it is still null, so
   * each deserialized copy starts without a template and builds its own on its first copy call.
   */
  private byte copy[];
  private final DefaultSelectSupport selectImpl;

  public DefaultSelection() {

    this.selectImpl = new DefaultSelectSupport();
  }

  public void addSelect(Select select) {

    this.selectImpl.addSelect(select);
  }

  @Override
  public final Selection copy() throws TVCException {

    try {
      // The check is repeated inside the lock so that two threads arriving together build the
      // template only once.
      if (this.copy == null) {
        synchronized (this) {
          if (this.copy == null) {
            long t1 = System.currentTimeMillis();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // Writes the whole object graph, including the support object and every Select entry.
            // An entry that cannot be serialized makes this throw, and the error ends up wrapped
            // in TVCException.
            out.writeObject(this);
            out.flush();
            out.close();
            this.copy = bos.toByteArray();
            long t2 = System.currentTimeMillis();
            logger.debug("Created selection-config copy template [time=" + (t2 - t1) + "]");
          }
        }
      }
      // The timing logged below covers only opening the stream. The object itself is read by
      // readObject on the return line.
      long t1 = System.currentTimeMillis();
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(this.copy));
      long t2 = System.currentTimeMillis();
      logger.debug("Successfully copied selection-config [time=" + (t2 - t1) + "]");
      return (Selection) in.readObject();
    } catch (Exception e) {
      throw new TVCException(e);
    }
  }

  @Override
  public BusinessObjectWithSelect getBusinessObjectSelect(BusinessObject bo) throws TVCException {

    // The keys are rebuilt from the select list on each call, in list order.
    return BusinessObjectUtils.select(bo, getSelectKeys());
  }

  @Override
  public BusinessObjectWithSelect getBusinessObjectSelect(String objectId) throws TVCException {

    // Builds a BusinessObject from the id and delegates to the single-object form, so both forms
    // select the same keys.
    return getBusinessObjectSelect(BusinessObjectUtils.newBusinessObject(objectId));
  }

  @Override
  public BusinessObjectWithSelectList getBusinessObjectSelect(String[] objectId)
      throws TVCException {

    return BusinessObjectUtils.select(objectId, getSelectKeys());
  }

  @Override
  public RelationshipWithSelect getRelationshipSelect(Relationship rel) throws TVCException {

    return RelationshipUtils.select(rel, getSelectKeys());
  }

  @Override
  public RelationshipWithSelect getRelationshipSelect(String relId) throws TVCException {

    // Wraps the id in a Relationship and delegates to the single-relationship form.
    return getRelationshipSelect(new Relationship(relId));
  }

  @Override
  public RelationshipWithSelectList getRelationshipSelect(String[] relId) throws TVCException {

    return RelationshipUtils.select(relId, getSelectKeys());
  }

  /**
   * This and the following lookups forward to the support object unchanged. Alias and id misses
   * therefore still throw NullPointerException, and null lists still come back empty.
   */
  @Override
  public String getSelectData(BusinessObjectWithSelect bows, String key) {

    return this.selectImpl.getSelectData(bows, key);

  }

  @Override
  public String getSelectData(RelationshipWithSelect rws, String key) {

    return this.selectImpl.getSelectData(rws, key);
  }

  @Override
  public StringList getSelectDataList(BusinessObjectWithSelect bows, String key) {

    return this.selectImpl.getSelectDataList(bows, key);
  }

  @Override
  public StringList getSelectDataList(RelationshipWithSelect rws, String key) {

    return this.selectImpl.getSelectDataList(rws, key);
  }

  @Override
  public StringList getSelectDataListWithAlias(BusinessObjectWithSelect bows, String alias) {

    return this.selectImpl.getSelectDataListWithAlias(bows, alias);
  }

  @Override
  public StringList getSelectDataListWithAlias(RelationshipWithSelect rws, String alias) {

    return this.selectImpl.getSelectDataListWithAlias(rws, alias);
  }

  @Override
  public StringList getSelectDataListWithId(BusinessObjectWithSelect bows, int id) {

    return this.selectImpl.getSelectDataListWithId(bows, id);
  }

  @Override
  public StringList getSelectDataListWithId(RelationshipWithSelect rws, int id) {

    return this.selectImpl.getSelectDataListWithId(rws, id);
  }

  @Override
  public String getSelectDataWithAlias(BusinessObjectWithSelect bows, String alias) {

    return this.selectImpl.getSelectDataWithAlias(bows, alias);
  }

  @Override
  public String getSelectDataWithAlias(RelationshipWithSelect rws, String alias) {

    return this.selectImpl.getSelectDataWithAlias(rws, alias);
  }

  @Override
  public String getSelectDataWithId(BusinessObjectWithSelect bows, int id) {

    return this.selectImpl.getSelectDataWithId(bows, id);
  }

  @Override
  public String getSelectDataWithId(RelationshipWithSelect rws, int id) {

    return this.selectImpl.getSelectDataWithId(rws, id);
  }

  @Override
  public StringList getSelectKeys() {

    return this.selectImpl.getSelectKeys();
  }

  @Override
  public List<Select> getSelectList() {

    // Returns the support object's live list, so entries added through it are part of the next key
    // list.
    return this.selectImpl.getSelectList();
  }

  @Override
  public Select getSelectWithAlias(String alias) {

    return this.selectImpl.getSelectWithAlias(alias);
  }

  @Override
  public Select getSelectWithId(int id) {

    return this.selectImpl.getSelectWithId(id);
  }

}
