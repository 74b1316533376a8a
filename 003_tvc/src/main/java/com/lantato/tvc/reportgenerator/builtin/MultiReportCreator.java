/*
 * Builds one ZIP archive from several other reports named in this report's settings. Each setting
 * whose name starts with runReport. and whose value is not blank names a report definition, and
 * findReports turns it into a report instance that shares this report's source objects and queue
 * name. extract starts all of them first, then waits on each Handle in turn, writes each
 * successful result as a ZIP entry under a unique file name, releases every handle and lets
 * subclasses append entries through addOtherFiles before the stream is closed.
 */
package com.lantato.tvc.reportgenerator.builtin;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.commons.collections15.Transformer;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Returns all reports in a ZIP-file.
 */
public class MultiReportCreator extends CustomReport implements DataExtractor {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(MultiReportCreator.class);

    public MultiReportCreator() {
        super();
    }

    @Override
    public DataExtractor getDataExtractor() {
        return this;
    }

    @Override
    public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
        long t0 = System.currentTimeMillis();
        Report thisReport = ctx.getReport();

        // The environment carries the current locale and, when present, the source object id; all
        // report instances created in findReports share it.
        Environment env = new Environment(TxManager.getCurrentLocale());

        if (thisReport.hasSourceObject()) {
            env.setObjectId(thisReport.getSourceObject().getId());
        }

        // findReports is lazy, so definitions are looked up and instances created as this loop
        // advances; every report is started with createReport before any result is awaited.
        Iterator<Report> reportsToBeRun = findReports(thisReport, env);
        Map<Report, Handle> handles = new HashMap<Report, Handle>();
        while (reportsToBeRun.hasNext()) {
            Report r = reportsToBeRun.next();
            handles.put(r, r.createReport());
        }

        ZipOutputStream zip = new ZipOutputStream(ctx.getOutputStream());
        // Case-insensitive ordering makes Report.PDF and report.pdf count as the same name when
        // checking for collisions.
        Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        int completed = 0;
        final int expected = handles.size();
        // HashMap iteration order is unspecified, so neither the order of entries in the archive
        // nor which duplicate keeps the plain file name follows the setting order.
        for (Map.Entry<Report, Handle> e : handles.entrySet()) {
            Handle h = e.getValue();
            try {

                // The name is reserved before waiting, so a report that later fails still occupies
                // its name and the next duplicate gets a numbered one.
                String fileName = getUniqueName(names, e.getKey().getFileName());
                if (logger.isInfoEnabled()) {
                    logger.info(String.format("Waiting for report %s to be completed....", fileName));
                }

                Result result = h.waitForCompletion();
                if (result == null) {
                    logger.error(String.format("The report %s was NOT successfully created. Excluding the result!", e.getKey().getName()));
                    // continue still runs the finally block, so a failed report's handle is
                    // released and no entry is written for it.
                    continue;
                }
                // completed counts only successful reports while expected counts all started ones;
                // with 4 reports and one failure the last line shows report 3 at 75.00 %.
                logger.info(String.format("Report %d completed (%s) (%.2f %%)", ++completed, fileName, 100d * completed / expected));

                zip.putNextEntry(new ZipEntry(fileName));
                InputStream in = result.getReportData();
                try {
                    IOUtils.copyStream(in, zip);
                } finally {
                    com.lantato.tvc.commons.io.IOUtils.closeQuietly(in);
                }
                zip.closeEntry();
            } finally {
                // Releasing in finally frees each handle whether its result was copied, missing or
                // the copy threw.
                h.release();
            }
        }
        addOtherFiles(zip, thisReport);

        zip.flush();
        zip.close();

        if (logger.isInfoEnabled()) {
            logger.info(String.format("Completed. (Time: %d ms.)", System.currentTimeMillis() - t0));
        }
    }

    /**
     * Hook for subclasses to put extra entries into the still open archive after the last report
     * entry; the default adds nothing.
     */
    protected void addOtherFiles(ZipOutputStream zip, Report report) {
    }

    private static Iterator<Report> findReports(final Report mainReport, final Environment env) {
        return IteratorUtils.filteredIterator(
            IteratorUtils.transformedIterator(
                IteratorUtils.filteredIterator(mainReport.getSettings().getSettingNames(), new Predicate<String>() {

                    @Override
                    public boolean evaluate(String name) {
                        // The part of the name after the prefix is not used; it only has to make
                        // each setting key distinct.
                        if (!name.startsWith("runReport.")) {
                            return false;
                        }
                        return !StringUtils.isOnlyWhitespaceOrEmpty(mainReport.getSettings().getSetting(name));
                    }
                }), new Transformer<String, Report>() {

                    @Override
                    public Report transform(String name) {
                        try {
                            // The setting value, not its name, is the report definition name; an
                            // unknown name or a TVCException maps to null, which is logged and
                            // later filtered out.
                            ReportDef def = ReportDefFinder.getByName(mainReport.getSettings().getSetting(name));
                            if (def == null) {
                                logger.error(String.format("Report %s was requested, but not found. Skipping!", name));
                                return null;
                            }
                            Report report = def.createReportInstance(env);
                            Iterator<ObjectRef> itr = mainReport.getSourceObjects();
                            while (itr.hasNext()) {
                                report.addSourceObject(itr.next());
                            }
                            report.getSettings().setQueueName(mainReport.getSettings().getQueueName());
                            return report;
                        } catch (TVCException t) {
                            logger.error("An exception occured while getting the report", t);
                            return null;
                        }
                    }
                }), new Predicate<Report>() {

                    @Override
                    public boolean evaluate(Report r) {
                        return r != null;
                    }
                }
        );
    }

    /**
     * Returns fileName if unused, otherwise inserts (n) before the last dot with the smallest free
     * n: Report.pdf twice gives Report(1).pdf, a third time Report(2).pdf; a name without a dot
     * gets the suffix at the end. Each returned name is added to names.
     */
    private static String getUniqueName(Set<String> names, String fileName) {
        if (!names.add(fileName)) {
            int count = 1;
            while (true) {
                int dot = fileName.lastIndexOf('.');
                String ext = "";
                String name = fileName;
                if (dot != -1) {
                    ext = fileName.substring(dot);
                    name = fileName.substring(0, dot);
                }
                String newName = String.format("%s(%d)%s", name, count, ext);
                if (names.add(newName)) {
                    return newName;
                } else {
                    count++;
                }
            }

        } else {
            return fileName;
        }
    }
}
