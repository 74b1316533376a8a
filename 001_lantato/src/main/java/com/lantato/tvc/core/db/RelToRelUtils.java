/*
 * Creates, finds and re-points connections in which at least one end is itself a relationship
 * rather than a business object, by building MQL command strings and running them through
 * MQLUtils.mql. The id-based entry points take a Direction, build BusinessObject or Relationship
 * handles from the raw ids, and dispatch to typed overloads that do the actual work. Each connect
 * overload issues an add-connection command that selects the new id, wraps that id in a
 * Relationship, and then hands it to RelationshipUtils.setAttributes. All methods are static, and
 * no state is shared between calls apart from the logger.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;

import matrix.db.Attribute;
import matrix.db.BusinessObject;
import matrix.db.Relationship;

/**
 * Utilities dealing with connections between objects and relationships.
 * <p>
 * The utilities use the {@code escape ...} MQL syntax, with the arguments escaped through {@link MQLUtils#escapeString(String)}.
 * </p>
 */
public final class RelToRelUtils {
    /**
     * Shared by every method; debug messages are formatted only after isDebugEnabled returns true,
     * so String.format costs nothing when debug is off.
     */
    private static final Logger logger = Logger.getLogger(RelToRelUtils.class);

    /**
     * Each constant names which end is a business object and which is a relationship, from side
     * first. The switch statements below read these kinds to pick the handle type and the MQL
     * keyword (from/to versus fromrel/torel).
     */
    public static enum Direction {
        OBJECT_TO_REL,
        REL_TO_OBJECT,
        REL_TO_REL
    }

    /**
     * Private so the class serves only as a holder for static utilities.
     */
    private RelToRelUtils() {
    }

    /**
     * Same as the four-argument form but with no attributes; null is forwarded, and setAttributes
     * decides what that means.
     */
    public static Relationship connect(final BusinessObject from, final Relationship to,
            final String relationshipName) throws TVCException {
        return connect(from, to, relationshipName, null);
    }

    /**
     * Object-to-relationship connect: the from end is addressed by getObjectId() with the keyword
     * from, and the to end by getName() with the keyword torel.
     */
    public static Relationship connect(final BusinessObject from, final Relationship to,
            final String relationshipName, Collection<Attribute> attributes) throws TVCException {
        if(from == null) {
            throw new IllegalArgumentException("From business object may not be null");
        }

        if(to == null) {
            throw new IllegalArgumentException("To relationship may not be null");
        }

        if(relationshipName == null) {
            throw new IllegalArgumentException("Relationship name may not be null");
        }
        // Formats both ends via toString() only when debug is enabled.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to create a connection from BO '%s' --> to Rel '%s' [relationship=%s]", from.toString(), to.toString(), relationshipName));
        }

        // Each value is escaped and then wrapped in double quotes. For example, type Link, object
        // id 1.2 and relationship 3.4 give escape add connection "Link" from "1.2" torel "3.4"
        // select id dump; before any change escapeString makes. The select id dump part makes the
        // command print the new connection's id.
        StringBuilder mql = new StringBuilder()
            .append("escape add connection ").append('"').append(MQLUtils.escapeString(relationshipName)).append('"')
            .append(" from ").append('"').append(MQLUtils.escapeString(from.getObjectId())).append('"')
            .append(" torel ").append('"').append(MQLUtils.escapeString(to.getName())).append('"')
            .append(" select id dump;")
            ;

        // The printed id is taken as is and wrapped in a Relationship handle, so the caller gets
        // the newly created connection.
        String relId = MQLUtils.mql(mql.toString());
        Relationship relationship = new Relationship(relId);

        // Attributes go onto the connection only after the add command has created it, as a
        // separate MQL step.
        RelationshipUtils.setAttributes(relationship, attributes);

