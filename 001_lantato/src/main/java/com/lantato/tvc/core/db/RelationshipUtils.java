package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.MQLCommand;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.SelectList;
import matrix.util.StringList;

/**
 * Utility class for wrapping common relationship operations.
 */
public final class RelationshipUtils {

  /**
   * The logging facility.
   */
  private static final Logger logger = Logger
      .getLogger(RelationshipUtils.class);

  /**
   * Cached result of probing for MQL "query connection" support; null means not probed yet. It is
   * volatile so the double-checked locking in hasRelationship sees a published value.
   */
  private static volatile Boolean queryOnConnectionSupported = null;

  /**
   * Hidden constructor for static class.
   */
  private RelationshipUtils() {
  }

  /**
   * Utility method to check if a given relationship name is in fact a vaild
   * relationship type.
   * 
   * @param relationshipType The relationship type to check.
   * @return <code>true</code> if the given string is in fact a relationship type
   *         in the MX system, otherwise <code>false</code>.
   */
  public static boolean typeExists(final String relationshipType) {
    try {
      // Lookup failures are logged and reported as "no such type", so callers never get an
      // exception from this check.
      return RelationshipInfo.exists(relationshipType);
    } catch (TVCException ignored) {
      logger.warn("Error while checking if relationship exists", ignored);
      return false;
    }
  }

  // SELECT METHODS

  /**
   * Checks if the given relationship has the given attribute.
   * 
   * @param relationship The relationship type to check.
   * @param attribute The attribute name to check for.
   * @return <code>true</code> if the attribute exists in the relationship,
   *         otherwise <code>false</code>.
   * @throws TVCException If an internal error occurs.
   */
  public static boolean hasAttribute(final String relationship, final String attribute)
      throws TVCException {
    return RelationshipInfo.getInstance(relationship).getAttributeNames()
        .contains(attribute);
  }

  // MODIFY ATTRIBUTES

  /**
   * Clones the attributes from one relationship onto another. Only the
   * attributes that exist on both relationship types are cloned.
   * 
   * @param fromRelId The relationship to clone attributes from.
   * @param toRelId The relationship to clone attributes onto.
   * @throws TVCException If an error occurs while selecting or modifying the
   *             attributes.
   */
  public static void cloneAttributes(final String fromRelId, final String toRelId)
      throws TVCException {
    try {
      final StringList selects = new StringList("type");

      // Both ids go in one round trip. The results are read by position, so index 0 must be the
      // from relationship and index 1 the to relationship, as in the id array.
      final RelationshipWithSelectList rwsl = Relationship
          .getSelectRelationshipData(
              TxManager.getLocalTxContext().getContext(),
              new String[] { fromRelId, toRelId }, selects);

      String fromRelType = ((RelationshipWithSelect) rwsl.get(0))
          .getSelectData("type");
      String toRelType = ((RelationshipWithSelect) rwsl.get(1))
          .getSelectData("type");

      cloneAttributes(fromRelId, fromRelType, toRelId, toRelType);
    } catch (MatrixException e) {
      throw new TVCException(e);
    }
  }

  /**
   * Takes the types as already known, so no second type lookup is done; only attributes defined on
   * both types are copied.
   */
  private static void cloneAttributes(final String fromRelId, final String fromRelType,
      final String toRelId, final String toRelType) throws TVCException {

    RelationshipInfo from = RelationshipInfo.getInstance(fromRelType);

    final List<String> fromAttributeNames = from.getAttributeNames();
    final SelectList selectList = new SelectList(fromAttributeNames.size());
    for (int i = 0; i < fromAttributeNames.size(); i++) {
      selectList.addAttribute(fromAttributeNames.get(i));
    }

    // Reads every attribute of the source type in a single select instead of one query per
    // attribute.
    final RelationshipWithSelect rws = select(new Relationship(fromRelId),
        selectList);

    RelationshipInfo to = RelationshipInfo.getInstance(toRelType);
    final List<String> toAttributeNames = to.getAttributeNames();

    AttributeList attributeList = new AttributeList();
    for (int i = 0; i < fromAttributeNames.size(); i++) {
      String attributeName = fromAttributeNames.get(i);
      // Attributes missing on the target type are skipped silently. The value key
      // "attribute[Name]" must match the key produced by addAttribute above.
      if (toAttributeNames.contains(attributeName)) {
        String value = rws.getSelectData("attribute[" + attributeName + "]");
        AttributeType attributeType = new AttributeType(attributeName);
        Attribute attribute = new Attribute(attributeType, value);
        attributeList.add(attribute);
      }
    }

    // Without shared attributes no MQL command is issued at all.
    if (!attributeList.isEmpty()) {
      // Modify attributes
      modifyAttributes(new Relationship(toRelId), attributeList);
    }
  }

