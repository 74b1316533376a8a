/*
 * Serves a diagnostic PDF report that echoes back the request that asked for it. The action passes
 * TxType.READ to its base and answers true to both check and isOpenPopup for any request.
 * getReport builds a TestReport whose constructor copies all request parameters into its settings.
 * The report is its own data extractor: extract writes an XML tree with the request time, the
 * requesting user and every setting with its values, which the named XSLT stylesheet and
 * FOConverter turn into TestReport.pdf.
 */
package com.lantato.tvc.reportgenerator.actions.test;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.Format;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.Type;
import com.lantato.tvc.reportgenerator.actions.BeginCreateAction;
import com.lantato.tvc.reportgenerator.convert.FOConverter;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class TestReportAction extends BeginCreateAction {

    public TestReportAction() {
        super(TxType.READ);
    }

    @Override
    protected boolean check(HttpServletRequest request) {
        // No precondition is checked, so any caller reaching this action gets the report.
        return true;
    }

    @Override
    protected boolean isOpenPopup(HttpServletRequest req) {
        return true;
    }

    @Override
    protected Report getReport(HttpServletRequest request) throws TVCException {
        TestReport report = new TestReport(request);
        // init must run before the report is returned; it gets an environment built from the
        // request and a null second argument.
        report.init(RequestUtils.newEnv(request), null);
        return report;
    }

    public static final class TestReport extends CustomReport implements DataExtractor {

        private static final long serialVersionUID = 1L;

        public TestReport(HttpServletRequest request) {
            ReportSettings rs = getSettings();
            // Set before the request parameters are copied, so the flag is present even when the
            // request carries no parameters.
            rs.setSetting("useLatestFOP", true);

            Enumeration<?> e = request.getParameterNames();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                // Each parameter is stored with all its values, so a repeated parameter such as
                // a=1&a=2 becomes one setting with two values.
                String[] values = request.getParameterValues(name);
                rs.set(name, values);
            }
        }

        @Override
        public String getStyleSheet() {
            return "tvc:stylesheet//com/lantato/tvc/reportgenerator/actions/test/TestReport.xslt";
        }

        @Override
        public String getFileName() {
            return "TestReport.pdf";
        }

        @Override
        public Format getFormat() {
            return new Format(Type.PDF);
        }

        @Override
        public DataExtractor getDataExtractor() {
            // Returning this means extract runs on the same instance whose settings were filled in
            // the constructor.
            return this;
        }

        @Override
        public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
            XMLWriter w = ctx.getXMLWriter();

            w.startElement("TestReport");

            w.startElement("RequestedDate").addText(DateUtils.formatISO8601DateTime(System.currentTimeMillis())).endElement();

            w.startElement("RequestedBy");
            w.startElement("FullName").addText(ctx.getReport().getContextProvider().getFullName()).endElement();
            w.startElement("EMail").addText(ctx.getReport().getContextProvider().getEmailAddress()).endElement();
            w.endElement();

            w.startElement("Settings");

            // Every setting, including useLatestFOP and the copied request parameters, becomes one
            // Setting element with a Value child per value; an empty value array yields an empty
            // Setting.
            ReportSettings rs = ctx.getReport().getSettings();
            Iterator<String> itr = rs.getSettingNames();
            while (itr.hasNext()) {
                String name = itr.next();
                String[] value = rs.getSettings(name);
                w.startElement("Setting").addAttribute("name", name);
                for (String element : value) {
                    w.startElement("Value").addText(element).endElement();
                }
                w.endElement();
            }

            // The closing calls must stay balanced with the opens: this one closes Settings and
            // the next closes the TestReport root.
            w.endElement();

            w.endElement();

        }

        @Override
        public Converter getConverter() {
            return FOConverter.getInstance();
        }

    }
}
