package com.lantato.tvc.core;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Appender;
import com.lantato.tvc.log4j.BasicConfigurator;
import com.lantato.tvc.log4j.ConsoleAppender;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.log4j.PatternLayout;
import com.lantato.tvc.log4j.PropertyConfigurator;
import com.lantato.tvc.log4j.RollingFileAppender;
import com.lantato.tvc.log4j.net.SMTPAppender;
import com.lantato.tvc.log4j.spi.Filter;
import com.lantato.tvc.log4j.spi.LoggingEvent;
import com.lantato.tvc.log4j.spi.TriggeringEventEvaluator;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Manager for TVC's log framework.
 * 
 */
public class TVCLogManager 
{
  /**
   * Subfolder created under the configured temp directory when no explicit log directory is
   * usable.
   */
  private static final String TVC_FILE_APPENDER_DIR = "TVCLogs";

  /**
   * 5 MB per file: 5*1024*1024 = 5,242,880 bytes before the appender rolls over.
   */
  private static final long TVC_FILE_APPENDER_MAX_FILE_SIZE = 5*1024*1024;

  /**
   * With five backups, at most six files (current plus backups) of about 5 MB each are kept,
   * roughly 30 MB in all.
   */
  private static final int TVC_FILE_APPENDER_MAX_BACKUP_FILES = 5;

  private static final String TVC_FILE_APPENDER_LAYOUT_PATTERN = "[TVC] [%t]%x %5p %d{yyyy-MM-dd HH:mm:ss,SSS} (%F:%L) - %m%n";

  /**
   * One shared filter instance; its suspend state is per thread, so suspend() in one thread never
   * silences another.
   */
  private static final NoLoggingFilter NO_LOGGING = new NoLoggingFilter();

  private static final String LOG_PROPERTIES = "Log4j.properties";

  /**
   * The root logger of TVC.
   */
  final private static String TVC_ROOT_LOGGER= "com.lantato.tvc";

  /**
   * Property prefix to set log levels.
   */
  public final static String PREFIX = "tvc.core.logLevel";

  /**
   * The logger to log to initially before any files has been initialized.
   */
  private final static String INITIALIZE_LOGGER = "TVC_SYSTEM_INFO";

  /**
   * Volatile so the unsynchronized check in getSystemLogger() sees the flag set inside the
   * synchronized setup().
   */
  private volatile static boolean wasSetup;
  /**
   * Not synchronized: two threads calling init() at once could both pass the check and add two
   * file appenders.
   */
  private volatile static boolean logToFilesWasSetup;
  
  private static File tvcLogDir;

  /**
   * Gets the initial system logger.
   * 
   * @return the logger
   */
  static Logger getSystemLogger()
  {
    // Fast path skips the lock once setup has run; setup() re-checks under its own lock.
    if(!wasSetup) {
      setup();
    }
    return Logger.getLogger(INITIALIZE_LOGGER);
  }

  /**
   * Set up the logging subsystem with a default setup. 
   */
  public static synchronized void setup() 
  {
    if(!wasSetup) {
      // Set before configuring so that any logging triggered during configuration does not
      // re-enter setup.
      wasSetup = true;
      // Configure log4j with default settings.

      final URL fileURL= TVCLogManager.class.getResource(LOG_PROPERTIES);
      // A Log4j.properties next to this class wins; otherwise log4j's basic console configuration
      // is used.
      if(fileURL != null) {
        PropertyConfigurator.configure(fileURL);
      } 
      else {
        BasicConfigurator.configure();
      }

      final Logger systemLogger = Logger.getLogger(INITIALIZE_LOGGER);
      // INFO is set here, and setLevel() and turnOff() refuse to touch this logger, so startup
      // messages always get through.
      systemLogger.setLevel(Level.INFO);

      // Attaching the filter to every appender on the TVC root lets suspend() block non-error
      // events in all of them; appenders added later do not get it.
      @SuppressWarnings("unchecked")
      Enumeration<Appender> e = getTVCRootLogger().getAllAppenders();
      while(e.hasMoreElements()) {
        final Appender appender = e.nextElement();
        appender.addFilter(NO_LOGGING);
      }          
    }
  }