  // DELETE METHODS

  /**
   * Disconnects the given relationship using the MQL
   * <code>disconnect connection</code> command.
   * 
   * @param rel The relationship to disconnect.
   * @throws TVCException If an error occurs.
   */
  public static void delete(final Relationship rel) throws TVCException {
    // The Relationship's name is used as the connection id throughout this class.
    RelationshipUtils.delete(rel.getName());
  }

  /**
   * Disconnects the given relationship using the MQL
   * <code>disconnect connection</code> command.
   * 
   * @param relationshipId The relationship to disconnect.
   * @throws TVCException If an error occurs.
   */
  public static void delete(final String relationshipId) throws TVCException {
    // The "escape" prefix makes MQL honour the backslash escapes that escapeString puts into the
    // quoted argument.
    MQLUtils
        .mql("escape disconnect connection \"" + MQLUtils.escapeString(relationshipId) + "\"");
  }

  // EDIT METHODS

  /**
   * Modifies the given attribute on the given relationship.
   * 
   * @param rel The relationship to modify.
   * @param attribute The attribute to modify.
   * @throws TVCException If an error occurs.
   */
  public static void modifyAttribute(final Relationship rel,
      final Attribute attribute) throws TVCException {
    RelationshipUtils.modifyAttribute(rel.getName(), attribute.getName(),
        attribute.getValue());
  }

  /**
   * Modifies the given attribute on the given relationship.
   * 
   * @param relid The relationship to modify.
   * @param attribute The attribute name.
   * @param value The new value.
   * @throws TVCException If an error occurs.
   */
  public static void modifyAttribute(final String relid, final String attribute,
      final String value) throws TVCException {
    // Builds: escape modify connection "id" "attr" "value". Each argument is escaped separately,
    // so quotes inside values cannot end the argument early.
    StringBuilder mql = new StringBuilder().append(
        "escape modify connection \"").append(MQLUtils.escapeString(relid)).append(
        "\" \"").append(MQLUtils.escapeString(attribute)).append(
        "\" \"").append(MQLUtils.escapeString(value)).append(
        "\"");
    MQLUtils.mql(mql.toString());
  }

  /**
   * Modifies the given attributes on the given relationship.
   * 
   * @param relationshipId The relationship to modify.
   * @param attrs The attributes to modify.
   * @throws TVCException If an error occurs.
   */
  public static void modifyAttributes(final String relationshipId,
      final AttributeList attrs) throws TVCException {

    // An empty list issues no command.
    if (!attrs.isEmpty()) {
      StringBuilder mql = new StringBuilder().append(
          "escape modify connection \"").append(
          MQLUtils.escapeString(relationshipId)).append("\"");

      // All name/value pairs go into one command, so every attribute is set by a single MQL call.
      for (@SuppressWarnings("rawtypes")
      final Iterator i = attrs.iterator(); i.hasNext();) {
        final Attribute attr = (Attribute) i.next();
        mql.append(" \"").append(MQLUtils.escapeString(attr.getName()))
            .append("\" \"").append(MQLUtils.escapeString(attr.getValue()))
            .append("\"");
      }

      MQLUtils.mql(mql.toString());
    }
  }

