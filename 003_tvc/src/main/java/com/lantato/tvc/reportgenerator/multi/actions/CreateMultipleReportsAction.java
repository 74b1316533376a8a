/*
 * Builds the report exactly as the inherited create action does, then replaces its enqueuer with a
 * MultiEnqueuer made from the same definition and environment.
 */
package com.lantato.tvc.reportgenerator.multi.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.actions.BeginCreateAction;
import com.lantato.tvc.reportgenerator.multi.MultiEnqueuer;

public class CreateMultipleReportsAction extends BeginCreateAction {

    @Override
    protected Report createReport(ReportDef reportDef, Environment env) throws TVCException {
        final Report report = super.createReport(reportDef, env);
        // This runs after the superclass call, so it overrides any enqueuer that call may have
        // set.
        report.setEnqueuer(new MultiEnqueuer(reportDef, env));
        return report;
    }
}