  /**
   * Initializes all properties referred to logging of the specified {@code props}.
   * 
   * @param props the properties
   */
  public static void init(final Properties props)
  {
    // File logging is set up at most once per JVM even if init() is called again with other
    // properties.
    if(!logToFilesWasSetup) {
      logToFilesWasSetup = true;
      if(isLogToFilesEnabled(props)) {
        initLogToFiles(props);
      }
    }

    // Set default levels
    setLevel(TVC_ROOT_LOGGER, Level.ERROR);

    // Setup initial logging levels if there are any.
    final boolean prodMode = TVCSystem.getInstance().isProductionMode();
    // Copying into a TreeMap sorts the keys, so a parent such as "tvc.core.logLevel.com.x" is
    // applied before "tvc.core.logLevel.com.x.y" and the child's deep set wins.
    Enumeration<Object> e = Collections.enumeration(new TreeMap<Object,Object>(props).keySet());
    while(e.hasMoreElements()) {
      String key = (String) e.nextElement();
      if(!key.startsWith(PREFIX)) {
        continue;
      }
      final String logLevel = props.getProperty(key);
      // An unparsable value falls back to ERROR rather than failing.
      final Level level = Level.toLevel(logLevel, Level.ERROR); // Will set error-level on invalid level
      if(prodMode && (level == Level.DEBUG || level == Level.TRACE)) {
        getSystemLogger().warn("TVC is running in production-mode and logging is set to DEBUG!");
      }
      // The bare key "tvc.core.logLevel" sets the TVC root; "tvc.core.logLevel.com.foo" sets
      // logger "com.foo", skipping the prefix and its dot.
      if(key.length() == PREFIX.length()) {
        setLevel(TVC_ROOT_LOGGER, level);
      }
      else {
        setLevel(key.substring(PREFIX.length() + 1), level);
      }
    }

    if(StringUtils.isTrue(props.getProperty("tvc.core.showLogo", "false"))) {
      logLogo();
    }
    else {
      getSystemLogger().info("Init completed");
      getSystemLogger().info("------------------------------------------------------------");
    }
  }

  /**
   * A missing property uses the system default; any value other than "true" (case-insensitive)
   * disables file logging.
   */
  private static boolean isLogToFilesEnabled(Properties props) 
  {
    final String s = props.getProperty("tvc.core.logToFiles");
    if(s == null) {
      return TVCSystemProperties.LOG_TO_FILES_DEFAULT;
    }
    return "true".equalsIgnoreCase(s); // Null-safe.
  }

  /**
   * Gets the log directory being used by TVC.
   * 
   * @return the log directory if set, otherwise {@code null}.
   */
  public static File getLogDir() 
  {
    return tvcLogDir;
  }