  /**
   * Modifies the given attributes on the given relationship.
   * 
   * @param rel The relationship to modify.
   * @param attrs The attributes to modify.
   * @throws TVCException If an error occurs.
   */
  public static void modifyAttributes(final Relationship rel,
      final AttributeList attrs) throws TVCException {
    RelationshipUtils.modifyAttributes(rel.getName(), attrs);
  }

  /**
   * Modifies the type of the relationship.
   * 
   * @param relid The relationship to modify.
   * @param type The new type.
   * @throws TVCException If an error occurs.
   */
  public static void modifyType(final String relid, final String type)
      throws TVCException {

    StringBuilder mql = new StringBuilder().append(
        "escape modify connection \"").append(MQLUtils.escapeString(relid)).append(
        "\" type \"").append(MQLUtils.escapeString(type)).append("\"");

    MQLUtils.mql(mql.toString());
  }

  /**
   * Replaces either from or to object in the given relationship.
   * 
   * @param relid The relationship id.
   * @param sourceObjectId The source object which must be present somewhere on
   *          the from or to side.
   * @param targetObjectId The new object id to set in the from or to side where
   *          source object was present.
   * @return The relationship in MQL dump format.
   * @throws TVCException If an error occurs.
   */
  public static String replaceObject(final String relid,
      final String sourceObjectId, final String targetObjectId)
      throws TVCException {

    StringList selectStmts = new StringList(2);
    selectStmts.add("from.id");
    selectStmts.add("to.id");

    RelationshipWithSelectList rwsl;
    try {
      final TxContext ctx = TxManager.getLocalTxContext();
      rwsl = Relationship.getSelectRelationshipData(ctx.getContext(),
          new String[] { relid }, selectStmts);
    } catch (MatrixException me) {
      throw new TVCException(me);
    }

    // Only one id was selected, so the first element is the requested relationship.
    RelationshipWithSelect rws = (RelationshipWithSelect) rwsl.get(0);
    String fromId = rws.getSelectData("from.id");
    String toId = rws.getSelectData("to.id");

    // The from side is checked first. If both ends are the source object, only the from end is
    // replaced.
    if (fromId.equals(sourceObjectId)) {
      return RelationshipUtils.modifyFrom(relid, targetObjectId);
    } else if (toId.equals(sourceObjectId)) {
      return RelationshipUtils.modifyTo(relid, targetObjectId);
    } else {
      throw new TVCException("The relationship " + relid
          + " does not have" + " the object " + sourceObjectId
          + " connected on the from side" + " nor on the to side.");
    }
  }

  /**
   * Modifies the from object on the given relationship.
   * 
   * @param relid The relationship to modify.
   * @param newFromObjectId The new from object id.
   * @return The relationship in MQL dump format.
   * @throws TVCException If an error occurs.
   */
  public static String modifyFrom(final String relid, final String newFromObjectId)
      throws TVCException {
    return RelationshipUtils.modifyObject(relid, true, newFromObjectId);
  }

  /**
   * Modifies the to object on the given relationship.
   * 
   * @param relid The relationship to modify.
   * @param newToObjectId The new to object id.
   * @return The relationship in MQL dump format.
   * @throws TVCException If an error occurs.
   */
  public static String modifyTo(final String relid, final String newToObjectId)
      throws TVCException {
    return RelationshipUtils.modifyObject(relid, false, newToObjectId);
  }

