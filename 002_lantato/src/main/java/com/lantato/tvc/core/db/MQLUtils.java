package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.reflect.MethodCall;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 *         TVCMQL -- MQL utilities
 * 
 */
public final class MQLUtils {

	/** Determines whether to include MQL result in debug log outputs */
	public static final boolean TRACE_MQL = TVCSystem.getInstance().getBooleanProperty(
			"tvc.core.mqlcommand.trace", TVCSystemProperties.TRACE_MQL_RESULT_DEFAULT);

	public static final int LOG_MQL_CMD_LENGTH = TVCSystem.getInstance().getIntegerProperty(
			"tvc.core.mqlcommand.log.maxLength", 100);

	private static final MethodCall EXEC_WITH_FORMAT = new MethodCall(MQLCommand.class, "executeCommand", new Class[] {
			Context.class, Boolean.TYPE, Boolean.TYPE, String.class, String[].class });

	/** Flag which determines whether you can execute multiple MQL commands* (with ;) */
	private static volatile Boolean ALLOW_MULTIPLE_COMMAND_EXECUTION = null;

	private static final Logger logger = Logger.getLogger(MQLUtils.class);

	private static ObjectCache<String, String> staticCommandCache = new ObjectCache<String, String>("StaticCommands");

	private MQLUtils() {

	}

	/**
	 * Whether executing multiple MQL commands with ';' is allowed
	 */
	public static boolean isAllowMultipleMQLCommandExecution() {

		// Double-checked lazy init; the field is volatile so a thread that sees non-null also sees
		// the fully computed value. The setting is read once per JVM and never re-read.
		if (ALLOW_MULTIPLE_COMMAND_EXECUTION == null) {
			synchronized (MQLUtils.class) {
				if (ALLOW_MULTIPLE_COMMAND_EXECUTION == null) {
					boolean value;
					// Property value is lowercased and null becomes "", so an unset or unknown
					// value falls to the default branch like "auto".
					switch (StringUtils.emptyIfNull(StringUtils.toLowerCase(TVCSystem.getInstance().getProperty(
							"tvc.core.db.allowMultipleMQLCommands", "auto")))) {
					case "true":
					case "yes":
						value = true;
						break;
					case "false":
					case "no":
						value = false;
						break;
					case "auto":
					case "default":
					default:
						final String allowMultiple = StringUtils.nullIfEmpty(MxUtils
								.getInitParamValue("MX_ALLOW_MULTIPLE_MQL_COMMAND_EXECUTION"));
						// In auto mode a missing or empty init param means multiple commands are
						// allowed; only a param present and not true/yes disables them.
						value = allowMultiple == null || StringUtils.isTrueOrYes(allowMultiple, false);
						break;
					}
					ALLOW_MULTIPLE_COMMAND_EXECUTION = value;
				} // if
			} // synch
		} // if
		return ALLOW_MULTIPLE_COMMAND_EXECUTION;
	}

	/** Executes an MQL command whose result is cached */
	public static String staticMql(final String mql) throws TVCException {
		// Results are cached forever by exact command text, so only use this for commands whose
		// output never changes during the JVM's life. A null result would never be cached and
		// would re-run each time.
		String res = staticCommandCache.get(mql);
		if (res == null) {
			synchronized (staticCommandCache) {
				// Re-check under the lock so two threads that both missed run the command only
				// once.
				res = staticCommandCache.get(mql);
				if (res == null) {
					res = mql(mql);
					staticCommandCache.set(mql, res);
				}
			}
		}
		return res;
	}

	/**
	 * Perform a mql call under specific ctx
	 * 
	 * @param mql
	 * @return result
	 * @throws TVCException
	 */
	public static String doPrivilegedMQL(final String mql) throws TVCException {
		// Runs the same MQL as mql(), but through TxManager.doPrivileged instead of directly on
		// the caller's context.
		return TxManager.doPrivileged(getMQLAction(mql));
	}

	public static TxAction<String> getMQLAction(final String mql) {
		return new TxAction<String>() {

			@Override
			public String run() throws TVCException {
				return MQLUtils.mql(mql);
			}

		};
	}

	/**
	 * Execute an MQL command (command should not break!)
	 * 
	 * @param mql
	 * @return output
	 * @throws TVCException
	 *             on failure
	 */
	public static String mql(final String mql) throws TVCException {
		return executeCommand(new MQLCommand(), mql);
	}

	/**
	 * Execute an array of MQL commands
	 * 
	 * @param mql
	 * @return output
	 * @throws TVCException
	 */
	public static String[] mql(final String[] mql) throws TVCException {
		if (mql == null) {
			return null;
		}
		// Commands run in order and the first failure throws, so later commands are not run and no
		// partial array is returned.
		final String[] s = new String[mql.length];
		for (int i = 0; i < mql.length; i++) {
			s[i] = mql(mql[i]);
		}
		return s;
	}

