/*
 * Concrete row that adds nothing to AbstractRow; it passes the relationship and object identity
 * fields straight to the superclass constructor.
 */
package com.lantato.tvc.core.gui.table.impl;

public class DefaultRow extends AbstractRow
{

    public DefaultRow(String relationshipId, String objectId, String objectType, String objectName, String objectRevision, String objectState, String objectPolicy, String relationshipType)
    {
        super(relationshipId, objectId, objectType, objectName, objectRevision, objectState, objectPolicy, relationshipType);
    }

}
