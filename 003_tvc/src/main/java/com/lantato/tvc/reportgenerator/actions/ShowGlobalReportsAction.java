/*
 * Report selector variant whose default is to list global report definitions.
 */
package com.lantato.tvc.reportgenerator.actions;

public class ShowGlobalReportsAction extends ShowReportsAction {
    
    public ShowGlobalReportsAction() {
        super(true);
    }
}
