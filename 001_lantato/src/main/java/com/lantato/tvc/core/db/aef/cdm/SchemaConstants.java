/*
 * Symbolic names for the CDM relationships, attributes and policy, each pairing a symbolic key
 * with a name string. Callers read the actual name through get() when building select statements
 * and connections. The interface extends the core SchemaConstants, so both sets are reachable
 * through one type, and each field is implicitly public, static and final.
 */
package com.lantato.tvc.core.db.aef.cdm;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

public interface SchemaConstants extends com.lantato.tvc.core.db.SchemaConstants {

    // CDM Relationships

    SymbolicName relationship_ActiveVersion = new SymbolicName("relationship_ActiveVersion",
            "Active Version");

    SymbolicName relationship_LatestVersion = new SymbolicName("relationship_LatestVersion",
            "Latest Version");

    // CDM Attributes

    SymbolicName attribute_IsVersionObject = new SymbolicName("attribute_IsVersionObject",
            "Is Version Object");

    SymbolicName attribute_Title = new SymbolicName("attribute_Title", "Title");

    SymbolicName attribute_CheckinReason = new SymbolicName("attribute_CheckinReason",
            "Checkin Reason");

    SymbolicName attribute_Originator = new SymbolicName("attribute_Originator", "Originator");

    // CDM Policies

    SymbolicName policy_Version = new SymbolicName("policy_Version", "Version");

}