	/**
	 * Execute a TCL expression where exit is called
	 * 
	 * @param tcl
	 * @return output
	 * @throws TVCException
	 */
	@SuppressWarnings("nls")
	public static String tcl(final String tcl) throws TVCException {
		// The script is wrapped in eval braces and followed by exit so the MQL session leaves TCL
		// mode after running it.
		return mql(new StringBuilder().append("tcl;\n").//
				append("eval {\n").//
				append(tcl).//
				append("\n}\n").//
				append("exit\n").toString());
	}

	public static boolean mqlfAvailable() {
		// True only when the reflected executeCommand overload with format arguments exists; mqlf
		// depends on it.
		return EXEC_WITH_FORMAT.available();
	}

	/**
	 * Execute an MQL command. Format string together with params (if available)
	 * 
	 * @param format
	 * @param arg
	 * @return output
	 * @throws TVCException
	 *             on failure
	 */
	public static String mqlf(final String format, String... arg) throws TVCException {
		return mqlf(false, false, format, arg);
	}

	/**
	 * Execute an MQL command. Format string together with params (if available)
	 * 
	 * @param historyOff
	 *            - disbale context history?
	 * @param triggerOff
	 *            - disbale triggers?
	 * @param format
	 * @param arg
	 * @return output
	 * @throws TVCException
	 *             on failure
	 */
	public static String mqlf(final boolean historyOff, final boolean triggerOff, final String format, //
			String... arg) throws TVCException {
		final long begin = System.currentTimeMillis();
		final boolean debug = logger.isDebugEnabled();
		boolean trace = false;
		try {
			if (Tracer.isTraceEnabled()) {
				trace = Tracer.startTrace();
			}
			final MQLCommand mqlCommand = new MQLCommand();
			// History and trigger flags are passed straight through; format and arguments are
			// handed to MQL separately rather than concatenated here.
			final boolean status = (Boolean) EXEC_WITH_FORMAT.call(mqlCommand, TxManager.getLocalTxContext()
					.getContext(), historyOff, triggerOff, format, arg);
			if (!status) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(String.format("Failed to execute MQL [command=%s, error=%s]", mqlCommand,
							mqlCommand.getError()));
				}
				throw new TVCException(mqlCommand);
			}
			if (debug) {
				final StringBuilder b = new StringBuilder();
				b.append("<MQL> ").append(format).append(" (");
				// Expects arg non-null; a null varargs array would throw here when debug logging
				// is on.
				for (int i = 0; i < arg.length; i++) {
					if (i > 0) {
						b.append(", ");
					}
					b.append("arg").append(i).append("=").append(arg[i]);
				}
				b.append(") [time=").append(System.currentTimeMillis() - begin).append(" ms.]");
				logger.debug(b.toString());
			}
			// One trailing line break is stripped from the raw result, so single-value queries
			// compare cleanly.
			final String result = StringUtils.removeBreakAtEnd(mqlCommand.getResult());
			if (TRACE_MQL && debug) {
				logger.debug(String.format("Result of '%s' --> %n%s", format, result));
			}
			return result;
		} finally {
			// endTrace runs only if this call actually started a trace, keeping nested traces
			// balanced even when the command fails.
			if (trace) {
				Tracer.endTrace("MQL> " + format);
			}
		}
	}

	/**
	 * Execute the specified command. Note that this is not safe for multiple commands!
	 * 
	 * @param mql
	 *            - cached MQLCommand instance
	 * @param command
	 *            - command to be executed
	 * @return output
	 * @throws TVCException
	 */
	public static String executeCommand(MQLCommand mql, String command) throws TVCException {
		final long begin = System.currentTimeMillis();
		final boolean debug = logger.isDebugEnabled();
		boolean trace = false;
		try {
			if (Tracer.isTraceEnabled()) {
				trace = Tracer.startTrace();
			}
			final TxContext txc = TxManager.getLocalTxContext();
			// A false return means MQL reported an error; it is turned into a TVCException
			// carrying the command's error state.
			if (!mql.executeCommand(txc.getContext(), command)) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(String.format("Failed to execute MQL [command=%s, error=%s]", command, mql.getError()));
				}
				throw new TVCException(mql);
			}
			if (debug) {
				// Outside development mode the logged command is cut to LOG_MQL_CMD_LENGTH
				// (default 100) characters to keep logs short.
				logger.debug(String.format("<MQL> %s [time=%d ms.]",
						TVCSystem.getInstance().isDevelopmentMode() ? command : StringUtils.cut(command,
								LOG_MQL_CMD_LENGTH), System.currentTimeMillis() - begin));
			}
			final String result = StringUtils.removeBreakAtEnd(mql.getResult());
			if (TRACE_MQL && debug) {
				logger.debug(String.format("Result of '%s' --> %n%s", command, result));
			}
			return result;
		} catch (final MatrixException me) {
			throw new TVCException(me);
		} finally {
			if (trace) {
				Tracer.endTrace("MQL> " + command);
			}
		}
	}

	/**
	 * The caller owns the opened command and must pass it to closeCommand; both use the current
	 * thread's transaction context.
	 */
	public static MQLCommand openCommand() throws TVCException {
		try {
			final MQLCommand cmd = new MQLCommand();
			cmd.open(TxManager.getLocalTxContext().getContext());
			return cmd;
		} catch (final MatrixException me) {
			throw new TVCException(me);
		}
	}

	public static void closeCommand(final MQLCommand cmd) {
		try {
			// Close errors are swallowed so cleanup in a finally block cannot hide an earlier
			// exception.
			cmd.close(TxManager.getLocalTxContext().getContext());
		} catch (final Exception e) {
			// NOP
		}
	}

	/** Returns argument quoted */
	public static String quoteString(final String s) {
		// Null and empty both become a pair of double quotes so the argument still counts as one
		// token.
		if (s == null || s.length() == 0) {
			return "\"\""; //$NON-NLS-1$
		} else if (StringUtils.containsWhitespace(s)) {
			char quote = '"';
			// Switches to single quotes when the text has a double quote; text with both kinds of
			// quote is not escaped here.
			if (s.indexOf(quote) != -1) {
				quote = '\'';
			}
			return quote + s + quote;
		} else {
			// Text without whitespace is returned unquoted, even if it contains quotes.
			return s;
		}
	}

	/**
	 * Unlike StringTokenizer alone, empty fields are kept: "a,,b" gives [a, "", b], ",a" gives
	 * ["", a], and "a," gives [a, ""]. An empty string gives one empty element.
	 */
	public static String[] splitString(String str, char delim) {
		final String strDelim = String.valueOf(delim);
		final StringTokenizer tok = new StringTokenizer(str, strDelim, true);
		final Collection<String> collection = new ArrayList<String>();
		boolean hasDelim = true;
		while (tok.hasMoreTokens()) {
			final String token = tok.nextToken();
			if (token.equals(strDelim)) {
				if (hasDelim) {
					collection.add("");
				}
				hasDelim = true;
			} else {
				collection.add(token);
				hasDelim = false;
			}
		}
		if (hasDelim) {
			collection.add("");
		}
		final String[] parts = new String[collection.size()];
		return collection.toArray(parts);
	}

	/**
	 * Escapes the specified string with backslashes so that it will be acceptable to MQL as a
	 * double-quoted string. This method does <em>not</em> put leading and trailing
	 * quotes.
	 * 
	 * @param str
	 * @return the escaped string
	 */
	public static String escapeString(String str) {
		if (str == null)
			return null;
		StringBuilder buf = null;
		final int len = str.length();
		char c;
		for (int i = 0; i < len; i++) {
			c = str.charAt(i);
			switch (c) {
			case '"':
			case '\'':
			case '\\':
				if (buf == null) {
					// The buffer is created only at the first character that needs escaping; len +
					// 1 fits a single escape and grows after that.
					buf = new StringBuilder(len + 1);
					if (i > 0)
						buf.append(str.substring(0, i));
				}
				buf.append('\\').append(c);
				break;
			default:
				if (buf != null) {
					buf.append(c);
				}
			}
		}
		// When nothing needed escaping the same instance is returned without copying.
		return (buf != null) ? buf.toString() : str;
	}

	/**
	 * Execute escape get env MQL command
	 * 
	 * @param global
	 * @param name
	 * @return value
	 * @throws TVCException
	 */
	@SuppressWarnings("nls")
	public static String getRPEVar(String name, boolean global) throws TVCException {
		// The name is escaped and double-quoted so spaces or quotes in it stay one argument.
		final String mql = "escape get env " + (global ? "global " : "") + "\"" + escapeString(name) + "\";";
		return mql(mql);
	}

	/** Execute mql set env commands with specified data */
	public static void setRPEVars(final Map<String, String> data, final boolean global) throws TVCException {
		final String cmd = getSetRPEVarsCommand(data, global);
		// An empty map builds an empty string, and no command is sent then.
		if (cmd.length() > 0) {
			mql(cmd);
		}
	}

	/** Builds the mql set env commands for the specified data */
	@SuppressWarnings("nls")
	public static String getSetRPEVarsCommand(final Map<String, String> data, final boolean global) {
		final StringBuilder cmd = new StringBuilder();
		String prefix = "escape set env " + (global ? "global " : "");
		// One set env command per entry, each ending in ';'. Several entries make a multi-command
		// string, which depends on the multiple-command setting.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			cmd.append(prefix);
			cmd.append("\"");
			cmd.append(escapeString(entry.getKey()));
			cmd.append("\" \"");
			cmd.append(escapeString(entry.getValue()));
			cmd.append("\";");
		}
		return cmd.toString();
	}
}