        return relationship;
    }

    /**
     * Id-based connect without attributes; it forwards null for attributes.
     */
    public static Relationship connect(Direction direction, String fromId, String toId,
            final String relationshipName) throws TVCException {
        return connect(direction, fromId, toId, relationshipName, null);
    }

    /**
     * All four arguments are checked before any handle is built. Direction then decides whether
     * each id becomes a Relationship or a BusinessObject, and so which typed overload runs.
     */
    public static Relationship connect(Direction direction, String fromId, String toId,
            final String relationshipName,
            final Collection<Attribute> attributes) throws TVCException {
        if(direction == null) {
            throw new IllegalArgumentException("Direction may not be null");
        }

        if(fromId == null) {
            throw new IllegalArgumentException("From id may not be null");
        }

        if(toId == null) {
            throw new IllegalArgumentException("To id may not be null");
        }

        if(relationshipName == null) {
            throw new IllegalArgumentException("Relationship name may not be null");
        }

        // REL_TO_REL wraps both ids as relationships, REL_TO_OBJECT wraps the to id via
        // BusinessObjectUtils.newBusinessObject, and OBJECT_TO_REL does the reverse.
        switch(direction) {
        case REL_TO_REL: {
            final Relationship from = new Relationship(fromId);
            final Relationship to = new Relationship(toId);
            return connect(from, to, relationshipName, attributes);
        }
        case REL_TO_OBJECT: {
            final Relationship from = new Relationship(fromId);
            final BusinessObject to = BusinessObjectUtils.newBusinessObject(toId);
            return connect(from, to, relationshipName, attributes);
        }
        case OBJECT_TO_REL: {
            final BusinessObject from = BusinessObjectUtils.newBusinessObject(fromId);
            final Relationship to = new Relationship(toId);
            return connect(from, to, relationshipName, attributes);
        }
        // Raises a checked TVCException for any direction value that has no case above.
        default:
            throw new TVCException("Undefined direction to create connection with.");
        }
    }

    /**
     * Relationship-to-object connect without attributes.
     */
    public static Relationship connect(final Relationship from, final BusinessObject to,
            final String relationshipName) throws TVCException {
        return connect(from, to, relationshipName, null);
    }

    /**
     * The mirror of the object-to-relationship form: the from end uses fromrel with the
     * relationship's getName(), and the to end uses to with the object's getObjectId().
     */
    public static Relationship connect(final Relationship from, final BusinessObject to,
            final String relationshipName,
            final Collection<Attribute> attributes) throws TVCException {
        if(from == null) {
            throw new IllegalArgumentException("Relationship on from side may not be null");
        }

        if(to == null) {
            throw new IllegalArgumentException("Business object on to side may not be null");
        }

        if(relationshipName == null) {
            throw new IllegalArgumentException("Relationship name may not be null");
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to create a connection from Rel '%s' --> to BO '%s' [relationship=%s]", from.toString(), to.toString(), relationshipName));
        }

        // Built the same way as the other connect commands: quoted, escaped values and a trailing
        // select id dump; that returns the new id.
        StringBuilder mql = new StringBuilder()
            .append("escape add connection ").append('"').append(MQLUtils.escapeString(relationshipName)).append('"')
            .append(" fromrel ").append('"').append(MQLUtils.escapeString(from.getName())).append('"')
            .append(" to ").append('"').append(MQLUtils.escapeString(to.getObjectId())).append('"')
            .append(" select id dump;")
            ;

        String relId = MQLUtils.mql(mql.toString());
        Relationship relationship = new Relationship(relId);

        RelationshipUtils.setAttributes(relationship, attributes);

        return relationship;
    }

    /**
     * Relationship-to-relationship connect without attributes.
     */
    public static Relationship connect(final Relationship from, final Relationship to,
            final String relationshipName) throws TVCException {
        return connect(from, to, relationshipName, null);
    }

    /**
     * Both ends are relationships, so both are addressed through getName() with the keywords
     * fromrel and torel.
     */
    public static Relationship connect(final Relationship from, final Relationship to,
            final String relationshipName,
            final Collection<Attribute> attributes) throws TVCException {
        if(from == null) {
            throw new IllegalArgumentException("Relationship on from side may not be null");
        }

        if(to == null) {
            throw new IllegalArgumentException("Relationship on to side may not be null");
        }

        if(relationshipName == null) {
            throw new IllegalArgumentException("Relationship name may not be null");
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to create a connection from Rel '%s' --> to Rel '%s' [relationship=%s]", from.toString(), to.toString(), relationshipName));
        }

        // For example, type Link from relationship 1.2 to relationship 3.4 gives escape add
        // connection "Link" fromrel "1.2" torel "3.4" select id dump;.
        StringBuilder mql = new StringBuilder()
            .append("escape add connection ").append('"').append(MQLUtils.escapeString(relationshipName)).append('"')
            .append(" fromrel ").append('"').append(MQLUtils.escapeString(from.getName())).append('"')
            .append(" torel ").append('"').append(MQLUtils.escapeString(to.getName())).append('"')
            .append(" select id dump;")
            ;

        String relId = MQLUtils.mql(mql.toString());
        Relationship relationship = new Relationship(relId);

        RelationshipUtils.setAttributes(relationship, attributes);

        return relationship;
    }

    /**
     * Typed lookup: from.getName() and to.getObjectId() are passed as the ids to the string-based
     * overload with REL_TO_OBJECT.
     */
    public static String getRelationshipId(final Relationship from, final BusinessObject to,
            final String relationshipType) throws TVCException {
        if(from == null) {
            throw new IllegalArgumentException("From relationship may not be null");
        }

        if(to == null) {
            throw new IllegalArgumentException("To object may not be null");
        }

        if(relationshipType == null) {
            throw new IllegalArgumentException("Relationship type may not be null");
        }

        // The same null checks repeat there, but these run first so the messages name the typed
        // arguments.
        return getRelationshipId(Direction.REL_TO_OBJECT, from.getName(), to.getObjectId(), relationshipType);
    }

    /**
     * Typed lookup for an object-to-relationship connection; it uses the object's getObjectId()
     * and the relationship's getName().
     */
    public static String getRelationshipId(final BusinessObject from, final Relationship to,
            final String relationshipType) throws TVCException {
        if(from == null) {
            throw new IllegalArgumentException("From object may not be null");
        }

        if(to == null) {
            throw new IllegalArgumentException("To relationship may not be null");
        }

        if(relationshipType == null) {
            throw new IllegalArgumentException("Relationship type may not be null");
        }

        return getRelationshipId(Direction.OBJECT_TO_REL, from.getObjectId(), to.getName(), relationshipType);
    }

    /**
     * Typed lookup between two relationships; both ends are identified through getName().
     */
    public static String getRelationshipId(final Relationship from, final Relationship to,
            final String relationshipType) throws TVCException {
        if(from == null) {
            throw new IllegalArgumentException("From relationship may not be null");
        }

        if(to == null) {
            throw new IllegalArgumentException("To relationship may not be null");
        }

        if(relationshipType == null) {
            throw new IllegalArgumentException("Relationship type may not be null");
        }

        return getRelationshipId(Direction.REL_TO_REL, from.getName(), to.getName(), relationshipType);
    }

    /**
     * Finds the id of an existing connection of the given type between the two ends. It returns
     * null when the query prints nothing or only whitespace.
     */
    public static String getRelationshipId(final Direction direction, final String fromId, final String toId,
            final String relationshipType) throws TVCException {
        if(direction == null) {
            throw new IllegalArgumentException("Direction may not be null");
        }

        if(fromId == null) {
            throw new IllegalArgumentException("From id may not be null");
        }

        if(toId == null) {
            throw new IllegalArgumentException("To id may not be null");
        }

        if(relationshipType == null) {
            throw new IllegalArgumentException("Relationship type may not be null");
        }

        // Stays null if no case matches; the switch has no default, so the check below is what
        // rejects an unhandled direction.
        String mql = null;

        // Unlike connect, these queries put the escaped values in without quotes and end without a
        // semicolon. They start from the from end and filter its outgoing connections by type and
        // by the id of the to end.
        switch(direction) {
        case REL_TO_REL:
            // From relationship A, with type T and target relationship B, this gives escape pri
            // connection A select frommid[T|torel.id==B].id dump.
            mql = "escape pri connection "
                + MQLUtils.escapeString(fromId)
                + " select frommid["
                + MQLUtils.escapeString(relationshipType)
                + "|torel.id=="
                + MQLUtils.escapeString(toId)
                + "].id dump";
            break;
        case REL_TO_OBJECT:
            // The same as the relationship case except the filter compares to.id, because the
            // target is a business object.
            mql = "escape pri connection "
                + MQLUtils.escapeString(fromId)
                + " select frommid["
                + MQLUtils.escapeString(relationshipType)
                + "|to.id=="
                + MQLUtils.escapeString(toId)
                + "].id dump";
            break;
        case OBJECT_TO_REL:
            // The from end here is a business object, so the query prints a bus and uses from[...]
            // instead of frommid[...], still matching torel.id.
            mql = "escape pri bus "
                + MQLUtils.escapeString(fromId)
                + " select from["
                + MQLUtils.escapeString(relationshipType)
                + "|torel.id=="
                + MQLUtils.escapeString(toId)
                + "].id dump";
            break;
        }

        // Here an unhandled direction gives IllegalArgumentException, not the TVCException that
        // the id-based connect throws.
        if(mql == null) {
            throw new IllegalArgumentException(String.format("Unhandled direction [direction=%s]", direction));
        }

        String result = MQLUtils.mql(mql);
        // An empty or whitespace-only result is turned into null, so callers test for null rather
        // than for an empty string. Any other output, including several ids if more than one
        // connection matches, is returned unchanged.
        return StringUtils.isOnlyWhitespaceOrEmpty(result) ? null : result;
    }

    /**
     * Re-points the to end of an existing connection. Only the to side of the direction matters:
     * it decides whether newToId is wrapped as a relationship or as a business object.
     */
    public static void modifyTo(final Direction direction, final String relationshipId, final String newToId)
        throws TVCException
    {
        if(direction == null) {
            throw new IllegalArgumentException("Direction may not be null");
        }

        if(relationshipId == null) {
            throw new IllegalArgumentException("Relationship id may not be null");
        }

        if(newToId == null) {
            throw new IllegalArgumentException("New id on to side may not be null");
        }

        // OBJECT_TO_REL and REL_TO_REL both end at a relationship, so they share the Relationship
        // overload. The switch has no default, so a direction without a case makes the call do
        // nothing.
        switch(direction) {
        case OBJECT_TO_REL:
        case REL_TO_REL:
            modifyTo(relationshipId, new Relationship(newToId));
            break;
        case REL_TO_OBJECT:
            modifyTo(relationshipId, BusinessObjectUtils.newBusinessObject(newToId));
            break;
        }
    }

    /**
     * Points the connection's to end at a business object, using the object's getObjectId().
     */
    public static void modifyTo(final String relationshipId, final BusinessObject newToObject) throws TVCException {
        if(relationshipId == null) {
            throw new IllegalArgumentException("Relationship id may not be null");
        }

        if(newToObject == null) {
            throw new IllegalArgumentException("New business object on to side may not be null");
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to modify object on to side for relationship [relId=%s, newToObjectId=%s]", relationshipId, newToObject.getObjectId()));
        }

        // Produces escape mod connection <relId> to <objectId>, with both values escaped and
        // unquoted. The command's output is ignored.
        String mql = new StringBuilder()
            .append("escape mod connection ").append(MQLUtils.escapeString(relationshipId)).append(' ')
            .append("to ").append(MQLUtils.escapeString(newToObject.getObjectId()))
            .toString();

        MQLUtils.mql(mql);
    }

    /**
     * Points the connection's to end at a relationship identified by its getName(), using the
     * keyword torel.
     */
    public static void modifyTo(final String relationshipId, final Relationship newToRelationship) throws TVCException {
        if(relationshipId == null) {
            throw new IllegalArgumentException("Relationship id may not be null");
        }

        if(newToRelationship == null) {
            throw new IllegalArgumentException("New relationship on to side may not be null");
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to modify relationship on to side for relationship [relId=%s, newToRelId=%s]", relationshipId, newToRelationship.getName()));
        }

        // The command is built like the object variant but with torel; nothing from the result is
        // returned.
        String mql = new StringBuilder()
            .append("escape mod connection ").append(MQLUtils.escapeString(relationshipId)).append(' ')
            .append("torel ").append(MQLUtils.escapeString(newToRelationship.getName()))
            .toString();

        MQLUtils.mql(mql);
    }

    /**
     * Re-points the from end. The from side of the direction decides the handle type, so
     * REL_TO_REL and REL_TO_OBJECT both wrap newFromId as a Relationship.
     */
    public static void modifyFrom(final Direction direction, final String relationshipId,
            final String newFromId) throws TVCException {
        if(direction == null) {
            throw new IllegalArgumentException("Direction may not be null");
        }

        if(relationshipId == null) {
            throw new IllegalArgumentException("Relationship id may not be null");
        }

        if(newFromId == null) {
            throw new IllegalArgumentException("New id on from side may not be null");
        }

        // As in modifyTo there is no default, so a direction without a case issues no command.
        switch(direction) {
        case REL_TO_REL:
        case REL_TO_OBJECT:
            modifyFrom(relationshipId, new Relationship(newFromId));
            break;
        case OBJECT_TO_REL:
            modifyFrom(relationshipId, BusinessObjectUtils.newBusinessObject(newFromId));
            break;
        }
    }

    /**
     * Points the connection's from end at a business object, using the keyword from and the
     * object's getObjectId().
     */
    public static void modifyFrom(final String relationshipId, final BusinessObject newFromObject) throws TVCException {
        if(relationshipId == null) {
            throw new IllegalArgumentException("Relationship id may not be null");
        }

        if(newFromObject == null) {
            throw new IllegalArgumentException("New business object on from side may not be null");
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to modify object on from side for relationship [relId=%s, newFromObjectId=%s]", relationshipId, newFromObject.getObjectId()));
        }

        // For example, relationship 9.9 and object 1.2 give escape mod connection 9.9 from 1.2,
        // before any change escapeString makes.
        String mql = new StringBuilder()
            .append("escape mod connection ").append(MQLUtils.escapeString(relationshipId)).append(' ')
            .append("from ").append(MQLUtils.escapeString(newFromObject.getObjectId()))
            .toString();

        MQLUtils.mql(mql);
    }

    /**
     * Points the connection's from end at another relationship, identified by getName(), using the
     * keyword fromrel.
     */
    public static void modifyFrom(final String relationshipId, final Relationship newFromRelationship) throws TVCException {
        if(relationshipId == null) {
            throw new IllegalArgumentException("Relationship id may not be null");
        }

        if(newFromRelationship == null) {
            throw new IllegalArgumentException("New relationship on from side may not be null");
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to modify relationship on from side for relationship [relId=%s, newFromRelId=%s]", relationshipId, newFromRelationship.getName()));
        }

        // The result of the MQL call is discarded; failures surface only through the TVCException
        // declared on MQLUtils.mql.
        String mql = new StringBuilder()
            .append("escape mod connection ").append(MQLUtils.escapeString(relationshipId)).append(' ')
            .append("fromrel ").append(MQLUtils.escapeString(newFromRelationship.getName()))
            .toString();

        MQLUtils.mql(mql);
    }
}