  /**
   * Modifies the from or to object on the given relationship.
   * 
   * @param relid The relationship to modify.
   * @param from Set to <code>true</code> to modify the from object, otherwise
   *          the to object will be modified.
   * @param newObjectId The new object id.
   * @return The relationship in MQL dump format.
   * @throws TVCException If an error occurs.
   */
  public static String modifyObject(final String relid, final boolean from,
      final String newObjectId) throws TVCException {

    StringBuilder mql = new StringBuilder();
    mql.append("escape modify connection \"").append(
        MQLUtils.escapeString(relid)).append("\"");

    if (from) {
      mql.append(" from \"");
    } else {
      mql.append(" to \"");
    }
    mql.append(MQLUtils.escapeString(newObjectId)).append("\"");

    // The modify runs before the print, so the dump returned below reflects the new end.
    MQLUtils.mql(mql.toString());

    // Print the relationship
    mql.setLength(0);
    // "pri" is accepted by MQL as short for "print"; the dumped id is what the caller receives.
    mql.append("escape pri connection \"");
    mql.append(MQLUtils.escapeString(relid));
    mql.append("\" select id dump");

    return MQLUtils.mql(mql.toString());

  }

  /**
   * Modifies the given relationship with the given select expression and new
   * value.
   * 
   * @param relid The relationship id to modify.
   * @param expr The expression to modify.
   * @param newValue The new value to set.
   * @return <code>true</code> if the expression was supported and the
   *         relationship was modified, otherwise <code>false</code>.
   * @throws TVCException If an error occurs.
   */
  public static boolean modify(final String relid, final String expr,
      final String newValue) throws TVCException {
    final String lookFor = "attribute[";

    // Only a leading "attribute[" counts. For example "attribute[Weight]" modifies "Weight". Text
    // after the first ']' is ignored, and a missing ']' falls through to false.
    if (expr.indexOf(lookFor) == 0) {
      final int i = expr.indexOf(']', lookFor.length());
      if (i != -1) {
        RelationshipUtils.modifyAttribute(relid, expr.substring(lookFor
            .length(), i), newValue);
        return true;
      }
    } else {
      // Only the exact strings "type", "from" and "to" are recognised; any other expression
      // returns false and nothing is modified.
      if ("type".equals(expr)) {
        RelationshipUtils.modifyType(relid, newValue);
        return true;
      } else if ("from".equals(expr)) {
        RelationshipUtils.modifyFrom(relid, newValue);
        return true;
      } else if ("to".equals(expr)) {
        RelationshipUtils.modifyTo(relid, newValue);
        return true;
      }
    }

    return false;
  }

  /**
   * @param id the id of the relationship to select for (may not be <code>null</code>)
   * @param statements the expression(s) to select
   * @throws IllegalArgumentException if <code>statements == null</code>.
   * @throws TVCException if an error occurs
   */
  public static String[] select(final String id, final String... statements)
      throws TVCException {
    // Null is rejected; an empty array returns a shared empty result without touching the
    // database.
    if (statements == null) {
      throw new IllegalArgumentException("no statements");
    } else if (statements.length == 0) {
      return StringUtils.EMPTY_STRING_ARRAY;
    }

    // Convert statements to Statement[]
    Statement[] s = new Statement[statements.length];
    for (int i = 0; i < s.length; i++) {
      s[i] = new Statement(statements[i]);
    }

    // Call wrapped function
    return select(id, s);
  }

  /**
   * @param id the id of the relationship to select for (may not be <code>null</code>)
   * @param statements the expression(s) to select
   * @throws IllegalArgumentException if <code>statements == null</code>.
   * @throws TVCException if an error occurs
   */
  public static String[] select(final String id, final Statement... statements)
      throws TVCException {
    if (statements == null) {
      throw new IllegalArgumentException("no statements");
    } else if (statements.length == 0) {
      return StringUtils.EMPTY_STRING_ARRAY;
    }

    // Execute the select
    final StringList sl = SelectUtils.toStringList(statements);
    // One select covers all statements; results[i] corresponds to statements[i].
    final RelationshipWithSelect bows = select(id, sl);

    // Get the results
    String[] results = new String[statements.length];
    for (int i = 0; i < statements.length; i++) {
      results[i] = SelectUtils.getSelectData(bows, statements[i]);
    }

    return results;
  }

