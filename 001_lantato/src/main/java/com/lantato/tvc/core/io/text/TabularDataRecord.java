package com.lantato.tvc.core.io.text;

import com.lantato.tvc.core.util.StringUtils;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A single group of fields in a tabular stream.
 */
public class TabularDataRecord {

  private final String[] fields;

  /**
   * A null array becomes an empty record. The array is stored as given, not copied.
   */
  public TabularDataRecord(String[] fields) {
    if (fields == null) {
      fields = StringUtils.EMPTY_STRING_ARRAY;
    }
    this.fields = fields;
  }

  /**
   * @return the fields in this record.
   */
  public String[] getFields() {
    // Returns the internal array; changes to it change the record.
    return fields;
  }

  /**
   * @return the total number of fields in this record.
   */
  public int length() {
    return fields.length;
  }

  /**
   * Gets a field from this record by position.
   * @param i the field position.
   * @return the field value.
   */
  public String getField(int i) {
    return fields[i];
  }

  /**
   * @return an {@link Iterator} over the fields in this record.
   */
  public Iterator<String> fields() {
    return Arrays.asList(fields).iterator();
  }
  /**
   * Compares two records for equality. The records are considered
   * equal if all fields are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TabularDataRecord) {
      TabularDataRecord other = (TabularDataRecord) o;
      return Arrays.equals(fields, other.fields);
    }
    return false;
  }

  /**
   * Returns the hash code value for this record in this record class.
   */
  @Override
  public int hashCode() {
    // XOR of field hashes ignores order, so records with the same fields in another order share a
    // hash. A null field throws NullPointerException.
    int h = 1;
    for (String field : fields) {
      h = h ^ field.hashCode();
    }
    return h;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Opening line always ends in CRLF while field lines use the platform EOL.
    sb.append("{\r\n");
    for (int i = 0; i < fields.length; i++) {
      sb.append("  Field-" + i + ": " + fields[i] + StringUtils.getEOL());
    }
    sb.append("}");
    return sb.toString();
  }
}
