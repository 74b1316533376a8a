/*
 * Table bean contract for changing relationship structure through connect, disconnect and replace
 * operations described by spec objects or connection ids. Each operation returns a result object
 * whose commitChanges method takes a table and a CallBack. The CallBack's process method receives
 * a change type, a table and a row. ConnectSpec and ReplaceSpec are mutable holders filled through
 * setters. The result interfaces add per-operation details on top of CommitResult, and
 * CommitResults adds a count.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.CompareUtils;

import java.util.Map;

public interface StructureModifiableTableBean<T extends TableData> extends TableBean<T>  {
  
  /**
   * While this is true table data objects in this table can be committed correctly.
   * @return true if structure modification is supported
   */
  boolean isStructureModificationSupported();
  
  /**
   * The returned ConnectResult exposes the resulting connection id together with a ConnectSpec.
   */
  ConnectResult connect(ConnectSpec spec) throws TVCException;
  
  /**
   * Takes an array of connection ids, and the DisconnectResult reports connection ids plus a
   * count.
   */
  DisconnectResult disconnect(String[] connectionId) throws TVCException;
  
  ReplaceResult replace(ReplaceSpec replaceSpec) throws TVCException;
  
  /**
   * The no-argument constructor leaves both ids, the type and the attributes null, with from set
   * to true.
   */
  public static class ConnectSpec {
    private String sourceObjectId;
    private String targetObjectId;
    private String relationshipType;
    private boolean from = true;
    private Map<String,String> attributes;

    public ConnectSpec() {
      // Empty
    }
    
    public ConnectSpec(String sourceObjectId, String targetObjectId, String relationshipType, boolean directionIsFromSource) {
      // Passes null attributes, which equals treats as different from an empty map.
      this(sourceObjectId,targetObjectId,relationshipType,directionIsFromSource,null);
    }
    
    public ConnectSpec(String sourceObjectId, String targetObjectId, String relationshipType, boolean directionIsFromSource, Map<String,String> attributes) {
      setSourceObjectId(sourceObjectId);
      setTargetObjectId(targetObjectId);
      setRelationshipType(relationshipType);
      setFrom(directionIsFromSource);
      setAttributes(attributes);
    }
    
    public boolean isFrom() {
      return from;
    }

    public void setFrom(boolean from) {
      this.from = from;
    }

    public String getSourceObjectId() {
      return sourceObjectId;
    }
    
    public void setSourceObjectId(String fromObjectId) {
      this.sourceObjectId = fromObjectId;
    }
    
    public String getTargetObjectId() {
      return targetObjectId;
    }
    
    public void setTargetObjectId(String toObjectId) {
      this.targetObjectId = toObjectId;
    }
    
    public String getRelationshipType() {
      return relationshipType;
    }
    
    public void setRelationshipType(String relationshipType) {
      this.relationshipType = relationshipType;
    }
    
    public Map<String, String> getAttributes() {
      return attributes;
    }
    
    public void setAttributes(Map<String, String> attributes) {
      this.attributes = attributes;
    }
    
    @Override
    public int hashCode() {
      // Standard 31-multiplier hash over all five fields, where null fields add 0 and the boolean
      // adds the values Boolean.hashCode uses for true and false.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
      result = prime * result + (from ? 1231 : 1237);
      result = prime * result + ((relationshipType == null) ? 0 : relationshipType.hashCode());
      result = prime * result + ((sourceObjectId == null) ? 0 : sourceObjectId.hashCode());
      result = prime * result + ((targetObjectId == null) ? 0 : targetObjectId.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Requires an exact class match, so an instance of a subclass is never equal to a plain
      // ConnectSpec.
      if (getClass() != obj.getClass())
        return false;
      ConnectSpec other = (ConnectSpec)obj;
      if (from != other.from)
        return false;
      // The type and both ids count as equal only when CompareUtils.compare returns zero, while
      // the attributes are compared with Map.equals.
      if (CompareUtils.compare(relationshipType, other.relationshipType) != 0)
        return false;
      if (CompareUtils.compare(sourceObjectId, other.sourceObjectId) != 0)
        return false;
      if (CompareUtils.compare(targetObjectId, other.targetObjectId) != 0)
        return false;
      if (attributes == null) {
        if (other.attributes != null)
          return false;
      } else if (!attributes.equals(other.attributes))
        return false;
      return true;
    }
    
  }
  
  /**
   * Mutable holder for a connection id, the object currently on it and the object meant to replace
   * it. It inherits equals and hashCode from Object, so instances compare by identity.
   */
  public static class ReplaceSpec {
    private String objectId;
    private String newObjectId;
    private String connectionId;
    
    public ReplaceSpec() {
      // Empty
    }
    
    public ReplaceSpec(String connectionId, String objectId, String newObjectId) {
      setConnectionId(connectionId);
      setObjectId(objectId);
      setNewObjectId(newObjectId);
    }
    
    public String getObjectId() {
      return objectId;
    }
    
    public void setObjectId(String objectId) {
      this.objectId = objectId;
    }
    
    public String getNewObjectId() {
      return newObjectId;
    }
    
    public void setNewObjectId(String newObjectId) {
      this.newObjectId = newObjectId;
    }
    
    public String getConnectionId() {
      return connectionId;
    }
    
    public void setConnectionId(String connectionId) {
      this.connectionId = connectionId;
    }
    
  }
  
  public static interface CallBack {
    
    public enum ChangeType {
      Added, Removed, Modified, Deleted, Updated
    }
    
    /**
     * Declares TVCException, so an implementation can signal failure to its caller.
     */
    public void process(ChangeType changeType, TableBean<? extends TableData> table, TableData row) throws TVCException;
    
  }
  
  public static interface CommitResult {
    
    public void commitChanges(TableBean<? extends TableData> table, CallBack callBack) throws TVCException;
    
  }
  
  /**
   * Adds a count to CommitResult, which the disconnect result uses because it is built from an
   * array of connection ids.
   */
  public static interface CommitResults extends CommitResult {
    
    int getCount();
    
  }
  
  /**
   * Marker subtype with no members of its own, and no method of this interface returns it.
   */
  public static interface DeleteResult extends CommitResults {
    //empty
  }
  
  public static interface DisconnectResult extends CommitResults {
    
    String[] getConnectionIds();
    
  }
  
  /**
   * Returned by connect, and unlike DisconnectResult it carries no count, only one connection id
   * and its spec.
   */
  public static interface ConnectResult extends CommitResult {
    
    String getConnectionId();
    
    ConnectSpec getConnectSpec();
    
  }
  
  public static interface UpdateResult extends CommitResults {
    //empty
  }
  
  /**
   * Returned by replace, exposing from and to ids, a connection id and a ReplaceSpec.
   */
  public static interface ReplaceResult extends CommitResult {
    
    String getFromId();
    
    String getToId();
    
    String getConnectionId();
    
    ReplaceSpec getReplaceSpec();
    
  }
  
}
