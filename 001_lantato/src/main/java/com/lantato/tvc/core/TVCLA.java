/*
 * Records which users use which product components on which day, buffers that in memory, and
 * periodically persists it as one compressed data object, from which Excel and XML usage reports
 * are built. Callers pass an object and a user name to track; the object's class is mapped to a
 * component and stored under today's yyyy-MM-dd key. The first new user, component and day
 * combination wakes a daemon thread, which waits a delay, snapshots and clears the buffer, then
 * merges the snapshot with the stored data and writes it back. Whether auditing is on is stored as
 * a timestamp property on the current user's person object, and tracking only records calls after
 * enabling.
 */
package com.lantato.tvc.core;

import com.lantato.tvc.commons.lang.math.RandomUtils;
import com.lantato.tvc.core.db.DataObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.PersonUtils;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.Base64;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.XMLUtils;
import com.lantato.tvc.core.util.zip.ZipEntry;
import com.lantato.tvc.core.util.zip.ZipOutputStream;
import com.lantato.tvc.core.xml.DOMUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.poi.hssf.usermodel.HSSFCell;
import com.lantato.tvc.poi.hssf.usermodel.HSSFCellStyle;
import com.lantato.tvc.poi.hssf.usermodel.HSSFDataFormat;
import com.lantato.tvc.poi.hssf.usermodel.HSSFFont;
import com.lantato.tvc.poi.hssf.usermodel.HSSFRow;
import com.lantato.tvc.poi.hssf.usermodel.HSSFSheet;
import com.lantato.tvc.poi.hssf.usermodel.HSSFWorkbook;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TVC's license auditing routines (more commonly known as LA).
 */
public final class TVCLA {

    /**
     * Only used through the log helpers, which briefly resume the suspended log manager so that
     * audit messages still get through.
     */
    private static final Logger logger = Logger.getLogger(TVCLA.class);

    /**
     * Read once in startup; the disabled property defaults to false, so auditing is only switched
     * off when it is explicitly set.
     */
    private static final String
        DISABLED_PROPERTY = "tvc.core.licenseAudit.disabled",
        START_ONSTARTUP_PROPERTY = "tvc.core.licenseAudit.startOnStartup";

    /**
     * If nextInt(500) yields 0 to 499, the delay is 600000 ms plus 600 ms per step: 600000 ms at 0
     * and 899400 ms at 499.
     */
    private static final Tracker TRACKER = new Tracker(
        10 * 60 * 1000 +
        10 * 60 * RandomUtils.nextInt(500)
    ); /* Update every 10-15 minutes */

    /**
     * Name of the single data object that holds all stored audit data as Base64 text of deflated
     * XML.
     */
    private static final String DATA_OBJECT_NAME = ".tvc.la";

    private static final boolean TRACK_CALL_COUNT = false;

    /**
     * Shared, stateless actions: true stores the enabling timestamp, false clears it, and the
     * no-argument form only reads it.
     */
    private static final EnabledAction
        ENABLE_ACTION = new EnabledAction(true),
        DISABLE_ACTION = new EnabledAction(false),
        CHECK_ENABLED_ACTION = new EnabledAction();

    private TVCLA() {}

    /**
     * Reflects only the in-memory tracker flag, which can differ from the stored timestamp that
     * getEnabledDate reads.
     */
    public static boolean isEnabled() {
        return TRACKER.isEnabled();
    }

    /**
     * The timestamp is written only when the tracker really moved from disabled to enabled; if it
     * was already running or data objects are unavailable, nothing is persisted.
     */
    public static void enable() {
        if (TRACKER.enable()) {
            TxManager.doPrivilegedNoThrow(ENABLE_ACTION);
        }
    }

    /**
     * The stored timestamp is cleared only when the tracker was actually running; a second call
     * does nothing.
     */
    public static void disable() {
        if (TRACKER.disable()) {
            TxManager.doPrivilegedNoThrow(DISABLE_ACTION);
        }
    }

    /**
     * Returns the stored enabling time for the current user, or null when the property is missing,
     * empty or cannot be parsed.
     */
    public static Date getEnabledDate() {
        return (Date)TxManager.doPrivilegedNoThrow(CHECK_ENABLED_ACTION);
    }

    public static void deleteData() {
        TxManager.doPrivilegedNoThrow(new TxExecAction() {
            public void exec() throws Exception {
                TxManager.getLocalTxContext().start(true);
                // The existence check keeps delete from being called on an object that is not
                // there.
                if (DataObjectUtils.exists(DATA_OBJECT_NAME)) {
                    DataObjectUtils.delete(DATA_OBJECT_NAME);
                }
            }
        });
    }

