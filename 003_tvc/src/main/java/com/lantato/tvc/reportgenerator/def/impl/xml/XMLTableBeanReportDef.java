/*
 * Definition whose reports are table-bean reports: each createReportInstance call builds a new
 * TableBeanReport and initialises it with the environment and this definition; isHidden is fixed
 * to true.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.TableBeanReport;

public class XMLTableBeanReportDef extends XMLReportDef {

    private static final long serialVersionUID = 1L;

    @Override
    public Report createReportInstance(Environment env) throws TVCException {
        TableBeanReport tbr = new TableBeanReport();
        tbr.init(env, this);
        return tbr;
    }

    public boolean isHidden() {
        return true;
    }

}
