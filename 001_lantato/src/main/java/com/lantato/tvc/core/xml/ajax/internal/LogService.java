package com.lantato.tvc.core.xml.ajax.internal;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

/**
 * A simple log service that can be used from client document. Whether or not
 * the service methods should be called is controlled via configuration
 * properties.
 */
public class LogService {

    /**
     * Client-to-server logging enabled? On false, this service can always be used
     * but if the methods are called nothing will happen.
     */
    private static final boolean ENABLE_CLIENT_TO_SERVER_LOGGING = TVCSystem.getInstance().getBooleanProperty(
            "tvc.core.xml.ajax.enableClientToServerLogging",
            TVCSystemProperties.ENABLE_CLIENT_TO_SERVET_LOGGING_DEFAULT);

    /**
     * Logger for writing client log messages.
     */
    private static final Logger clientLogger = Logger.getLogger("CLIENT_LOGGER");

    /**
     * Is the service enabled, i.e. should the clients call the service methods
     * on the JavaScript side?
     *
     * @return true if the service is enabled
     */
    public static boolean isEnabled() {
        // The flag is read once when the class loads, so a property change takes effect only after
        // the class is reloaded.
        return ENABLE_CLIENT_TO_SERVER_LOGGING;
    }

    /**
     * Writes message to the server log with level DEBUG.
     *
     * @param page the URL to the document
     * @param message the event message string
     */
    public void debug(String page, String message) {
        log(Level.DEBUG, page, message);
    }

    /**
     * Writes message to the server log with level INFO.
     *
     * @param page the URL to the document
     * @param message the event message string
     */
    public void info(String page, String message) {
        log(Level.INFO, page, message);
    }

    /**
     * Writes message to the server log with level WARN.
     *
     * @param page the URL to the document
     * @param message the event message string
     */
    public void warn(String page, String message) {
        log(Level.WARN, page, message);
    }

    /**
     * Writes message to the server log with level ERROR.
     *
     * @param page the URL to the document
     * @param message the event message string
     */
    public void error(String page, String message) {
        log(Level.ERROR, page, message);
    }

    /**
     * Writes message to the server log with level FATAL.
     *
     * @param page the URL to the document
     * @param message the event message string
     */
    public void fatal(String page, String message) {
        log(Level.FATAL, page, message);
    }

    /**
     * All public level methods end here, so the enable check and message format are kept in one
     * place; when logging is off the calls are silently ignored rather than rejected.
     */
    private static void log(Level level, String page, String message) {
        // Checking the level first avoids building the message string for levels the client logger
        // would drop.
        if (ENABLE_CLIENT_TO_SERVER_LOGGING && clientLogger.isEnabledFor(level)) {
            // Messages take the form "(page) - message", for example "(/app/page.jsp) - loaded"
            // with page "/app/page.jsp" and message "loaded".
            clientLogger.log(level, "(" + page + ") - " + message);
        }
    }

}