    /**
     * Generates random history and writes it straight through saveToDB, so any stored data is
     * replaced rather than merged. Each day, every user is picked with about even odds; a picked
     * user always gets the core component and each other component with even odds.
     */
    public static void fillDummyData() {
        TxManager.doPrivilegedNoThrow(new TxExecAction() {
            public void exec() throws Exception {
                AuditData audits = new AuditData();
                List<String> users = PersonInfo.getPersonNames();
                TVCComponent[] components = TVCComponent.getComponents();

                Random r = new Random();
                // Start year falls in 2003 to 2007; Calendar months are zero-based, so startMonth
                // 1 is February.
                int startYear = 2003 + r.nextInt(5);
                int startMonth = r.nextInt(12);
                int startDay = (startMonth == 1) ? r.nextInt(28) : r.nextInt((startMonth % 2 == 0) ? 31 : 30);

                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, startYear);
                c.set(Calendar.MONTH, startMonth);
                c.set(Calendar.DAY_OF_MONTH, startDay);

                // The history covers 200 to 399 consecutive days.
                int days = 200 + r.nextInt(200);
                for (int day = 0; day < days; day++) {
                    String key = DateUtils.formatISO8601Date(c.getTime());
                    for (String user : users) {
                        if (!r.nextBoolean()) continue;
                        for (TVCComponent cmp : components) {
                            // The core component is always recorded, so every picked user has at
                            // least one entry for that day.
                            if (cmp.getClass() == TVCCore.class ||
                                r.nextBoolean())
                            {
                                audits.newCall(cmp, user, key);
                            }
                        }
                    }
                    c.add(Calendar.DAY_OF_YEAR, 1);
                }

                saveToDB(audits);
            }
        });
    }

    /**
     * Checked by the tracker thread before each delay so it stops once the stored timestamp is
     * gone.
     */
    private static boolean areWeStillEnabled() {
        return getEnabledDate() != null;
    }

    /**
     * Unless disabled, the tracker starts either because startOnStartup is set, which also stores
     * a timestamp, or because a timestamp is already stored. Logging is suspended for the whole
     * step and resumed in finally even if a check throws.
     */
    public static void startup() {
        TVCLogManager.suspend();
        try {
            TVCSystem s = TVCSystem.getInstance();
            if (!s.getBooleanProperty(DISABLED_PROPERTY, false /* = enabled by default* */)) {
                boolean startOnStartup = s.getBooleanProperty(START_ONSTARTUP_PROPERTY, false);
                if (startOnStartup) {
                    if (TRACKER.enable()) {
                        TxManager.doPrivilegedNoThrow(ENABLE_ACTION);
                    }
               } else {
                    /* No property defined, look for db entry instead */
                    if (TxManager.doPrivilegedNoThrow(CHECK_ENABLED_ACTION) != null) {
                        TRACKER.enable();
                    }
                }
            }
        } finally {
            TVCLogManager.resume();
        }
    }

    /**
     * Only stops the thread; the stored timestamp stays, so the next startup enables tracking
     * again through the stored-property branch.
     */
    public static void shutdown() {
        TVCLogManager.suspend();
        try {
            TRACKER.disable();
        } finally {
            TVCLogManager.resume();
        }
    }

    /**
     * Owns the live buffer and the background thread. The volatile flag is read by callers and the
     * thread; audits is guarded by its own monitor; mutex wakes the thread on new activity; the
     * tracker's own monitor guards the delay wait so disable can cut it short.
     */
    private static final class Tracker implements Runnable {
        private volatile boolean enabled;
        private final long delay;
        private final Object mutex = new Object();
        private final AuditData audits = new AuditData();
        /**
         * SimpleDateFormat is not thread-safe; it is only used inside the synchronized(audits)
         * block in track, which serialises access.
         */
        private final SimpleDateFormat groupFormat;

        public Tracker(final long delay) {
            this.delay = delay;
            this.groupFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        /**
         * Each pass waits for activity, then waits the delay, then flushes; the loop ends when
         * disabled or when the stored timestamp can no longer be read.
         */
        public void run() {
            TVCLogManager.suspend();
            log(Level.INFO, "Starting license auditing");
            while (enabled) {
                // Wait for someone to start using the service.
                synchronized (mutex) {
                    try {
                        // Woken by track on a new combination or by disable; the wake reason is
                        // not checked here, so the flag is tested in the next step.
                        mutex.wait();
                    } catch (InterruptedException ie) { /* Ignore! */ }
                }
                /* Then wait some time in order to update the database */
                synchronized (this) {
                    // Checked before the delay so a disable or a cleared timestamp ends the thread
                    // without a further wait.
                    if (!enabled || !areWeStillEnabled()) {
                        break;
                    }
                    try {
                        // disable calls notifyAll on this object, which ends the delay early.
                        wait(delay);
                    } catch (InterruptedException ie) { /* Ignore! */ }
                }
                /* Update database */
                if (enabled) {
                    try {
                        AuditData workingCopy = null;
                        synchronized (audits) {
                            // copy(true) takes a snapshot and empties the buffer under the same
                            // lock, so track can keep recording while the slower database work
                            // runs outside the lock.
                            workingCopy = audits.copy(true);
                        }
                        if (!workingCopy.isEmpty()) {
                            // The throwing variant is used so a failure reaches the catch below;
                            // the snapshot is then only logged and is not put back into the
                            // buffer.
                            TxManager.doPrivileged(new UpdateAction(workingCopy));
                        }
                    } catch (Exception e) {
                        log(Level.WARN, "Unable to update license-audit info in the database!", e);
                    }
                }
            }
            log(Level.INFO, "Terminating the license audit.");
        }

        /**
         * Calls are dropped while disabled, when either argument is null, or when the class maps
         * to no component.
         */
        private void track(Object src, String whom) {
            if (!enabled) return;
            if (src == null || whom == null) return;
            TVCComponent component = TVCComponent.getComponentFor(src.getClass());
            if (component != null) {
                boolean notify = false;
                synchronized (audits) {
                    notify = audits.newCall(component, whom, groupFormat.format(new Date()));
                }
                // newCall returns true only for the first call of a user on a component on a date,
                // so repeated calls do not wake the thread.
                if (notify) {
                    synchronized (mutex) {
                        mutex.notifyAll();
                    }
                }
            }
        }

        /**
         * Returns false when already disabled. Both monitors are notified because the thread may
         * be blocked in either the activity wait or the delay wait.
         */
        private boolean disable() {
            if (!enabled) return false;
            enabled = false;
            // Notify thread that we've changed state
            synchronized (mutex) {
                mutex.notifyAll();
            }
            synchronized (this) {
                notifyAll();
            }
            return true;
        }

        /**
         * Each transition to enabled starts a new thread; it is a daemon so it never keeps the JVM
         * alive. Enabling is refused while data objects are unavailable.
         */
        private boolean enable() {
            if (enabled) return false;
            if (!DataObjectUtils.isAvailable()) return false;
            enabled = true;
            Thread thread = new Thread(this, "License Audit");
            thread.setDaemon(true);
            thread.start();
            return true;
        }

        private boolean isEnabled() { return enabled; }
    }

    /**
     * Runs in a transaction and returns the enabling date after any change; value null means read
     * only, true stores now as the date, false stores an empty string.
     */
    private static final class EnabledAction implements TxAction<Date> {
        private final Boolean value;

        private EnabledAction() { this(null); }
        private EnabledAction(final Boolean value) { this.value = value; }

        public Date run() throws Exception {
            TxContext txc = TxManager.getLocalTxContext();
            // The transaction is started with true only when a value may be written.
            txc.start(value != null);
            String user = TxManager.getCurrentUser();
            String enabledProperty = "tvc.la";
            // The property lives on the person object of the user bound to the current
            // transaction, so each user has its own enabled state.
            PropertyUtils.Property prop = PropertyUtils.printPropertyOn("person", user, enabledProperty);
            Date enabledDate = null;
            if (prop != null) {
                String s = prop.getValue();
                if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
                    try {
                        // A value that is not an ISO 8601 date-time leaves enabledDate null, which
                        // counts as not enabled.
                        enabledDate = DateUtils.parseISO8601DateTime(s);
                    } catch (Exception e) { /* Ignore */ }
                }
            }
            if (value != null) {
                boolean wasEnabled = (enabledDate != null);
                boolean newValue = value.booleanValue();
                // Writes happen only on a change of state, so enabling twice keeps the first
                // timestamp.
                if (wasEnabled != newValue) {
                    if (newValue) {
                        enabledDate = new Date(System.currentTimeMillis());
                        PropertyUtils.setPropertyOn(
                            "person",
                            user,
                            enabledProperty,
                            DateUtils.formatISO8601DateTime(enabledDate)
                        );
                    } else {
                        enabledDate = null;
                        PropertyUtils.setPropertyOn(
                            "person",
                            user,
                            enabledProperty,
                            ""
                        );
                    }
                }
            }
            // Committed in the read-only case too, which closes the transaction started above.
            txc.commit();
            return enabledDate;
        }
    }

    public static void track(Object src, String whom) {
        TRACKER.track(src, whom);
    }

    /**
     * Writes a zip with four entries: the Excel report, its MD5 hex, the XML report and its MD5
     * hex. Each report is written through an MD5 wrapper and the checksum returned by the report
     * method is stored in the following entry.
     */
    public static void createReports(OutputStream target) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(target);
        MD5 md5 = new MD5();

        zip.putNextEntry(new ZipEntry("licenseusage.xls"));
        String checksum = createExcelReport(md5.wrap(zip));
        zip.closeEntry();

        zip.putNextEntry(new ZipEntry("licenseusage.xls.md5"));
        // The checksum is lowercase hex, so its bytes are the same in any ASCII-compatible default
        // charset.
        zip.write(checksum.getBytes());
        zip.closeEntry();

        zip.putNextEntry(new ZipEntry("licenseusage.xml"));
        checksum = createXMLReport(md5.wrap(zip));
        zip.closeEntry();

        zip.putNextEntry(new ZipEntry("licenseusage.xml.md5"));
        zip.write(checksum.getBytes());
        zip.closeEntry();

        zip.flush();
        zip.close();
    }

    /**
     * The digest covers exactly the bytes written to target through the wrapper; the result is 32
     * hex characters.
     */
    public static String createXMLReport(OutputStream target) throws Exception {
        MD5 md5 = new MD5();
        OutputStream out = md5.wrap(target);
        createReport(new XMLMaker(out), out);
        return md5.getMD5();
    }

    public static String createExcelReport(OutputStream target) throws Exception {
        MD5 md5 = new MD5();
        OutputStream out = md5.wrap(target);
        createReport(new ExcelMaker(), out);
        return md5.getMD5();
    }

    /**
     * Reports cover only the stored data, not calls still buffered in the tracker. When nothing is
     * stored, no add calls are made, but done still runs, so an empty report is produced.
     */
    private static void createReport(ReportMaker maker, OutputStream out) throws Exception {
        AuditData audits = (AuditData)TxManager.doPrivilegedNoThrow(new TxAction<AuditData>() {
            public AuditData run() throws Exception {
                return readFromDB();
            }
        });
        if (audits != null) {
            /* Sort the dates from first to last */
            Collection<String> dates = new TreeSet<String>(new Comparator<String>() {
                public int compare(String o1, String o2) {
                    try {
                        Date d1 = DateUtils.parseISO8601Date(o1);
                        Date d2 = DateUtils.parseISO8601Date(o2);
                        return d1.compareTo(d2);

                    } catch (ParseException pe) {
                        logger.error(pe, pe);
                    }
                    return 0;
                }
            });
            dates.addAll(audits.map.keySet());

            /* Now loop over each date and call the reportmaker */
            for (String date : dates) {
                maker.add(date, audits.map.get(date));
            }
        }
        maker.done(out);
    }

    /* Inner classes for document generation */
    private static final class TVCComponentComparator implements Comparator<TVCComponent> {
        public int compare(final TVCComponent o1, final TVCComponent o2) {
            final String[] names = TVCComponent.getComponentNames();
            int i1 = StringUtils.indexOf(names, o1.getName());
            int i2 = StringUtils.indexOf(names, o2.getName());
            return i1 - i2;
        }
    }

    /**
     * Per-component totals for the reports: the distinct users seen over all dates, and one count
     * per date passed to add.
     */
    private static final class ComponentInfo {
        private final TVCComponent component;
        private final List<String> users = new ArrayList<String>();
        private final List<Integer> values = new ArrayList<Integer>();

        private ComponentInfo(final TVCComponent component) { this.component = component; }

        /**
         * Sum of the daily counts divided by the number of days, e.g. counts 2, 4, 0 give 6 / 3 =
         * 2.0; zero days give 0.
         */
        private float mean() {
            int days = days();
            if (days == 0) return 0;
            long tot = 0;
            for (Integer value : values) {
                tot += value;
            }
            return (float) tot / days;
        }

        /**
         * Population standard deviation dividing by the day count: counts 2, 4, 0 with mean 2 give
         * (0 + 4 + 4) / 3, about 2.67, whose root is about 1.63. A zero mean returns 0 at once.
         */
        private double stddev() {
            float mean = mean();
            if (mean == 0) return 0;
            double stddev = 0d;
            for (Integer value : values) {
                stddev += Math.pow(value - mean, 2);
            }
            return Math.sqrt(stddev / days());
        }

        /**
         * Returns 0 when there are no values, since the start value is left unchanged.
         */
        private int min() {
            int ret = Integer.MAX_VALUE;
            for (Integer value : values) {
                ret = Math.min(ret, value);
            }
            return (ret == Integer.MAX_VALUE) ? 0 : ret;
        }

        /**
         * Returns 0 when there are no values.
         */
        private int max() {
            int ret = Integer.MIN_VALUE;
            for (Integer value : values) {
                ret = Math.max(ret, value);
            }
            return (ret == Integer.MIN_VALUE) ? 0 : ret;
        }

        private int days() { return values.size(); }
    }

    /**
     * createReport calls add once per stored date in chronological order and then done once with
     * the output stream.
     */
    private interface ReportMaker {
        void add(final String date, final ComponentData componentData);
        void done(final OutputStream out) throws IOException;
    }

    /**
     * Streams one Time element per date as add is called and keeps the distinct users per
     * component for the Components summary that done writes.
     */
    private static final class XMLMaker implements ReportMaker {
        private final Writer writer;
        private final XMLWriter xml;
        private final Map<TVCComponent,ComponentInfo> map = new TreeMap<TVCComponent,ComponentInfo>(new TVCComponentComparator());

        /**
         * The root element is opened here and stays open while add writes its children; its
         * attributes must all be added before the first child element.
         */
        private XMLMaker(final OutputStream out) throws Exception {
            this.writer = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
            XMLWriter xml = XMLWriterFactory.newWriter(writer);
            xml.startElement("LicenseAuditData")
                .addAttribute("generated", DateUtils.formatISO8601DateTime(System.currentTimeMillis()))
                .addAttribute("generatedBy", PersonUtils.getFullname());
            Date enabledDate = TVCLA.getEnabledDate();
            if (enabledDate != null) {
                xml.addAttribute("licenseAuditStarted", DateUtils.formatISO8601DateTime(enabledDate));
            }
            // The in-memory flag is written next to the stored start time, so a report can show a
            // start time while licenseAuditEnabled is false.
            xml.addAttribute("licenseAuditEnabled", TVCLA.isEnabled());
            this.xml = xml;
        }

        /* Add component data for an entire day */
        public void add(final String date, final ComponentData componentData) {
            xml.startElement("Time").addAttribute("when", date);
            // For each component used that day, count is the number of distinct users stored for
            // that day.
            for (Iterator<Entry<TVCComponent,HashMap<String,Long>>> itr = componentData.map.entrySet().iterator(); itr.hasNext();) {
                Entry<TVCComponent,HashMap<String,Long>> entry = itr.next();
                TVCComponent cmp = entry.getKey();
                ComponentInfo ci = map.get(cmp);
                if (ci == null) {
                    map.put(cmp, ci = new ComponentInfo(cmp));
                }
                // This local user map of the day hides the field of the same name.
                HashMap<String,Long> map = entry.getValue();
                xml.startElement("Component")
                    .addAttribute("id", cmp.getName())
                    .addAttribute("name", cmp.getDisplayName())
                    .addAttribute("version", cmp.getVersionString())
                    .addAttribute("count", map.size())
                ;
                for (String user : map.keySet()) {
                    if (!ci.users.contains(user)) {
                        ci.users.add(user);
                    }
                    xml.startElement("User").addAttribute("id", user);
                    // Name and email are added only for existing persons; any lookup failure
                    // leaves the element with just its id.
                    try {
                        if (PersonInfo.exists(user)) {
                            PersonInfo person = PersonInfo.getInstance(user);
                            xml.addAttribute("name", person.getFullname());
                            xml.addAttribute("email", person.getEmail());
                        }
                    } catch (Exception e) { /* Ignore */ }
                    xml.endElement();
                }
                xml.endElement();
            }
            xml.endElement();
        }

        /**
         * The summary count for each component is the number of distinct users over all dates; the
         * writer is flushed but not closed, so the target stream stays open.
         */
        public void done(final OutputStream out) throws IOException {
            xml.startElement("Components");
            for (ComponentInfo ci : map.values()) {
                xml.startElement("Component")
                    .addAttribute("id", ci.component.getName())
                    .addAttribute("name", ci.component.getDisplayName())
                    .addAttribute("version", ci.component.getVersionString())
                    .addAttribute("count", ci.users.size())
                    .endElement();
            }
            xml.endElement(); // Components
            xml.finish();
            writer.flush();
        }
    }

    /**
     * The digest is shared by every wrapper this instance creates, and getMD5 calls digest(),
     * which also resets it.
     */
    private static final class MD5 {
        private final MessageDigest md;

        private MD5() throws Exception { md = MessageDigest.getInstance("MD5"); }

        private OutputStream wrap(final OutputStream out) { return new OutputStreamWrapper(out); }

        private String getMD5() {
            StringBuilder s = new StringBuilder();
            byte[] bytes = md.digest();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255 and prints as
                // "ff"; values below 16 get a leading zero, so 10 prints as "0a".
                int v = 0xff & b;
                if (v < 0x10) {
                    s.append('0');
                }
                s.append(Integer.toHexString(v));
            }
            return s.toString();
        }

        /**
         * Only the single-byte write is overridden; OutputStream's array writes call write(int)
         * for each byte, so every byte written is hashed.
         */
        private class OutputStreamWrapper extends OutputStream {
            private final OutputStream wrapped;

            public OutputStreamWrapper(final OutputStream wrapped) { this.wrapped = wrapped; }

            public void write(final int b) throws IOException {
                md.update((byte)b);
                wrapped.write(b);
            }

            public void flush() throws IOException { wrapped.flush(); }
            public void close() throws IOException { wrapped.close(); }
        }
    }

    /**
     * Builds the workbook in memory: a main summary sheet, plus for each component sheets named
     * like "Name (1)" with Date and Count columns followed by one X-marked column per user.
     * rowTracker holds the next free row index of each sheet; the workbook is written only in
     * done.
     */
    private static final class ExcelMaker implements ReportMaker {
        private final HSSFWorkbook w;
        private final List<HSSFSheet> sheets;
        private final Map<HSSFSheet,Integer> rowTracker = new HashMap<HSSFSheet,Integer>();
        private final HSSFSheet main;
        private final HSSFCellStyle headerStyle, rotatedHeaderStyle, integerStyle, floatStyle, centerAlignedStyle;
        /**
         * Earliest and latest parsed dates across all add calls, shown on the main sheet.
         */
        private Date firstDate, lastDate;
        private final Map<TVCComponent,ComponentInfo> map = new TreeMap<TVCComponent,ComponentInfo>(new TVCComponentComparator());

        private ExcelMaker() {
            w = new HSSFWorkbook();
            sheets = new ArrayList<HSSFSheet>();
            main = w.createSheet("License Audit Info");

            HSSFDataFormat fmt = w.createDataFormat();
            HSSFCellStyle style = w.createCellStyle();
            style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            HSSFFont font = w.createFont();
            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            style.setFont(font);
            style.setWrapText(false);
            headerStyle = style;

            style = w.createCellStyle();
            style.setDataFormat(fmt.getFormat("0"));
            integerStyle = style;

            style = w.createCellStyle();
            style.setDataFormat(fmt.getFormat("0.00"));
            floatStyle = style;

            style = w.createCellStyle();
            style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style.setFont(font);
            style.setWrapText(false);
            // A rotation of 90 degrees makes the user name headers vertical so the narrow user
            // columns can hold them.
            style.setRotation((short)90);
            rotatedHeaderStyle = style;

            style = w.createCellStyle();
            style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            centerAlignedStyle = style;
        }

        /* Add component data for an entire day */
        public void add(final String date, final ComponentData componentData) {
            try {
                Date d = DateUtils.parseISO8601Date(date);
                if (firstDate == null || d.before(firstDate)) {
                    firstDate = d;
                }
                if (lastDate == null || d.after(lastDate)) {
                    lastDate = d;
                }
            } catch (ParseException pe) { /* Ignore */ }

            // Every known component is visited, not only those used that day, so each component
            // gets one value per date, with 0 when unused, and its day count matches the number of
            // dates.
            String[] componentNames = TVCComponent.getComponentNames();
            for (String componentName : componentNames) {
                TVCComponent component = TVCComponent.getComponent(componentName);
                if (component != null) {
                    ComponentInfo ci = map.get(component);
                    if (ci == null) {
                        map.put(component, ci = new ComponentInfo(component));
                    }
                    final HashMap<String,Long> map = componentData.map.get(component);
                    // The count is the number of distinct users stored for this component on this
                    // date.
                    final int count = (map != null) ? map.size() : 0;
                    ci.values.add(Integer.valueOf(count));

                    /* Find the component sheet */
                    HSSFSheet firstSheet = getComponentSheet(component, 0);
                    // Returns the existing row when this date is already on the sheet, otherwise
                    // appends a new row.
                    HSSFRow row = addDateCountRow(firstSheet, date, count);
                    if (map != null) {
                        for (String user : map.keySet()) {
                            if (!ci.users.contains(user)) {
                                ci.users.add(user);
                            }
                        }
                        // User columns start at index 2, so 253 users fill columns 2 through 254,
                        // which stays within the 256-column limit of the old Excel format.
                        int maxIndex = 253;
                        HSSFSheet sheet = firstSheet;
                        int userCount = 0;
                        int sheetNo = 0;
                        // Loops over every user seen so far for the component, not only today's,
                        // so the header cells for all users are rewritten on each date.
                        for (Iterator<String> users = ci.users.iterator(); users.hasNext(); userCount++) {
                            String user = users.next();
                            // After 253 users the remaining ones continue on the next sheet,
                            // starting again at column 2.
                            if (userCount == maxIndex) {
                                sheetNo++;
                                userCount = 0;
                                sheet = getComponentSheet(component, sheetNo);
                                // A last row number of 0 means the sheet has only its header row.
                                // The first sheet then holds the header at row 0, earlier dates at
                                // rows 1 to x-1 and today at row x; rows 1 to x-1 are copied, and
                                // today's row is added below.
                                if (sheet.getLastRowNum() == 0) {
                                    /* Add all data from first sheet... */
                                    int x = firstSheet.getLastRowNum();
                                    for (int i = 1; i < x; i++) {
                                        addDateCountRow(
                                            sheet,
                                            firstSheet.getRow(i).getCell(0).getStringCellValue(),
                                            (int)firstSheet.getRow(i).getCell(1).getNumericCellValue()
                                        );
                                    }
                                }
                                row = addDateCountRow(sheet, date, count);
                            }
                            // For example the first user on a sheet goes in column 2 and the 253rd
                            // in column 254.
                            int cellIndex = 2+userCount;
                            // An X marks that the user used the component on this date; other user
                            // cells stay empty.
                            if (map.containsKey(user)) {
                                HSSFCell cell = row.createCell(cellIndex);
                                cell.setCellValue("X");
                                cell.setCellStyle(centerAlignedStyle);
                                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                            }
                            HSSFCell cell = sheet.getRow(0).createCell(cellIndex);
                            try {
                                if (PersonInfo.exists(user)) {
                                    String name = PersonInfo.getInstance(user).getFullname();
                                    if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                                        user = name; /* Use name instead */
                                    }
                                }
                            } catch (Exception e) { /* Ignore */ }
                            cell.setCellValue(user);
                            cell.setCellStyle(rotatedHeaderStyle);
                            // POI column widths are in 1/256 of a character, so 25 * 40 = 1000 is
                            // just under four characters wide.
                            sheet.setColumnWidth(cellIndex, 25*40);
                        }
                    }
                }
            }
        }

        /**
         * Scans column 0 from row 0 until a missing row or missing first cell; the "Date" header
         * never equals an ISO date. A matching row is returned without updating its count;
         * otherwise a new row with the date and count is appended.
         */
        private HSSFRow addDateCountRow(final HSSFSheet sheet, final String date, final int count) {
            int rowIndex = 0;
            HSSFRow row;
          outer:
            while ((row = sheet.getRow(rowIndex)) != null) {
                HSSFCell cell = row.getCell(0);
                if (cell == null) {
                    break outer;
                }
                String value = cell.getStringCellValue();
                if (CompareUtils.compare(date, value) == 0) {
                    return row;
                }
                rowIndex++;
            }
            row = nextRow(sheet);
            HSSFCell cell = row.createCell(0);
            cell.setCellValue(date);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);

            cell = row.createCell(1);
            cell.setCellValue(count);
            cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            cell.setCellStyle(integerStyle);
            return row;
        }

        /**
         * Rows are created strictly in order from the tracked index, starting at 0 for a new
         * sheet; callers make blank spacer rows by calling this and ignoring the result.
         */
        private HSSFRow nextRow(final HSSFSheet sheet) {
            int row = 0;
            Integer currRow = rowTracker.get(sheet);
            if (currRow != null) {
                row = currRow.intValue();
            }
            HSSFRow r = sheet.createRow(row++);
            rowTracker.put(sheet, Integer.valueOf(row));
            return r;
        }

        /**
         * Lays out the main sheet as an optional Enabled line, the first and last dates, then one
         * summary row per component in comparator order, each group followed by a blank row; then
         * it orders the component sheets and writes the workbook.
         */
        public void done(final OutputStream target) throws IOException {
            HSSFSheet sheet = main;
            HSSFRow row;
            HSSFCell cell;
            Date d = TVCLA.getEnabledDate();
            if (d != null) {
                row = nextRow(sheet);
                cell = row.createCell(0);
                cell.setCellValue("Enabled:");
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);

                cell = row.createCell(1);
                cell.setCellValue(DateUtils.formatISO8601DateTime(d));
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                nextRow(sheet);
            }
            if (firstDate != null && lastDate != null) {
                for (String[] s : new String[][] {
                    { "Day of First Entry:", DateUtils.formatISO8601Date(firstDate) },
                    { "Day of Last Entry:",  DateUtils.formatISO8601Date(lastDate)  }
                }) {
                    row = nextRow(sheet);
                    cell = row.createCell(0);
                    cell.setCellValue(s[0]);
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);

                    cell = row.createCell(1);
                    cell.setCellValue(s[1]);
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                }
                nextRow(sheet);
            }
            /* Print header */
            row = nextRow(sheet);
            String[] headers = {
                "Component",
                "Users",
                "Mean/Day",
                "Stddev",
                "Min",
                "Max",
                "Days",
            };
            for (int i = 0; i < headers.length; i++) {
                cell = row.createCell(i);
                cell.setCellStyle(headerStyle);
                cell.setCellValue(headers[i]);
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            }
            for (Iterator<ComponentInfo> itr = map.values().iterator(); itr.hasNext(); ) {
                ComponentInfo ci = itr.next();
                row = nextRow(sheet);
                cell = row.createCell(0);
                cell.setCellValue(ci.component.getDisplayName());
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);

                cell = row.createCell(1);
                cell.setCellStyle(integerStyle);
                cell.setCellValue(ci.users.size());
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

                cell = row.createCell(2);
                cell.setCellStyle(integerStyle);
                cell.setCellValue(ci.mean());
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

                cell = row.createCell(3);
                cell.setCellStyle(integerStyle);
                cell.setCellValue(ci.stddev());
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

                cell = row.createCell(4);
                cell.setCellStyle(integerStyle);
                cell.setCellValue(ci.min());
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

                cell = row.createCell(5);
                cell.setCellStyle(integerStyle);
                cell.setCellValue(ci.max());
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

                cell = row.createCell(6);
                cell.setCellStyle(integerStyle);
                cell.setCellValue(ci.days());
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            }
            for (int i = 0; i < headers.length; i++) {
                sheet.autoSizeColumn(i);
            }

            /* Sort the sheet following TVCComponent's sort order */
            Collections.sort(sheets, new Comparator<HSSFSheet>() {
                public int compare(final HSSFSheet o1, final HSSFSheet o2) {
                    String firstName = o1.getSheetName();
                    String firstComponentName = getComponentName(firstName);
                    int firstSheetNo = getOrder(firstName);

                    String secondName = o2.getSheetName();
                    String secondComponentName = getComponentName(secondName);
                    int secondSheetNo = getOrder(secondName);

                    if (firstComponentName.equals(secondComponentName)) {
                        return firstSheetNo - secondSheetNo;
                    }

                    TVCComponent[] components = TVCComponent.getComponents();
                    int firstIndex = -1;
                    int secondIndex = -1;
                    for (int i = 0; i < components.length; i++) {
                        String displayName = components[i].getDisplayName();
                        // Sheet names lost a leading "TVC ", so a display name is matched by
                        // containment rather than equality; when several match, the last index
                        // found wins.
                        if (displayName.indexOf(firstComponentName) != -1) {
                            firstIndex = i;
                        }
                        if (displayName.indexOf(secondComponentName) != -1) {
                            secondIndex = i;
                        }
                    }
                    return firstIndex - secondIndex;
                }

                // For "Name (2)", this reads the text between the last parentheses and returns 2.
                private int getOrder(final String name) {
                    int i = name.lastIndexOf('(');
                    int j = name.lastIndexOf(')');
                    return Integer.parseInt(name.substring(i+1, j));
                }

                // For "Name (2)" this cuts at the last space and returns "Name".
                private String getComponentName(final String name) {
                    int i = name.lastIndexOf(' ');
                    return name.substring(0, i);
                }
            });

            for (int i = 0; i < sheets.size(); i++) {
                HSSFSheet s = sheets.get(i);
                // Positions start at 1 so the main summary sheet stays first.
                w.setSheetOrder(s.getSheetName(), 1+i);
                s.autoSizeColumn(0);
                s.autoSizeColumn(1);
                // Freezes the header row and the Date and Count columns while scrolling.
                s.createFreezePane(2, 1);
            }

            // The target is flushed but not closed, so a surrounding zip entry can still be closed
            // by the caller.
            w.write(target);
            target.flush();
        }

        /* Get the sheet for a particular TVCComponent. */
        private HSSFSheet getComponentSheet(final TVCComponent component, final int sheetNo) {
            String displayName = component.getDisplayName();
            if (displayName.startsWith("TVC ")) {
                displayName = displayName.substring(4);
            }
            String sheetName = displayName + " (" +(1+sheetNo)+ ")";
            for (HSSFSheet sheet : sheets) {
                if (sheet.getSheetName().equals(sheetName)) {
                    return sheet;
                }
            }
            HSSFSheet sheet = w.createSheet(sheetName);
            HSSFRow row = nextRow(sheet);

            HSSFCell cell;

            cell = row.createCell(0);
            cell.setCellStyle(headerStyle);
            cell.setCellValue("Date");
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);

            cell = row.createCell(1);
            cell.setCellStyle(headerStyle);
            cell.setCellValue("Count");
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);

            sheets.add(sheet);
            return sheet;
        }
    }

    /**
     * Merges a snapshot into the stored data and writes the result back in one writing
     * transaction, so the stored object always holds the whole history.
     */
    private static final class UpdateAction extends TxExecAction {
        private final AuditData audits;

        private UpdateAction(final AuditData audits) {
            this.audits = audits;
        }

        public void exec() throws Exception {
            long t0 = System.currentTimeMillis();
            TxManager.getLocalTxContext().start(true);

            /* Read previously saved data and merge with latest */
            audits.mergeWith(readFromDB());

            /* Now save latest into database */
            saveToDB(audits);
            TxManager.getLocalTxContext().commit();
            log(Level.INFO, String.format(
                "Saved license info into the database [time=%d ms.]",
                Long.valueOf(System.currentTimeMillis() - t0)
            ));
        }
    }

    /**
     * Stored format: a license-audit root with d elements per date, c elements per component name
     * and u elements with user and count, deflated and Base64-encoded. I/O and TVC exceptions are
     * only logged, so a caller's commit still runs.
     */
    private static void saveToDB(final AuditData audits) {
        try {
            log(Level.INFO, "About to save license audit info into the database...");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream out = IOUtils.deflate(baos);
            Writer w = new OutputStreamWriter(out, "utf-8");
            XMLWriter xml = XMLWriterFactory.newWriter(w);
            xml.startElement("license-audit");
            for (Iterator<Entry<String,ComponentData>> itr = audits.map.entrySet().iterator(); itr.hasNext();) {
                Entry<String,ComponentData> cdEntry = itr.next();
                xml.startElement("d").addAttribute("v", cdEntry.getKey());
                for (Iterator<Entry<TVCComponent,HashMap<String,Long>>> itr2 = cdEntry.getValue().map.entrySet().iterator(); itr2.hasNext();) {
                    Entry<TVCComponent,HashMap<String,Long>> cmpEntry = itr2.next();
                    xml.startElement("c").addAttribute("c", cmpEntry.getKey().getName());
                    for (Iterator<Entry<String,Long>> itr3 = cmpEntry.getValue().entrySet().iterator(); itr3.hasNext();) {
                        Entry<String,Long> userEntry = itr3.next();
                        xml.startElement("u")
                            .addAttribute("u", userEntry.getKey())
                            .addAttribute("c", userEntry.getValue().longValue())
                            .endElement()
                        ;
                    }
                    xml.endElement();
                }
                xml.endElement();
            }
            xml.finish();
            w.flush();
            w.close();
            // Base64 output is plain ASCII, so decoding it as ISO-8859-1 keeps every byte and
            // matches the getBytes("ISO-8859-1") in readFromDB.
            String value = new String(Base64.encodeBase64(baos.toByteArray()), "iso-8859-1");
            if (!DataObjectUtils.exists(DATA_OBJECT_NAME)) {
                DataObjectUtils.add(DATA_OBJECT_NAME, value);
            } else {
                DataObjectUtils.modify(DATA_OBJECT_NAME, value);
            }
        } catch (IOException ioe) {
            log(Level.WARN, "Unable to update license audit info", ioe);
        } catch (TVCException e) {
            log(Level.WARN, "Unable to update license audit info", e);
        }
    }

    /**
     * Reverses saveToDB. Returns null when the object is missing, blank or cannot be decoded or
     * parsed; component names that no longer resolve are skipped, and a date left with no users is
     * not added.
     */
    private static AuditData readFromDB() {
        InputStream in = null;
        long t0 = System.currentTimeMillis();
        try {
            log(Level.INFO, "About to read license audit info from DB");
            if (!DataObjectUtils.exists(DATA_OBJECT_NAME)) {
                return null;
            }
            String value = DataObjectUtils.getValue(DATA_OBJECT_NAME);
            if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
                log(Level.INFO, "No license audit info currently available within the database...");
                return null;
            }
            byte[] raw = Base64.decodeBase64(value.getBytes("ISO-8859-1"));
            value = null; // Allow GC
            in = IOUtils.inflate(new ByteArrayInputStream(raw));
            Document doc = XMLUtils.parse(in);
            AuditData ret = new AuditData();
            for (Iterator<Element> dates = DOMUtils.elements(doc.getDocumentElement()); dates.hasNext();) {
                Element dateElement = dates.next();
                String date = dateElement.getAttribute("v");
                ComponentData cd = null;
                for (Iterator<Element> components = DOMUtils.elements(dateElement); components.hasNext();) {
                    Element componentElement = components.next();
                    TVCComponent cmp = TVCComponent.getComponent(componentElement.getAttribute("c"));
                    if (cmp == null) continue;
                    HashMap<String,Long> userMap;
                    userMap = null;
                    for (Iterator<Element> users = DOMUtils.elements(componentElement); users.hasNext();) {
                        Element userElement = users.next();
                        // Maps are created lazily on the first user element, so a component or
                        // date with no users leaves no empty entry.
                        if (userMap == null) {
                            if (cd == null) {
                                cd = new ComponentData();
                            }
                            userMap = cd.map.get(cmp);
                            if (userMap == null) {
                                cd.map.put(cmp, userMap = new HashMap<String,Long>());
                            }
                        }
                        // Counts that are not integers are read as 0 by toLong.
                        userMap.put(userElement.getAttribute("u"), toLong(userElement.getAttribute("c")));
                    }
                }
                if (cd != null) {
                    ret.map.put(date, cd);
                }
            }
            return ret;
        } catch (Exception e) {
            log(Level.WARN, "Unable to load/parse license audit info stored in the database!", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    // Close failures are ignored so they cannot replace the result or an earlier
                    // exception.
                    in.close();
                } catch (IOException ioe) { /* Ignore! */ }
            }
            log(Level.INFO, String.format(
                "License audit data read [time=%d ms.]",
                Long.valueOf(System.currentTimeMillis() - t0)
            ));
        }
    }

    /**
     * Returns 0 for any text that StringUtils does not accept as an integer.
     */
    private static Long toLong(final String s) {
        if (StringUtils.isInteger(s)) {
            return Long.valueOf(s);
        }
        return Long.valueOf(0);
    }

    private static void log(final Level level, final String msg) {
        log(level, msg, null);
    }

    /**
     * Audit work runs with the log manager suspended; it is resumed only around this one call and
     * suspended again afterwards, and only when the level is enabled.
     */
    private static void log(final Level level, final String msg, final Throwable t) {
        if (logger.isEnabledFor(level)) {
            TVCLogManager.resume();
            logger.log(level, msg, t);
            TVCLogManager.suspend();
        }
    }

    /**
     * Top level of the audit data: date key in yyyy-MM-dd form mapped to the component data of
     * that day.
     */
    private static final class AuditData {
        private final Map<String,ComponentData> map = new HashMap<String,ComponentData>();

        /**
         * ComponentData objects from other are taken by reference, not copied; when this instance
         * is empty, all of other's entries are adopted at once.
         */
        private void mergeWith(final AuditData other) {
            if (other == null) return;
            if (other.isEmpty()) return;
            if (isEmpty() && !other.isEmpty()) {
                map.putAll(other.map);
                return;
            }

            for (Iterator<Entry<String, ComponentData>> itr = other.map.entrySet().iterator(); itr.hasNext();) {
                Entry<String,ComponentData> entry = itr.next();
                ComponentData cd = map.get(entry.getKey());
                if (cd == null) {
                    map.put(entry.getKey(), entry.getValue());
                } else {
                    cd.mergeWith(entry.getValue());
                }
            }
        }

        private boolean isEmpty() {
            return map.isEmpty();
        }

        /**
         * Creates the day's entry on first use and returns true only for a user first seen on that
         * component and date.
         */
        private boolean newCall(final TVCComponent cmp, final String whom, final String groupKey) {
            ComponentData ca = map.get(groupKey);
            if (ca == null) {
                map.put(groupKey, ca = new ComponentData());
            }
            return ca.newCall(cmp, whom);
        }

        /**
         * User maps are cloned and Long values cannot change, so the copy can be merged without
         * touching the live buffer; clear empties the buffer in the same step.
         */
        private AuditData copy(boolean clear) {
            AuditData ret = new AuditData();
            for (Iterator<Entry<String, ComponentData>> itr = map.entrySet().iterator(); itr.hasNext();) {
                Entry<String,ComponentData> entry = itr.next();
                ret.map.put(entry.getKey(), entry.getValue().copy());
            }
            if (clear) {
                map.clear();
            }
            return ret;
        }
    }

    /**
     * One day's usage: component mapped to user name mapped to a call count.
     */
    private static final class ComponentData {
        private final Map<TVCComponent,HashMap<String,Long>> map = new HashMap<TVCComponent,HashMap<String,Long>>();

        /**
         * A user map missing here is adopted by reference; otherwise counts are summed through
         * merge.
         */
        private void mergeWith(final ComponentData other) {
            if (other.map.isEmpty()) return;

            for (Iterator<Entry<TVCComponent,HashMap<String,Long>>> itr = other.map.entrySet().iterator(); itr.hasNext();) {
                Entry<TVCComponent,HashMap<String,Long>> entry = itr.next();
                HashMap<String,Long> user = map.get(entry.getKey());
                if (user != null) {
                    merge(user,entry.getValue());
                    continue;
                }
                map.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Sums counts per user, e.g. original {a=1} merged with {a=2, b=1} becomes {a=3, b=1}.
         */
        private static void merge(final HashMap<String,Long> original, final HashMap<String,Long> other) {
            for (Iterator<Entry<String,Long>> itr = other.entrySet().iterator(); itr.hasNext();) {
                Entry<String,Long> entry = itr.next();
                Long value = original.get(entry.getKey());
                if (value == null) {
                    original.put(entry.getKey(), entry.getValue());
                } else {
                    original.put(entry.getKey(), value + entry.getValue());
                }
            }
        }

        private ComponentData copy() {
            ComponentData ret = new ComponentData();
            for (Iterator<Entry<TVCComponent, HashMap<String,Long>>> itr = map.entrySet().iterator(); itr.hasNext();) {
                Entry<TVCComponent,HashMap<String,Long>> entry = itr.next();
                ret.map.put(entry.getKey(), clone(entry.getValue()));
            }
            return ret;
        }

        /**
         * HashMap.clone copies the entries but shares the Long values, which is enough because
         * Long cannot change.
         */
        private HashMap<String,Long> clone(final HashMap<String,Long> value) {
            return (HashMap<String,Long>) value.clone();
        }

        /**
         * Only the first call stores a count of 1 and returns true; later calls for the same user
         * leave the counter at its current value and return false.
         */
        private boolean newCall(final TVCComponent component, final String whom) {
            boolean ret = false;
            HashMap<String, Long> userInfo = map.get(component);
            if (userInfo == null) {
                map.put(component, userInfo = new HashMap<String,Long>());
            }
            Long counter = userInfo.get(whom);
            if (counter == null) {
                userInfo.put(whom, Long.valueOf(1));
                ret = true;
            }
            return ret;
        }
    }
}
