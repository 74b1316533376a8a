package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.zip.GZipFilter;
import com.lantato.tvc.core.util.zip.ZipEntry;
import com.lantato.tvc.core.util.zip.ZipOutputStream;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This action is a simple JSP entry point, it is used to collect all log files from both
 * TVC and MX (ENOVIA) and pack them into a ZIP file which can be sent to the TVC
 * administrator, support or TVC R&D for further analysis.<br>
 * <h3>Configuration</h3>
 * It is possible to configure extra log directories for TVC extensions and other non
 * TVC-core applications. This is done with the following property in the tvc.properties
 * file: <blockquote><code>
 * # List of extra log directories that should be included in the logfile collection<br>
 * tvc.core.collectLogFiles.customDirectories=/logs|/log
 * </code></blockquote>
 * In the example above, the logs from the "/logs" and "/log" directories would be
 * included. This property is a list separated with "|" characters.
 *
 */
public class CollectLogFilesAction extends PrivilegedUserAction {

    /**
     * Logger used to display info about this class
     */
    private static final Logger logger = Logger.getLogger(CollectLogFilesAction.class);

    /**
     * List of configured custom log directories that should be added to the archive
     */
    private static final File[] CUSTOM_LOG_DIRECTORIES = initCustomLogDirs();

    /**
     * Reads the custom list from the configuration and creates a list of all file
     * directories that TVC has permission to read. When a directory cannot be read, a
     * warning is logged.
     *
     * @return Array with custom log files to include when collecting.
     */
    private static File[] initCustomLogDirs() {
        // A value of only "|" separators yields entries that are all blank, which the blank check
        // below drops, leaving an empty array.
        String[] dirs = StringUtils.split(TVCSystem.getInstance().getProperty(
                "tvc.core.collectLogFiles.customDirectories",
                TVCSystemProperties.COLLECT_LOGFILES_DIRECTORIES_DEFAULT), "|");
        if ((dirs != null) && (dirs.length != 0)) {
            List<File> ret = new LinkedList<File>();
            for (String dir : dirs) {
                // Entries are trimmed before use, so "/logs | /log" works; blank entries are
                // skipped without a warning.
                if (!StringUtils.isOnlyWhitespaceOrEmpty(dir)) {
                    File f = new File(dir.trim());
                    // These checks run once when the class loads, so a directory created or made
                    // readable later is not picked up until the class is loaded again.
                    if (!f.exists()) {
                        logger.warn("File does not exist: " + f.getName());
                    } else if (!f.canRead()) {
                        logger.warn("File is not readable: " + f.getName());
                    } else if (!f.isDirectory()) {
                        logger.warn("The file is not a directory: " + f.getName());
                    } else {
                        ret.add(f);
                    }
                }
            }
            return ret.toArray(new File[ret.size()]);
        }
        return new File[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionForward performPrivileged(ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Compression and caching are turned off because the response body is a binary ZIP stream
        // written directly.
        GZipFilter.disable(resp);
        ResponseUtils.turnOffCache(resp);
        // Download as ZIP file
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        // The timestamp format gives names such as logfiles-20240131_154500.zip, so repeated
        // downloads do not overwrite each other.
        ResponseUtils.setContentDisposition(resp,
                "logfiles-" + fmt.format(new Date()) + ".zip");
        resp.setContentType("application/zip");
        // Create zip file
        createLogFileArchive(servlet.getServletContext(), req, resp.getOutputStream());
        // Returning null tells the framework that the response has already been written, so no
        // forward happens.
        return null;
    }

    /**
     * Collects log files from both TVC and MX folders (based on configuration) and create
     * an archive from these files.
     *
     * @throws TVCException
     * @throws IOException
     */
    private static void createLogFileArchive(ServletContext ctx, HttpServletRequest req,
            OutputStream out) throws TVCException, IOException {
        // Entries are written straight into the response stream, so a failure partway through
        // leaves the client with a truncated archive.
        ZipOutputStream zip = new ZipOutputStream(out);
        // Add all log files from the tvc/logs directory
        File logDir = TVCLogManager.getLogDir();
        if ((logDir != null) && logDir.exists() && logDir.isDirectory()
                && logDir.canRead()) {
            collect(zip, "tvc/logs/", logDir);
        }
        // Add each component settings to a separate file
        TVCComponent[] cmp = TVCComponent.getComponents();
        for (TVCComponent element : cmp) {
            add(zip, "tvc/" + element.getName() + ".html",
                    new MonitorStatusAction.ComponentSettings(element));
        }
        // Add summaries to the zip
        add(zip, "tvc/logger-settings.html", new MonitorStatusAction.LoggingSettings());
        add(zip, "tvc/matrix.html", new MonitorStatusAction.ENOVIASettings());
        add(zip, "tvc/caches.html", new MonitorStatusAction.CachesInfo());
        add(zip, "tvc/system.html", new MonitorStatusAction.JavaSystemSettings());
        add(zip, "tvc/classmodifications.html",
                new MonitorStatusAction.ClassModifications());
        try {
            // Only the file status report can fail with NoSuchAlgorithmException; it is logged and
            // skipped so the rest of the archive is still produced.
            add(zip, "tvc/filemodifications.html",
                    new MonitorStatusAction.FileStatus(ctx));
        } catch (NoSuchAlgorithmException e) {
            logger.error(e, e);
        }
        add(zip, "tvc/version-info.txt", AboutTVCAction.getTVCInfo());
        // req may be null for callers without a request; the server details entry is then left
        // out.
        if (req != null) {
            add(zip, "server-details.xml", RequestUtils.details(req, false, false, false,
                    false, false));
        }
        // Collect all files from the MX TRACE and MX LOGDIR directories
        String mxTraceFilePath = MxUtils.getInitParamValue("MX_TRACE_FILE_PATH");
        if (!StringUtils.isOnlyWhitespaceOrEmpty(mxTraceFilePath)) {
            collect(zip, "mx/trace/", new File(mxTraceFilePath));
        }
        String mxLogDir = MxUtils.getInitParamValue("LOGDIR");
        // When LOGDIR is the same as the trace path, it is skipped so the same files are not added
        // twice under different prefixes.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(mxLogDir)
                && !mxLogDir.equals(mxTraceFilePath)) {
            collect(zip, "mx/logs/", new File(mxLogDir));
        }
        // Add MX files only supported by MX 10.6 or later
        if (MxVersion.isTenSixOrLater()) {
            add(zip, "mx/config.txt", MQLUtils.doPrivilegedMQL("print config full"));
            add(zip, "mx/system.txt", MQLUtils.doPrivilegedMQL("list system"));
            add(zip, "mx/monitor-context.txt",
                    MQLUtils.doPrivilegedMQL("monitor context"));
            add(zip, "mx/monitor-server.txt",
                    MQLUtils.doPrivilegedMQL("monitor server"));
        }
        // Add all files from the custom directories, if any
        for (File customLogDirectory : CUSTOM_LOG_DIRECTORIES) {
            // Custom directories are read without recursion, and all of them share the "custom/"
            // prefix, so files with the same name in two directories produce duplicate entry
            // names.
            collect(zip, "custom/", customLogDirectory, false);
        }
        zip.flush();
        zip.close();
    }

    /**
     * Creates an HTML report for the given <code>values</code> object and then add it
     * to the specified ZIP-stream
     *
     * @param zip
     *            The ZIP stream to write to
     * @param fileName
     *            Name of the file to create in the archive
     * @param values
     *            Object with values to generate HTML from
     * @throws IOException
     */
    private static void add(ZipOutputStream zip, String fileName,
            MonitorStatusAction.Values values) throws IOException {
        // The values object is rendered to HTML first and then stored as a plain text entry.
        add(zip, fileName, MonitorStatusAction.html(values));
    }

    /**
     * Adds the contents given in <code>content</code> to the <code>zip</code> stream as
     * binary bytes using the called filename <code>fileName</code>.
     *
     * @param zip
     *            The ZIP stream to write to
     * @param fileName
     *            Name of the file to create in the archive
     * @param content
     *            The content of the file to add
     * @throws IOException
     */
    private static void add(ZipOutputStream zip, String fileName, String content)
            throws IOException {
        zip.putNextEntry(new ZipEntry(fileName));
        // getBytes() uses the platform default charset, so non-ASCII text is stored in whatever
        // encoding the JVM uses.
        zip.write(content.getBytes());
        zip.closeEntry();
    }

    /**
     * Helper method to recursively collect <b>all</b> files in the specified
     * <code>logDir</code> and include them in the given ZIP stream.
     *
     * @param zip
     *            ZIP stream to write the files to
     * @param prefix
     *            Prefix to add to the filename for the ZIP entry
     * @param logDir
     *            Log directory to recursively collect files from
     * @throws IOException
     * @see #collect(ZipOutputStream, String, File, boolean)
     */
    private static void collect(ZipOutputStream zip, String prefix, File logDir)
            throws IOException {
        collect(zip, prefix, logDir, true);
    }

    /**
     * Helper method to collect the files in the specified <code>logDir</code> and
     * include them in the given ZIP stream.
     *
     * @param zip
     *            ZIP stream to write the files to
     * @param prefix
     *            Prefix to add to the filename for the ZIP entry
     * @param logDir
     *            Log directory to collect files from
     * @param recurse
     *            <code>true</code> if all sub directories should be included, false to
     *            just skip them
     * @throws IOException
     */
    private static void collect(ZipOutputStream zip, String prefix, File logDir,
            boolean recurse) throws IOException {
        // A missing or unreadable directory is logged and skipped instead of failing the whole
        // archive.
        if ((logDir.isDirectory() && logDir.canRead())) {
            if (logger.isDebugEnabled()) {
                logger.debug("About to collect files from '" + logDir.getAbsolutePath()
                        + "' [recursive=" + recurse + "]");
            }
            // Make sure a prefix is set, if null
            if (prefix == null) {
                prefix = "";
            }
            // Make sure the prefix ends with a slash, unless it is empty
            else if ((prefix.length() > 0) && !prefix.endsWith("/")) {
                prefix = prefix + "/";
            }
            File[] files = logDir.listFiles();
            // listFiles() returns null on an I/O error; that case is treated like an empty
            // directory.
            int count = (files != null) ? files.length : 0;
            if (count > 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("    Nr of files: " + files.length);
                }
                for (int i = 0; i < count; i++) {
                    if (files[i].isDirectory()) {
                        if (recurse) {
                            // Subdirectories reached here are always collected recursively, so
                            // their entries keep the relative folder path.
                            collect(zip, prefix + files[i].getName() + "/", files[i], true);
                        }
                    } else if (files[i].isFile() && files[i].canRead()) {
                        FileInputStream in = new FileInputStream(files[i]);
                        zip.putNextEntry(new ZipEntry(prefix + files[i].getName()));
                        IOUtils.copyStream(in, zip);
                        zip.closeEntry();
                        // The input stream is closed only after a successful copy, so an exception
                        // while copying leaves the file handle open.
                        in.close();
                    }
                }
            }
        } else {
            logger.info("Can not read directory: " + logDir.getAbsolutePath());
        }
    }
}
