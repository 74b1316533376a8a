package com.lantato.tvc.core.xml;

import com.lantato.tvc.log4j.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Default SAX <code>ErrorHandler</code> for logging XML parsing errors and warning.
 * <p>
 * Subclasses may override {@link #log(int, int, int, String)} to report problems differently.
 * </p>
 */
public class DefaultErrorHandler implements ErrorHandler {

    /** The class logger */
    private static final Logger logger = Logger.getLogger(DefaultErrorHandler.class);

    /** There was an error */
    private static final int TYPE_ERROR = 0;
    /** There was a fatal error */
    private static final int TYPE_FATAL = 1;
    /** There was a warning */
    private static final int TYPE_WARN = 2;

    /** The singleton instance of this class */
    public static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

    /**
     * Handle an error while parsing.
     * @param ex the exception that occurred
     */
    public void error(final SAXParseException ex) {
        // Errors are only logged, not rethrown, so parsing continues past them.
        this.log(TYPE_ERROR, ex.getLineNumber(), ex.getColumnNumber(), ex.getMessage());
    }

    /**
     * Handle a fatal error while parsing.
     * @param ex the exception that occurred
     */
    public void fatalError(final SAXParseException ex) {
        // Even a fatal error is only logged here; the parser decides whether to stop.
        this.log(TYPE_FATAL, ex.getLineNumber(), ex.getColumnNumber(), ex.getMessage());
    }

    /**
     * Handle a warning while parsing.
     * @param ex the exception that occurred
     */
    public void warning(final SAXParseException ex) {
        // Warnings are logged at error level with the same message as errors.
        this.log(TYPE_WARN, ex.getLineNumber(), ex.getColumnNumber(), ex.getMessage());
    }

    /**
     * Logs information about the parsing problem.
     * @param type type of problem ERROR, FATAL or WARN
     * @param lineNumber line number of the problem
     * @param columnNumber column of the problem
     * @param message message describing the problem
     */
    protected void log(final int type, final int lineNumber, final int columnNumber, final String message) {
        final StringBuffer buf = new StringBuffer();
        buf.append("An error (type=");
        buf.append(typeToString(type));
        buf.append(") occured while parsing the XML file.\n");
        buf.append("The error occured at line:");
        buf.append(lineNumber);
        buf.append(", column:");
        buf.append(columnNumber);
        buf.append(". Message from SAX parser below:\n");
        buf.append(message);
        logger.error(buf.toString());
    }

    /**
     * Returns a printable string of the type of the problem.
     * @param type type of problem ERROR, FATAL or WARN
     * @return a printable string of the type of the problem.
     */
    private String typeToString(final int type) {
        if (type == TYPE_ERROR) {
            return "ERROR";
        } else if (type == TYPE_FATAL) {
            return "FATAL";
        } else if (type == TYPE_WARN) {
            return "WARNING";
        } else {
            // Reached only when a subclass passes a type other than the three constants.
            return "UNKNOWN";
        }
    }
}