  /**
   * @param rid the id of the relationship to select for (may not be <code>null</code>)
   * @param statements the expression(s) to select
   * @throws IllegalArgumentException if <code>statements == null</code>.
   * @throws TVCException if an error occurs
   */
  public static StringList[] selectList(final String rid, final String... statements)
      throws TVCException {
    if (statements == null) {
      throw new IllegalArgumentException("no statements");
    } else if (statements.length == 0) {
      return new StringList[0];
    }

    // Convert statements to Statement[]
    Statement[] s = new Statement[statements.length];
    for (int i = 0; i < s.length; i++) {
      s[i] = new Statement(statements[i]);
    }

    // Call wrapped function
    return selectList(rid, s);
  }

  /**
   * @param rid the id of the relationship to select for (may not be <code>null</code>)
   * @param statements the expression(s) to select
   * @throws NullPointerException if <code>statements</code> is <code>null</code>.
   * @throws TVCException if an error occurs
   */
  public static StringList[] selectList(final String rid,
      final Statement[] statements) throws TVCException {
    // Null throws NullPointerException here, unlike the String overload, which throws
    // IllegalArgumentException.
    if (statements == null) {
      throw new NullPointerException();
    } else if (statements.length == 0) {
      return new StringList[0];
    }

    // Execute the select
    final StringList sl = SelectUtils.toStringList(statements);
    // One select for all statements; each result list is in the same position as its statement.
    final RelationshipWithSelect rws = select(rid, sl);

    // Get the results
    StringList[] results = new StringList[statements.length];
    for (int i = 0; i < statements.length; i++) {
      results[i] = SelectUtils.getSelectDataList(rws, statements[i]);
    }

    return results;
  }

  /**
   * @param relId the relationship id
   * @param statement the expression to select
   * @return the string representation of the result
   * @throws TVCException if error occurs
   */
  public static String select(String relId, final String statement)
      throws TVCException {
    // Execute the MQL
    return MQLUtils.mql("escape print connection \""
        + MQLUtils.escapeString(relId) + "\" select \""
        + MQLUtils.escapeString(statement) + "\" dump");
  }

  /**
   * Delegates by id taken from the Relationship's name.
   */
  public static RelationshipWithSelect select(Relationship rel, StringList selects)
      throws TVCException {
    return select(rel.getName(), selects);
  }

  public static RelationshipWithSelect select(String relId, StringList selects)
      throws TVCException {
    // A single id is selected, so the first element is its result.
    return (RelationshipWithSelect) select(new String[] { relId }, selects)
        .firstElement();
  }

  public static RelationshipWithSelectList select(String[] relIds, String select)
      throws TVCException {
    return select(relIds, new StringList(select));
  }

  public static RelationshipWithSelectList select(String[] relIds,
      Statement[] statements) throws TVCException {
    return select(relIds, SelectUtils.toStringList(statements));
  }

  /**
   * All array-based selects end here and run in the local transaction context; MatrixException is
   * wrapped as TVCException.
   */
  public static RelationshipWithSelectList select(String[] relIds,
      StringList selects) throws TVCException {
    try {
      final TxContext ctx = TxManager.getLocalTxContext();
      return Relationship.getSelectRelationshipData(ctx.getContext(), relIds,
          selects);
    } catch (MatrixException me) {
      throw new TVCException(me);
    }
  }

  public static String getFromRelationshipID(String fromObjectId, String toObjectId,
      String relType) throws TVCException {
    // Filters the from-side connections of the given type by the to object's id. Blank output
    // becomes null, meaning no connection.
    return StringUtils.trimToNull(MQLUtils
        .mql("escape print bus \"" + MQLUtils.escapeString(fromObjectId)
            + "\" select from[" + relType + "|to.id==\"" + MQLUtils.escapeString(toObjectId)
            + "\"].id dump"));
  }

  public static String getToRelationshipID(String toObjectId, String fromObjectId,
      String relType) throws TVCException {
    // Mirror of getFromRelationshipID, read from the to object's side. Blank output becomes null.
    return StringUtils.trimToNull(MQLUtils
        .mql("escape print bus \"" + MQLUtils.escapeString(toObjectId)
            + "\" select to[" + relType + "|from.id==\"" + MQLUtils.escapeString(fromObjectId)
            + "\"].id dump"));
  }

