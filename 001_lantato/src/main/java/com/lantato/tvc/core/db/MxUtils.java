package com.lantato.tvc.core.db;

import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import matrix.db.Environment;
import matrix.util.MatrixException;

/**
 * Utilities for Matrix object.
 */
public final class MxUtils {
	private static final Logger logger = Logger.getLogger(MxUtils.class);

	private MxUtils() {
		// NOP
	}

	/**
	 * Get the InitParam value.
	 * 
	 * @param initParam The name of the init parameter.
	 * @return The value, or null on error.
	 */
	public static String getInitParamValue(final String initParam) {
		String value = null;
		try {
			value = TxManager.doPrivileged(new TxAction<String>() {
				@Override
				public String run() throws Exception {
					// Runs under doPrivileged so the lookup does not depend on the caller's
					// access.
					return Environment.getValue(TxManager.getLocalTxContext().getContext(), initParam);
				}
			});
		} catch (Exception e) {
			// Any failure is logged and turned into a null return, so callers must handle null.
			logger.warn("Unable to get value for '" + initParam + "'", e);
		}
		return value;
	}

	/**
	 * Check if a string is an Object ID or not.
	 * 
	 * @param id the string to check for Object ID format or not.
	 * @return true if the format is correct, false otherwise.
	 */
	public static boolean isObjectId(String id) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			return false;
		}
		// The id must have exactly four dot-separated parts, each made only of digits. An empty
		// part passes the digit loop, so this checks the shape only.
		String[] parts = StringUtils.split(id, ".");
		if (parts.length != 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < parts[i].length(); j++) {
				if (!Character.isDigit(parts[i].charAt(j))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Check if a string is a physical ID or not.
	 * 
	 * @param id the string to check for valid format or not.
	 * @return true if the format is correct, false otherwise.
	 */
	public static boolean isPhysicalId(String id) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(id) || id.length() != 32) {
			return false;
		}
		// Exactly 32 characters of upper case hex; lower case letters are rejected.
		return id.matches("[0-9A-F]+");
	}

	/**
	 * Get Exception message from MatrixException.
	 * 
	 * @param me MatrixException
	 * @return Exception message
	 */
	public static String getExceptionMessage(MatrixException me) {
		String message = me.getMessage();
		int i = message.indexOf("Message:");
		int j = message.lastIndexOf("Severity:");
		// Text between "Message:" and the last "Severity:" is kept. The offset 8 is the length of
		// "Message:", and j - 1 drops the character before "Severity:".
		if (j > i && i > -1 && j > -1) {
			message = message.substring(i + 8, j - 1);
		}
		String retval = formatMQLError(message);
		if (StringUtils.isOnlyWhitespaceOrEmpty(retval)) {
			retval = message;
		}
		return retval.trim();
	}

	/**
	 * Get a formated MQL error.
	 * 
	 * @param error MQL error message.
	 * @return Formated error.
	 */
	public static String formatMQLError(String error) {
		StringTokenizer lines = new StringTokenizer(error, "\n");
		List<String> messages = new LinkedList<String>();
		boolean canSkipFirst = true;
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			// The substring starts after the second colon, e.g. "Error: #1900068: bad" gives "
			// bad"; with no second colon, indexOf returns -1 and the whole line is kept.
			if (line.startsWith("Error:")) {
				line = line.substring(line.indexOf(':', 6) + 1);
			} else if (line.startsWith("System Error:")) {
				line = line.substring(line.indexOf(':', 13) + 1);
				String javaException = getJavaExceptionMessage(line);
				if (javaException != null) {
					line = javaException;
				}
			} else if (line.startsWith("Message:")) {
				line = line.substring(8);
			} else if (line.startsWith("Warning:")) {
				line = line.substring(line.indexOf(':', 8) + 1).trim();
				canSkipFirst = false;
			} else {
				String javaException = getJavaExceptionMessage(line);
				if (javaException == null) {
					// Lines that match no known prefix are kept only while nothing has been
					// collected, so only the first such leading line survives.
					if (!messages.isEmpty()) {
						continue;
					}
				} else {
					if (messages.isEmpty()) {
						canSkipFirst = false;
					}
					line = javaException;
				}
			}

			if (!StringUtils.isOnlyWhitespaceOrEmpty(line)) {
				messages.add(line.trim());
			}
		}
		if (messages.isEmpty()) {
			return error;
		}
		// The first message is dropped when more follow, unless a warning or a leading Java
		// exception line marked it as worth keeping.
		if (canSkipFirst && messages.size() > 1) {
			messages.remove(0);
		}
		return StringUtils.concat(messages, "\n");
	}

	private static String getJavaExceptionMessage(String line) {
		// Matches lines like "java.lang.Exception: failed" and returns the text after the colon
		int i = line.indexOf("Exception:");
		if (i == -1) {
			i = line.indexOf("Error:");
			if (i == -1) {
				i = line.indexOf("Throwable:");
				if (i == -1) {
					return null;
				}
			}
		}
		boolean start = true;
		// The text before the marker must look like a dotted Java class name, optionally preceded
		// by spaces; anything else means the line is not an exception line.
		for (int j = 0; j < i; j++) {
			char ch = line.charAt(j);
			if (start) {
				if (ch == ' ') {
					continue;
				} else if (Character.isJavaIdentifierStart(ch)) {
					start = false;
				} else {
					return null;
				}
			} else {
				if (Character.isJavaIdentifierPart(ch)) {
					continue;
				} else if (ch == '.') {
					start = true;
					continue;
				} else {
					return null;
				}
			}
		}
		int j;
		// The colon after the marker is used, so "java.io.IOException: disk full" gives " disk
		// full". Blank text after it gives null.
		if ((j = line.indexOf(':', i)) == -1) {
			return null;
		}
		line = line.substring(j + 1);
		if (!StringUtils.isOnlyWhitespaceOrEmpty(line)) {
			return line;
		}
		return null;
	}
}
