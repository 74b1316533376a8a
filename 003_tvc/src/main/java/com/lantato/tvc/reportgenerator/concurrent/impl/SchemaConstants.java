/*
 * Declares the shared symbolic names for the agent, queue and job concepts of the concurrent
 * report generator, grouped as types, policies, relationships and attributes. Each constant is
 * built from two strings: a key carrying a type_, policy_, relationship_ or attribute_ prefix, and
 * a readable label.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

/**
 * Interface fields are implicitly public, static and final, so these act as constants that callers
 * reach by qualified name or by implementing the interface.
 */
public interface SchemaConstants {

    /**
     * The type, policy and relationship constants for one concept share a base key, e.g.
     * type_TVCJob, policy_TVCJob and relationship_TVCJob.
     */
    SymbolicName type_Agent =
        new SymbolicName("type_TVCAgent", "TVC Agent");

    SymbolicName type_Queue =
        new SymbolicName("type_TVCQueue", "TVC Queue");

    SymbolicName type_Job =
        new SymbolicName("type_TVCJob", "TVC Job");

    SymbolicName policy_Agent =
        new SymbolicName("policy_TVCAgent", "TVC Agent");

    SymbolicName policy_Queue =
        new SymbolicName("policy_TVCQueue", "TVC Queue");

    SymbolicName policy_Job =
        new SymbolicName("policy_TVCJob", "TVC Job");

    SymbolicName relationship_Job =
        new SymbolicName("relationship_TVCJob", "TVC Job");

    SymbolicName relationship_Agent =
        new SymbolicName("relationship_TVCAgent", "TVC Agent");

    // -----------------------------------------------------------------------------------------
    // ATTRIBUTES

    SymbolicName attribute_JobStatus =
        new SymbolicName("attribute_TVCJobStatus", "TVC Job Status");

    SymbolicName attribute_JobInfo =
        new SymbolicName("attribute_TVCJobInfo", "TVC Job Info");

    SymbolicName attribute_CancelRequested =
        new SymbolicName("attribute_TVCCancelRequested", "TVC Cancel Requested");

    SymbolicName attribute_AgentStartup =
        new SymbolicName("attribute_TVCAgentStartup", "TVC Agent Startup");

    SymbolicName attribute_AgentLastAlive =
        new SymbolicName("attribute_TVCAgentLastAlive", "TVC Agent Last Alive");

    SymbolicName attribute_AgentStopRequest =
        new SymbolicName("attribute_TVCAgentStopRequest", "TVC Agent Stop Request");

    SymbolicName attribute_KeepJobs =
        new SymbolicName("attribute_TVCKeepJobs", "TVC Keep Jobs");

    SymbolicName attribute_KeepTime =
        new SymbolicName("attribute_TVCKeepTime", "TVC Keep Time");

}