  public static String getRelationshipID(String fromObjectId, String toObjectId,
      String relType) throws TVCException {

    final TxContext txc = TxManager.getLocalTxContext();

    TxSavepoint sp = null;
    // A savepoint is taken only inside an active transaction, so a failed print can be rolled back
    // without aborting the caller's whole transaction.
    if (txc.isTransactionActive()) {
      sp = txc.savepoint();
    }

    // Without an active transaction the print is never tried and only the expansion below is used.
    if (sp != null) {
      boolean abort = false;

      try {
        StringBuilder command = new StringBuilder();
        command.append("escape print connection bus \"");
        command.append(MQLUtils.escapeString(fromObjectId));
        command.append("\" to \"");
        command.append(MQLUtils.escapeString(toObjectId));
        command.append("\" relationship \"");
        command.append(MQLUtils.escapeString(relType));
        command.append("\" select id dump");

        MQLCommand mql = new MQLCommand();

        // executeCommand reports failure through its return value; removeBreakAtEnd strips the
        // trailing line break before blank output becomes null.
        if (mql.executeCommand(TxManager.getLocalTxContext().getContext(), command
            .toString())) {
          return StringUtils.trimToNull(StringUtils.removeBreakAtEnd(mql
              .getResult()));
        }

        // A command that returns false rolls back to the savepoint and yields null without trying
        // the expansion.
        abort = true;

        return null;
      } catch (MatrixException ex) {
        // A MatrixException rolls back to the savepoint and then falls through to the expansion
        // below.
        abort = true;
      } finally {
        if (abort && sp != null) {
          sp.abort();
        }
      }
    }

    // For this case, we can't ask for the type, only id!
    for (Iterator<?> itr = BusinessObjectUtils.expandSelect(fromObjectId,
        relType, null, null, SelectUtils.toStringList(Statement.ID), // select
        // stmt
        false, true, 1, null, "to.id == '" + toObjectId + "'", true) // where
        // expr
        .getRelationships().iterator(); itr.hasNext();) {
      RelationshipWithSelect rws = (RelationshipWithSelect) itr.next();

      // Only the first matching connection is returned; more than one is logged as a warning.
      if (itr.hasNext()) {
        logger
            .warn("There are multiple connections between the objects [from="
                + fromObjectId + ", to=" + toObjectId + ", type=" + relType
                + "]");
      }

      return rws.getSelectData("id");
    }

    return null;
  }

  /**
   * Checks if a given relationship type, with optional type, exists between one
   * object and another.
   * 
   * @param fromObjectId The from object.
   * @param toObjectId The to object.
   * @param relType The relationship type.
   * @param useQueryConnection Whether to use the MQL
   *          <code>query connection</code> command if it is supported.
   * @return <code>true</code> if the relationship exists <code>false</code>
   *         otherwise.
   * @throws TVCException If an error occurs.
   */
  public static boolean hasRelationship(String fromObjectId, String toObjectId,
      String relType, final boolean useQueryConnection) throws TVCException {

    // Check if query connection is supported by this installation.
    if (useQueryConnection) {
      // Double-checked locking, so the "help connection" probe runs at most once per class loader.
      if (queryOnConnectionSupported == null) {

        synchronized (RelationshipUtils.class) {
          if (queryOnConnectionSupported == null) {
            // Check if this function is present
            if (MQLUtils.mql("help connection").indexOf("query connection") == -1) {
              queryOnConnectionSupported = Boolean.FALSE;
            } else {
              queryOnConnectionSupported = Boolean.TRUE;
            }
          }
        }
      }

      // Identity comparison holds because only the Boolean.TRUE and Boolean.FALSE constants are
      // ever assigned.
      if (queryOnConnectionSupported == Boolean.TRUE) {
        // Build MQL command; the type is optional.
        StringBuilder mql = new StringBuilder();
        mql.append("escape query connection");

        // A blank type leaves out the type clause, so connections of any type between the two
        // objects count.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(relType)) {
          mql.append(" type \"");
          mql.append(MQLUtils.escapeString(relType));
          mql.append("\"");
        }

        mql.append(" where \"from.id == '");
        mql.append(MQLUtils.escapeString(fromObjectId));
        mql.append("' && to.id == '");
        mql.append(MQLUtils.escapeString(toObjectId));
        mql.append("'\" dump |");

        // Any non-blank output means at least one matching connection was found.
        return !StringUtils.isOnlyWhitespaceOrEmpty(MQLUtils.mql(mql
            .toString()));
      }
    }