  /**
   * Returns true only if a log directory was found and the appender was attached; the static
   * tvcLogDir is left unset otherwise.
   */
  private static boolean initLogToFiles(Properties props)
  {
    File tvcLogDir = null;
    String path = props.getProperty("tvc.core.logDir");
    if(!StringUtils.isOnlyWhitespaceOrEmpty(path)) {
      // "${pid}" lets several JVMs sharing one config write to separate directories.
      final int pidIndex = path.indexOf("${pid}");
      if(pidIndex != -1) {
        try {
          RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
          String s= rt.getName();
          // The runtime name is usually "pid@host", e.g. "1234@srv" gives "1234"; if there is no
          // '@' the whole name is used.
          int atPos = s.indexOf("@");
          if(atPos > 0) {
            s = s.substring(0, atPos);
          }
          path = path.replace("${pid}", s);
        } 
        catch(Throwable e) {
          // Failed to get PID
        }
      }

      File dir = new File(path);
      // An existing directory is used only if writable; an existing plain file at the path is
      // rejected.
      if(dir.exists() && dir.isDirectory() && dir.canWrite()) {
        tvcLogDir = dir;
      }
      else if(!dir.exists() && dir.mkdirs()) {
        tvcLogDir = dir;
      }
      else {
        getSystemLogger().info(String.format("The specified log directory '%s' cannot be created", path));
      }
    }

    // Fallback: "<tempDir>/TVCLogs" is used only when the temp directory already exists.
    if(tvcLogDir == null) {
      // Try to create a default log-directory in TVC temp folder
      String tmpPath = props.getProperty("tvc.core.tempDir");
      if(!StringUtils.isOnlyWhitespaceOrEmpty(tmpPath)) {
        File tmpDir = new File(tmpPath);
        if(tmpDir.exists()) {
          File dir = new File(tmpDir, TVC_FILE_APPENDER_DIR);
          if(dir.exists() && dir.isDirectory() && dir.canWrite()) {
            tvcLogDir = dir;
          }
          else if(!dir.exists() && dir.mkdirs()) {
            tvcLogDir = dir;
          }
        }
      }
    }

    if(tvcLogDir != null) {
      try {
        // Add a rolling file appender for TVC's logs
        addRollingFileAppender(TVC_ROOT_LOGGER, TVC_FILE_APPENDER_LAYOUT_PATTERN, tvcLogDir.getAbsolutePath() + "/tvc.log",
            TVC_FILE_APPENDER_MAX_FILE_SIZE, TVC_FILE_APPENDER_MAX_BACKUP_FILES);
        final Logger systemLogger = getSystemLogger();
        systemLogger.info("Log Directory            : " + tvcLogDir.getAbsolutePath());
        // Assigned only after the appender was added, so getLogDir() never reports a directory
        // that is not being logged to.
        TVCLogManager.tvcLogDir = tvcLogDir;
        return true;
      }
      catch (IOException e) {
        // An I/O failure leaves file logging off but does not stop init().
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Sets the global root log level.<br/>
   * Use {@link #setLevel(String, Level)} to set a log level specific to a logger.
   *  
   * @param level the level
   */
  public static void setRootLevel(Level level) 
  {
    setLevel(null, level);
  }

  /**
   * Sets the log level on the specific logger (package) and all its sub loggers.<br/>
   * Note: To set the global root log level, see {@link #setRootLevel(Level)}.
   * 
   * @param logger the logger (Ex: {@code com.lantato.tvc.util.ArrayUtils}).
   * @param level the level
   * @see #setLevel(String, Level, boolean)
   */
  public static void setLevel(String logger, Level level) 
  {
    setLevel(logger, level, true);
  }

  /**
   * Sets the log level on the specific logger (package) and optionally on its sub loggers.
   * 
   * @param logger the logger (Ex: {@code com.lantato.tvc.util.ArrayUtils}).
   * @param level the level
   * @param deep if sub loggers should also be set to the new logger level.
   * @see #setLevel(String, Level)
   */
  public static void setLevel(String logger, Level level, boolean deep) 
  {
    // Null means the TVC root logger, not log4j's global root, despite the name setRootLevel().
    if(logger == null) {
      logger = TVC_ROOT_LOGGER;
    }
    else if(logger.startsWith(INITIALIZE_LOGGER)) {
      return; // Don't override the system logger.
    }

    final Logger l = Logger.getLogger(logger);
    l.setLevel(level);

    if(deep) {
      // Loggers that already exist are visited; only those whose name starts with the given name
      // get the level, and loggers created later inherit it normally.
      outer: for(Enumeration<?> e = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers(); e.hasMoreElements(); ) {
        Logger l2 = (Logger) e.nextElement();
        final String name= l2.getName();
        if(name.startsWith(logger)) {
          // Disable non-relevant TVC loggers
          for(String nonLoggingPackage : NON_LOGGING_PACKAGES) {
            // Bundled third-party packages under the TVC namespace are forced to FATAL instead of
            // taking the new level.
            if(name.startsWith(nonLoggingPackage)) {
              l2.setLevel(Level.FATAL);
              continue outer;
            }
          }
          
          l2.setLevel(level);
        }
      }
    }
    else if(TVC_ROOT_LOGGER.startsWith(logger)) {
      for(String nonLoggingPackage : NON_LOGGING_PACKAGES) {
        final Logger n2 = Logger.getLogger(nonLoggingPackage);
        n2.setLevel(Level.FATAL);
      }
    }
  }

  /**
   * Gets the root level of the global root logger.<br/>
   * Note: To get the level for a specific logger, see {@link #getLevel(String)}.
   * 
   * @return the root level
   */
  public static Level getRootLevel() 
  {
    return getLevel(null);
  }

  /**
   * Gets the level being used for the specified {@code logger}.
   * 
   * @param logger the logger to get level for.
   * @return the level.
   */
  public static Level getLevel(String logger) 
  {
    if(logger == null) {
      logger = TVC_ROOT_LOGGER;
    }
    else if(logger.startsWith(INITIALIZE_LOGGER)) {
      return null; // Don't do anything with the system logger.
    }
    final Logger l = Logger.getLogger(logger);
    return l.getEffectiveLevel();
  }

  /**
   * Turns debug-logging on.
   */
  public static void debug() 
  {
    getSystemLogger().info("Turning on DEBUG logging.");
    setLevel(null, Level.DEBUG);
  }

  /**
   * Turns off all logging except for the system logger.
   */
  public static void turnOff() 
  {
    getSystemLogger().info("Turning OFF all logging!");

    for(Enumeration<?> e = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers(); e.hasMoreElements(); ) {
      Logger logger = (Logger) e.nextElement();
      if(logger.getName().startsWith(INITIALIZE_LOGGER)) {
        continue; // don't mess with the system logger
      }
      logger.setLevel(Level.OFF);
    }
  }

  /**
   * Prints the current list of loggers.
   */
  public static void list() 
  {
    for(Enumeration<?> e = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers(); e.hasMoreElements(); ) 
    {
      Logger logger = (Logger) e.nextElement();
      Level level = logger.getEffectiveLevel();
      if(logger.getName().startsWith(INITIALIZE_LOGGER)) {
        continue; // don't show the system logger
      }
      System.out.println("Logger: " + logger.getName() + " - " + (level == null ? "*UNKNOWN*" : level.toString()));
    }
  }

  /**
   * Gets info about all current loggers. The returned collection is a snapshot,
   * i.e. it will not be affected by any gets/sets on the log levels.
   * 
   * @return a collection with {@link LoggerInfo} objects.
   */
  public static Collection<LoggerInfo> getLoggerInfos()
  {
    // A TreeSet sorted by name; the LoggerInfo objects keep the level read at call time, so later
    // changes do not affect the result.
    Set<LoggerInfo> s = new TreeSet<LoggerInfo>();
    for(Enumeration<?> e = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers(); e.hasMoreElements(); ) {
      Logger logger = (Logger) e.nextElement();
      final Level level = logger.getEffectiveLevel();
      if(logger.getName().startsWith(INITIALIZE_LOGGER)) {
        continue; // don't show the system logger
      }
      s.add(new LoggerInfo(logger.getName(), level));
    }
    return s;
  }

  public static final class LoggerInfo implements Comparable<LoggerInfo>
  {
    private final String name;
    private final Level level;

    private LoggerInfo(String name, Level level)
    {
      this.name = name;
      this.level = level;
    }

    public Level getLevel() 
    {
      return level;
    }

    public String getName() 
    {
      return name;
    }

    /**
     * Ordering and equality in the set rely on name only.
     */
    public int compareTo(LoggerInfo o)
    {
      return name.compareTo(o.name);
    }

  }

  // -------------------------------------------------------------------------
  // Logging helper-methods
  // -------------------------------------------------------------------------

  /**
   * Add console appender to specified logger.
   * 
   * @param loggerName the logger name
   * @param layoutPattern pattern used in the appender 
   */
  public static void addConsoleAppender(String loggerName, String layoutPattern) 
  {
    addConsoleAppender(loggerName, layoutPattern, null);
  }

  /**
   * Add console appender to specified logger. 
   * 
   * @param loggerName the logger name
   * @param layoutPattern pattern used in the appender 
   * @param threshold the log level threshold or <code>null</code>.
   */
  public static void addConsoleAppender(String loggerName, String layoutPattern, Level threshold) 
  {
    PatternLayout layout = new PatternLayout(layoutPattern);
    ConsoleAppender appender = new ConsoleAppender(layout);
    if(threshold != null) {
      appender.setThreshold(threshold);
    }
    Logger logger = Logger.getLogger(loggerName);
    logger.addAppender(appender);
  }

  /**
   * Add rolling file appender to specified logger with default rolling attributes.
   *  
   * @param loggerName the logger name
   * @param layoutPattern pattern used in the appender 
   * @param filename the log filename
   * @throws IOException if any io-error occurs
   */
  public static void addRollingFileAppender(String loggerName, String layoutPattern, String filename) throws IOException 
  {
    // -1 for both sizes keeps the appender's own defaults, since only positive values are applied.
    addRollingFileAppender(loggerName, layoutPattern, filename, -1, -1, null);
  }

  /**
   * Add rolling file appender to specified logger with default rolling attributes.
   *  
   * @param loggerName the logger name
   * @param layoutPattern pattern used in the appender 
   * @param filename the log filename
   * @param maxFileSize the max file-size in bytes, &lt;= 0 means defaults
   * @param maxBackupFiles max number of backup files, &lt;= 0 means defaults
   * @throws IOException if any io-error occurs
   */
  public static void addRollingFileAppender(String loggerName, String layoutPattern, String filename, long maxFileSize, int maxBackupFiles) 
  throws IOException 
  {
    addRollingFileAppender(loggerName, layoutPattern, filename, maxFileSize, maxBackupFiles, null);
  }

  /**
   * Add rolling file appender to specified logger.
   *  
   * @param loggerName the logger name
   * @param layoutPattern pattern used in the appender 
   * @param filename the log filename
   * @param maxFileSize the max file-size in bytes, &lt;= 0 means defaults
   * @param maxBackupFiles max number of backup files, &lt;= 0 means defaults
   * @param threshold the log level threshold or <code>null</code>.
   * @throws IOException if any io-error occurs
   */
  public static void addRollingFileAppender(String loggerName, String layoutPattern, String filename, long maxFileSize, int maxBackupFiles, Level threshold) 
  throws IOException 
  {
    PatternLayout layout = new PatternLayout(layoutPattern);
    RollingFileAppender appender = new RollingFileAppender(layout, filename);
    if(threshold != null) {
      appender.setThreshold(threshold);
    }
    if(maxFileSize > 0) {
      appender.setMaximumFileSize(maxFileSize);
    }
    if(maxBackupFiles > 0) {
      appender.setMaxBackupIndex(maxBackupFiles);
    }
    Logger logger = Logger.getLogger(loggerName);
    logger.addAppender(appender);
  }

  /**
   * Add a new SMTP appender for the specified logger and layout-pattern.
   * 
   * @param loggerName the logger to add appender to
   * @param layoutPattern pattern used in the appender 
   * @param smtpHost the SMTP host the send email
   * @param fromEmailAddress the email from address
   * @param toEmailAddress the email to address
   * @param subject the email subject line
   * @param evaluator optional event evaluator to decide if a mail should be sent. Null means that an ERROR or FATAL event will trigger an email.
   * @throws IOException if any io-error occurs
   * @see SMTPAppender
   */
  public static void addSMTPAppender(String loggerName, String layoutPattern, String smtpHost, 
      String fromEmailAddress, String toEmailAddress, String subject, TriggeringEventEvaluator evaluator) 
  throws IOException 
  {
    PatternLayout layout = new PatternLayout(layoutPattern);
    if(evaluator == null) {
      // Default trigger sends mail for ERROR and FATAL events only.
      evaluator = new TriggeringEventEvaluator() {
        public boolean isTriggeringEvent(LoggingEvent event) {
          return event.getLevel().isGreaterOrEqual(Level.ERROR);
        }
      };
    }
    SMTPAppender appender = new SMTPAppender(evaluator);
    appender.setFrom(fromEmailAddress);
    appender.setTo(toEmailAddress);
    appender.setSubject(subject);
    appender.setSMTPHost(smtpHost);
    appender.setLayout(layout);
    Logger.getLogger(loggerName).addAppender(appender);
  }

  /**
   * Creates a logger for the specified logger-name that writes to a rolling file
   * in the TVC log folder of the TVC temp directory.
   * 
   * @param loggerName the logger name
   * @param fileName the file name of the file appender
   * @param level the logging level to log
   * @param layoutPattern the layout to use in log-file
   * @param maxFileSize the max file-size in bytes
   * @param maxBackupSize max number of backup files to keep
   * @param keepExistingAppenders if true any existing appenders for the specified logger will be kept, otherwise only the file logger will be used.
   * @return the logger or null if it couldn't be created.
   */
  public static Logger createFileLogger(String loggerName, String fileName, Level level, String layoutPattern, 
      long maxFileSize, int maxBackupSize, boolean keepExistingAppenders) 
  {
    Logger newLogger = null;
    final String tmpPath = TVCSystem.getInstance().getTempDir();
    if(tmpPath != null) {
      final File tmpDir = new File(tmpPath);
      if(tmpDir.exists()) {
        final File tvcLogDir = new File(tmpDir, "TVCLogs");

        if(!tvcLogDir.exists()) {
          // Only one directory level is created; if the temp directory exists but creating TVCLogs
          // fails, null is returned.
          if(tvcLogDir.mkdir() == false) {
            return null;
          }
        }
        try {
          RollingFileAppender appender = new RollingFileAppender(new PatternLayout(layoutPattern), tvcLogDir.getAbsolutePath() + File.separator + fileName);
          if(level != null) {
            appender.setThreshold(level);
          }
          // Unlike addRollingFileAppender, the sizes are applied even when zero or negative.
          appender.setMaximumFileSize(maxFileSize);
          appender.setMaxBackupIndex(maxBackupSize);
          newLogger = Logger.getLogger(loggerName);

          if(keepExistingAppenders == false) {
            // Removing all appenders also drops any NO_LOGGING filters attached during setup, so
            // suspend() no longer affects this logger.
            newLogger.removeAllAppenders();
          }
          newLogger.addAppender(appender);
        } 
        catch (IOException e) {
          e.printStackTrace();
        } 
      }
    }
    return newLogger;
  }

  /**
   * Gets the current TVC root logger.
   * 
   * @return the root logger
   */
  public static Logger getTVCRootLogger()
  {
    return Logger.getLogger(TVC_ROOT_LOGGER);
  }

  /**
   * Suspends writing of any log-messages to stdout (appenders).
   * <br/><br/>
   * <b>NOTE: Only messages that were logged from this thread will be suspended!</b>
   *
   */
  public static void suspend() 
  {
    NO_LOGGING.suspend(true);
  }

  /**
   * Resumes writing of any log-messages to stdout (appenders).
   *
   */
  public static void resume() 
  {
    NO_LOGGING.suspend(false);
  }

  /**
   * Checks if suspended.
   * 
   * @return true if logging is suspended
   * @see #suspend()
   */
  public static boolean isSuspended() 
  {
    return NO_LOGGING.suspended();
  }

  /**
   * Gets the filter called {@code NO_LOGGING}.
   * 
   * @return the no-logging filter.
   */
  public static Filter getNoLoggingFilter()
  {
    return NO_LOGGING;
  }

  /**
   * Sub packages in TVC we do not want to log info/debug to from ROOT.
   */
  private final static Collection<String> NON_LOGGING_PACKAGES = Arrays.asList(
      "com.lantato.tvc.avalon",
      "com.lantato.tvc.fop",
      "com.lantato.tvc.fop0205",
      "com.lantato.tvc.batik",
      "com.lantato.tvc.bouncycastle",
      "com.lantato.tvc.commons",
      "com.lantato.tvc.jfree",
      "com.lantato.tvc.keypoint",
      "com.lantato.tvc.lowagie",
      "com.lantato.tvc.oro",
      "com.lantato.tvc.poi",
      "com.lantato.tvc.struts",
      "com.lantato.tvc.xmlgraphics"
  );

  /**
   * A special logging filter that will block all logging in the current-thread until it is forced resumed.<br/>
   * (ERROR and FATAL events may still enter the log).
   */
  private final static class NoLoggingFilter extends Filter 
  {
    /**
     * Every thread starts unsuspended.
     */
    private final ThreadLocal<Boolean> suspTL = new ThreadLocal<Boolean>() {
      protected Boolean initialValue() {
        return Boolean.FALSE;
      }
    };

    private boolean suspended()
    {
      // Identity compare is sound because suspend() only stores the Boolean.TRUE or Boolean.FALSE
      // constants.
      return suspTL.get() == Boolean.TRUE;
    }

    private void suspend(boolean s)
    {
      suspTL.set(s ? Boolean.TRUE : Boolean.FALSE);
    }

    public int decide(LoggingEvent event)
    {
      Level reqLevel = event.getLevel();
      // ERROR and FATAL always pass, even while suspended.
      if(reqLevel.isGreaterOrEqual(Level.ERROR)) {
        return Filter.NEUTRAL;
      }

      // Otherwise block normal carry-on!
      //
      return suspended() ? Filter.DENY : Filter.NEUTRAL;
    }
  }

  // -------------------------------------------------------------------------
  // T V C   L O G O
  // -------------------------------------------------------------------------

  private static void logLogo() 
  {
    final List<String> s = new ArrayList<String>(30);
    s.add("");
    s.add(" _____          _           _");
    s.add("/__   \\___  ___| |__  _ __ (_) __ _");
    s.add("  / /\\/ _ \\/ __| '_ \\| '_ \\| |/ _` |");
    s.add(" / / |  __/ (__| | | | | | | | (_| |");
    s.add(" \\/   \\___|\\___|_| |_|_| |_|_|\\__,_|");
    s.add("");
    s.add("            _");
    s.add("/\\   /\\__ _| |_   _  ___");
    s.add("\\ \\ / / _` | | | | |/ _ \\");
    s.add(" \\ V / (_| | | |_| |  __/");
    s.add("  \\_/ \\__,_|_|\\__,_|\\___|");
    s.add("");
    s.add("   ___                                             _");
    s.add("  / __\\___  _ __ ___  _ __   ___  _ __   ___ _ __ | |_ ___");
    s.add(" / /  / _ \\| '_ ` _ \\| '_ \\ / _ \\| '_ \\ / _ \\ '_ \\| __/ __|");
    s.add("/ /__| (_) | | | | | | |_) | (_) | | | |  __/ | | | |_\\__ \\");
    s.add("\\____/\\___/|_| |_| |_| .__/ \\___/|_| |_|\\___|_| |_|\\__|___/");
    s.add("                     |_|");
    s.add("");

    // Lines are joined with CRLF into a single log event so the banner is not interleaved with
    // other output.
    getSystemLogger().info(StringUtils.concat(s, "\r\n"));
  }

}
