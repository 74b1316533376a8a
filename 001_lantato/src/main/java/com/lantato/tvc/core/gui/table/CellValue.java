/*
 * Declares one value held by a Cell: its raw value with display and search strings, typed readings
 * that may throw ParseException, related object and relationship ids, an index, and an update from
 * a TableClient.Entry that may throw TVCException.
 */
package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

import java.text.ParseException;
import java.util.Date;

/**
 * Interface for a value of a cell.
 */
public interface CellValue extends Comparable<CellValue> {

  public Cell getCell();
  
  public String getValue();

  public String getDisplayValue();
  
  public String getSearchString();
  
  public Number getNumberValue() throws ParseException;
  
  public Date getDateValue() throws ParseException;
  
  public Boolean getBooleanValue() throws ParseException;
  
  public String getRelationshipId();
  
  public String getObjectId();
  
  public String getObjectType();
  
  public boolean update(TableClient.Entry entry, String value, Environment env) throws TVCException;
  
  public int getIndex();
}