    // default
    return getRelationshipID(fromObjectId, toObjectId, relType) != null;
  }

  /**
   * Checks if a relationship of the given type exists between one object and
   * another, without using the MQL <code>query connection</code> command.
   */
  public static boolean hasRelationship(String fromObjectId, String toObjectId,
      String relType) throws TVCException {
    // This overload never uses "query connection"; it always goes through getRelationshipID.
    return RelationshipUtils.hasRelationship(fromObjectId, toObjectId, relType,
        false);
  }

  /**
   * Returns all set attributes of a connection.
   * 
   * @param connectionId The connection id.
   * @return The attributes of the connection.
   * @throws TVCException If an error occurs.
   */
  public static AttributeList getAttributes(final String connectionId)
      throws TVCException {
    final TxContext txc = TxManager.getLocalTxContext();
    // "attribute.value" returns every attribute of the connection, each under its own select key.
    final StringList selectList = new StringList("attribute.value");
    try {
      // Invoke static function
      final RelationshipWithSelectList rwsl = Relationship
          .getSelectRelationshipData(txc.getContext(),
              new String[] { connectionId }, selectList);

      final RelationshipWithSelect rws = (RelationshipWithSelect) rwsl
          .get(0);

      final Vector<String> keys = rws.getSelectKeys();

      final AttributeList result = new AttributeList();

      // Loop through keys and find attributes
      for (int i = 0; i < keys.size(); i++) {
        final String key = keys.get(i);
        // The name is taken between the first '[' and the last ']'. For example
        // "attribute[Weight].value" gives "Weight".
        final int s = key.indexOf('[');
        final int e = key.lastIndexOf(']');
        final String attributeName = key.substring(s + 1, e);
        final String attributeValue = rws.getSelectData(key);
        result.add(new Attribute(new AttributeType(attributeName),
            attributeValue));
      }

      return result;

    } catch (MatrixException e) {
      throw new TVCException(e);
    }
  }

  public static String[] select(final String[] ids, final Statement statement)
      throws TVCException {
    // One statement is applied to many ids; results follow the order of the returned list.
    final StringList selects = new StringList(statement.toString());

    // Execute the select
    final RelationshipWithSelectList rwsl = select(ids, selects);

    // Get the results
    String[] results = new String[rwsl.size()];
    for (int i = 0; i < rwsl.size(); i++) {
      final RelationshipWithSelect rws = (RelationshipWithSelect) rwsl
          .get(i);
      results[i] = SelectUtils.getSelectData(rws, statement);
    }

    return results;
  }

  /**
   * Check if the connection exists. This method uses the mql command
   * <code>print connection</code> to resolve the id into a connection.
   * 
   * @param relId The connection id to look for.
   * @return <code>false</code> if the connection doesn't exist, otherwise
   *         <code>true</code>.
   * 
   */
  public static boolean exists(final String relId) throws TVCException {

    final TxContext txc = TxManager.getLocalTxContext();

    TxSavepoint sp = null;

    // A savepoint is taken only inside an active transaction, so the expected failure for a
    // missing id can be rolled back.
    if (txc.isTransactionActive()) {
      sp = txc.savepoint();
    }

    try {
      // If this command fails, that is, an exception is thrown, then we
      // know for certain, without a doubt, that the connection does not
      // exist
      return relId.equals(MQLUtils
          .mql(String.format("escape pri connection \"%s\" select id dump",
              MQLUtils.escapeString(relId))));
    } catch (TVCException t) {
      // Rolls back to the savepoint so the failed print does not abort the surrounding
      // transaction. Without a transaction it just returns false.
      if (sp != null) {
        sp.abort();
      }

      return false;
    }
  }

  /**
   * Set the specified attributes on the relationship.
   * <p>
   * This method attempts to match the provided attributes against the attribute
   * names present on the target relationship and then only attempts to set the
   * attributes present in the relationship. The attributes that may not exist
   * on the target relationship are not considered and are simply logged as a
   * warning.
   * </p>
   * 
   * @param relationshipId The target relationship.
   * @param attributes The attributes to set on the relationship.
   * @throws TVCException If an error occurs while executing.
   */
  public static void setAttributes(String relationshipId,
      Collection<Attribute> attributes) throws TVCException {
    // Null is rejected here before a Relationship is built around it.
    if (relationshipId == null) {
      throw new IllegalArgumentException("Relationship id may not be null");
    }

    setAttributes(new Relationship(relationshipId), attributes);
  }

  /**
   * Set the specified attributes on the relationship.
   * <p>
   * This method attempts to match the provided attributes against the attribute
   * names present on the target relationship and then only attempts to set the
   * attributes present in the relationship. The attributes that may not exist
   * on the target relationship are not considered and are simply logged as a
   * warning.
   * </p>
   * 
   * @param relationship The target relationship.
   * @param attributes The attributes to set on the relationship.
   * @throws TVCException If an error occurs while executing.
   */
  public static void setAttributes(Relationship relationship,
      Collection<Attribute> attributes) throws TVCException {
    if (relationship == null) {
      throw new IllegalArgumentException("Relationship may not be null");
    }

    // A null or empty collection is a no-op with only a debug log.
    if (attributes == null || attributes.isEmpty()) {
      if (logger.isDebugEnabled()) {
        logger.debug(String.format(
            "No attributes to set on relationship [id=%s]",
            relationship.getName()));
      }
      return;
    }

    // A missing type is selected and stored on the caller's Relationship object, so that object
    // comes back with its type set.
    if (relationship.getTypeName() == null) {
      // Need to get relationship type
      String type = select(relationship.getName(), Statement.TYPE.toString());
      relationship.setRelationshipType(new RelationshipType(type));
    }

    String name = relationship.getTypeName();

    // Filter the attributes
    List<String> attributeNames = RelationshipInfo.getInstance(name)
        .getAttributeNames();

    // Attributes not defined on the relationship type are dropped with a warning. If all are
    // dropped, setAttributes still runs with an empty list.
    Collection<Attribute> attributesToSet = new ArrayList<Attribute>();
    for (Attribute attribute : attributes) {
      if (attributeNames.contains(attribute.getName())) {
        attributesToSet.add(attribute);
      } else {
        if (logger.isEnabledFor(Level.WARN)) {
          logger.warn(String
              .format(
                  "The attribute '%s' does not exist on the target relationship [relationship=%s]",
                  attribute.getName(), name));
        }
      }
    }

    try {
      relationship.setAttributes(TxManager.getLocalTxContext().getContext(),
          asAttributeList(attributesToSet));
    } catch (MatrixException e) {
      throw new TVCException(e);
    }

  }

  /**
   * Converts a collection of Attribute objects to the form of an attribute
   * list.
   * 
   * @param attributes The collection of attributes to convert.
   * @return An attribute list containing the attributes in the provided
   *         collection.
   */
  private static AttributeList asAttributeList(
      Collection<Attribute> attributes) {
    // Copies the collection into the AttributeList form the matrix API expects.
    AttributeList attributeList = new AttributeList();
    attributeList.addAll(attributes);
    return attributeList;
  }
}
