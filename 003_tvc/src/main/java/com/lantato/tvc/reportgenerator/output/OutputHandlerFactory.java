/*
 * Maps case-insensitive handler names to OutputHandler class names and instantiates handlers by
 * reflection. One lazily created instance holds the map, preloaded with built-in names and
 * extendable through register. create(String) turns one name into a new instance, create(Report)
 * turns the report settings' handler list into an array, and getName maps an instance back to its
 * name. Lookup or creation failures are logged and return null, and register logs and ignores a
 * class that fails to load.
 */
package com.lantato.tvc.reportgenerator.output;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OutputHandlerFactory {

    private static final Logger logger = Logger.getLogger(OutputHandlerFactory.class);

    private static OutputHandlerFactory instance;

    /**
     * CASE_INSENSITIVE_ORDER means "FTP", "ftp" and "Ftp" all hit the same entry, and registering
     * a name in another case replaces the existing mapping.
     */
    private final Map<String, String> mappings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Built-in handlers are stored as class names only; no class is loaded until create asks for
     * it.
     */
    private OutputHandlerFactory() {
        mappings.put("mail", "com.lantato.tvc.reportgenerator.output.impl.MailHandler");
        mappings.put("ftp", "com.lantato.tvc.reportgenerator.output.impl.FTPHandler");
        mappings.put("fileStore", "com.lantato.tvc.reportgenerator.output.impl.FileHandler");
        mappings.put("checkin", "com.lantato.tvc.reportgenerator.output.impl.CheckinHandler");
        mappings.put("jms", "com.lantato.tvc.reportgenerator.output.impl.JMSHandler");
        mappings.put("print", "com.lantato.tvc.reportgenerator.output.impl.PrintHandler");
        mappings.put("debug", "com.lantato.tvc.reportgenerator.output.impl.DebugHandler");
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from building two factories.
     */
    public static OutputHandlerFactory getInstance() {
        if (instance == null) {
            synchronized (OutputHandlerFactory.class) {
                if (instance == null) {
                    instance = new OutputHandlerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Reverse lookup by exact runtime class name returns the first matching key in
     * case-insensitive order; a null handler, an unregistered class or a subclass of a registered
     * class gives null.
     */
    public String getName(OutputHandler oh) {
        if (oh != null) {
            for (Map.Entry<String, String> e : mappings.entrySet()) {
                if (e.getValue().equals(oh.getClass().getName())) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Adds or overrides a name mapping at runtime; a null name or class name throws
     * NullPointerException before any loading.
     */
    public void register(String name, String className) {
        if (name == null || className == null) {
            throw new NullPointerException();
        }
        try {
            Class<?> c = Class.forName(className);
            // A class that loads but does not implement OutputHandler is skipped without logging;
            // a class that cannot be loaded is logged at warn below, and in both cases the map is
            // unchanged.
            if (OutputHandler.class.isAssignableFrom(c)) {
                synchronized (mappings) {
                    if (logger.isInfoEnabled()) {
                        logger.info("About to register custom output handler [name=" + name + ", className=" + className + "]");
                    }
                    mappings.put(name, className);
                }
            }
        } catch (Exception e) {
            logger.warn("The output handler is not valid [outputHandler=" + name + ", class=" + className + "]", e);
        }
    }

    /**
     * Resolves a name to a fresh instance. A null, blank or unknown name logs a warning and
     * returns null, and surrounding whitespace is trimmed, so " mail " resolves like "mail".
     */
    public OutputHandler create(String name) {
        // Get the class name
        String className = null;
        if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
            synchronized (mappings) {
                className = mappings.get(name.trim());
            }
        }
        if (className == null) {
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("Could not find an OutputHandler for: '" + name + "'");
            }
            return null;
        }
        try {
            // Load the class
            Class<?> c = Class.forName(className);
            // Checked again here because built-in mappings never pass through register's check.
            if (!OutputHandler.class.isAssignableFrom(c)) {
                logger.error("The output handler '" + className + "' is not assignable from " + OutputHandler.class.getName()
                        + " [name=" + name + "]");
                return null;
            }
            // Requires an accessible no-argument constructor; any reflective failure is caught
            // below and turned into null.
            return (OutputHandler) c.newInstance();
        } catch (Exception e) {
            logger.error("Could not create the output handler '" + className + " [name=" + name + "]", e);
            return null;
        }
    }

    /**
     * Creates one handler per distinct configured name, in configured order. It returns null when
     * no names are configured, but an empty array when every name fails to resolve.
     */
    public OutputHandler[] create(Report report) {
        ReportSettings settings = report.getSettings();
        // Get them
        String[] names = settings.getOutputHandlers();
        if (names == null || names.length == 0) {
            return null;
        }
        // Create them
        List<OutputHandler> ret = new ArrayList<OutputHandler>();
        Set<String> s = new HashSet<String>();
        for (String name : names) {
            // Already added?
            if (s.add(name)) {
                OutputHandler oh = create(name);
                // Names that fail to resolve are dropped, so the array can be shorter than the
                // name list; for example ["mail", "bogus"] yields one handler.
                if (oh != null) {
                    ret.add(oh);
                }
            }
        }
        return ret.toArray(new OutputHandler[ret.size()]);
    }
}
