/*
 * Base for reports whose extractor writes GraphViz graph text and whose converter pipes that text
 * through a GraphViz program to produce the final file. afterInit must run first. It picks the
 * GraphViz home from the GRAPHVIZ_HOME system property or report setting and chooses the output
 * format. When no usable home or no output format is found, the report stays raw, offering no
 * converter and using a text format. convert starts the program as an external process and streams
 * data through it.
 */
package com.lantato.tvc.reportgenerator.example;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.ConverterCtx;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.Format;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.Type;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public abstract class GraphVizReport extends CustomReport
                                     implements DataExtractor,
                                                Converter {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(GraphVizReport.class);
    /**
     * True when conversion is skipped; set only in afterInit.
     */
    private boolean raw;
    private String gv_home;

    public DataExtractor getDataExtractor() {
        return this;
    }

    public Converter getConverter() {
        // In raw mode no converter is offered.
        return raw ? null : this;
    }

    public void convert(ConverterCtx ctx) throws IOException {
        // Format names are passed to GraphViz as -T values; txt is renamed plain, GraphViz's
        // plain-text layout output.
        String targetFormat = getFormat().getName().toLowerCase();
        if("txt".equals(targetFormat)) {
            targetFormat = "plain";
        }
        ReportSettings s = ctx.getReport().getSettings();
        // With gv_home /opt/graphviz and no gv.exec setting this gives /opt/graphviz/bin/dot on
        // Unix.
        String command = new StringBuffer().append(gv_home)
                                           .append(File.separatorChar)
                                           .append("bin")
                                           .append(File.separatorChar)
                                           .append(s.getSetting("gv.exec", "dot"))
                                                   .toString();
        if(logger.isDebugEnabled()) {
            logger.debug("About to launch graphviz [command=" + command + " -T" + targetFormat + "]");
        }
        long t0 = System.currentTimeMillis();
        final Process p = Runtime.getRuntime().exec(new String[] {command, "-T" + targetFormat});
        final ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
        // Input is written and stderr is drained on separate threads while stdout is read here.
        Thread writer = new Thread() {
            public void run() {
                try {
                    IOUtils.copyStream(ctx.getInput(), p.getOutputStream(), true);
                }
                catch (IOException e) {
                    logger.error(e, e);
                }
            }
        };
        Thread errReader = new Thread() {
            public void run() {
                try {
                    IOUtils.copyStream(p.getErrorStream(), errBuf, true);
                }
                catch (IOException e) {
                    logger.error(e, e);
                }
            }
        };
        writer.start();
        errReader.start();
        // Reading stdout on this thread while the other two threads feed stdin and drain stderr
        // keeps any pipe from filling and stalling the process.
        IOUtils.copyStream(p.getInputStream(), ctx.getOutput(), true);
        try {
            // Both helper threads are joined before the status check, so errBuf holds all of
            // stderr when it goes into the exception message.
            int status = p.waitFor();
            writer.join();
            errReader.join();
            if(status != 0) {
                throw new IOException("GraphViz exited with status " + status + ": " + errBuf.toString());
            }
        }
        catch (InterruptedException e) {
            logger.error(e, e);
        }
        if(logger.isDebugEnabled()) {
            logger.debug("Time for graphviz to create report [time=" +
                               (System.currentTimeMillis()-t0) + " ms.]");
        }
    }

    protected void afterInit(Environment env, ReportDef def) throws TVCException {
        ReportSettings s = getSettings();
        // The system property takes precedence; the report setting is used only when the property
        // is blank, and either value is kept only if it names a readable directory.
        String gv_home = System.getProperty("GRAPHVIZ_HOME");
        if(StringUtils.isOnlyWhitespaceOrEmpty(gv_home)) {
            gv_home = s.getSetting("GRAPHVIZ_HOME");
        }
        if(!StringUtils.isOnlyWhitespaceOrEmpty(gv_home)) {
            File f = new File(gv_home);
            if(f.isDirectory() && f.canRead()) {
                this.gv_home = gv_home;
            }
        }
        raw = this.gv_home == null;
        // For non-raw output, PS, PCL and TXT map to their types and any other value to PDF; the
        // comparison is exact, so lower-case "ps" falls through to PDF.
        String of = def.getOutputFormat();
        if(StringUtils.isOnlyWhitespaceOrEmpty(of)) {
            raw = true;
        }
        if(raw) { // txt
            this.setFormat(new Format(Type.TXT));
        }
        else { // ps, pcl, pdf
            if("PS".equals(of)) {
                this.setFormat(new Format(Type.PS));
            }
            else if("PCL".equals(of)) {
                this.setFormat(new Format(Type.PCL));
            }
            else if("TXT".equals(of)) {
                this.setFormat(new Format(Type.TXT));
            }
            else {
                this.setFormat(new Format(Type.PDF));
            }
        }
        if(logger.isDebugEnabled()) {
            logger.debug("GraphViz report initialized [gv_home=" + gv_home +
                         ", format=" + getFormat() + ", raw=" + raw + "]");
        }
    }

    public abstract void extract(DataExtractorCtx ctx) throws TVCException, IOException;

}
