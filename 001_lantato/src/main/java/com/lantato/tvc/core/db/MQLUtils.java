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
 * Util methods and variables for MQL.
 */
public final class MQLUtils {

	/**
	 * This value indicates if trace output should be displayed after each MQL command.
	 */
	public static final boolean TRACE_MQL = TVCSystem.getInstance().getBooleanProperty(
			"tvc.core.mqlcommand.trace",
			TVCSystemProperties.TRACE_MQL_RESULT_DEFAULT
	);

	/**
	 * This is the max length of an MQL command that should be logged. If longer only the first
	 * {@code LOG_MQL_CMD_LENGTH} are output. This property has no effect if {@code TVCSystem#isDevelopmentMode()} is true.
	 */
	public static final int LOG_MQL_CMD_LENGTH = TVCSystem.getInstance().getIntegerProperty(
			"tvc.core.mqlcommand.log.maxLength",
			100
	);

	/**
	 * Reflective call to the format variant of MQLCommand.executeCommand.
	 */
	private static final MethodCall EXEC_WITH_FORMAT = new MethodCall(MQLCommand.class, "executeCommand",
			Context.class, boolean.class, boolean.class, String.class, String[].class);

	private static final Logger logger = Logger.getLogger(MQLUtils.class);

	/**
	 * Cache for MQL command based on properties that don't change without restart.
	 */
	private static ObjectCache<String, String> staticCommandCache = new ObjectCache<String, String>(
			"StaticCommands");

	private MQLUtils() {
		// NOP
	}

	/**
	 * Execute the specified MQL command and cache the result. Use only for static values like
	 * properties and symbolic names.
	 * 
	 * @param mql The MQL command
	 * @return The result from mql
	 * @throws TVCException On error.
	 */
	public static String staticMql(String mql) throws TVCException {
		// Double-checked lookup: the first read avoids locking on a hit, and the second read under
		// the lock stops two threads from both running the same command. Results never expire
		// here, so only commands whose output cannot change before restart belong in this cache.
		String res = staticCommandCache.get(mql);
		if (res == null) {
			synchronized (staticCommandCache) {
				res = staticCommandCache.get(mql);
				if (res == null) {
					res = MQLUtils.mql(mql);
					// A failing command throws before this line, so errors are never cached and
					// the next call retries.
					staticCommandCache.set(mql, res);
				}
			}
		}
		return res;
	}

	/**
	 * Execute the specified MQL command with a Super-User.
	 * 
	 * @param mql The MQL command
	 * @return The result from mql
	 * @throws TVCException On error.
	 */
	public static String doPrivilegedMQL(String mql) throws TVCException {
		TxAction<String> action = MQLUtils.getMQLAction(mql);
		// The action defers execution, so the command runs under whatever context doPrivileged
		// sets up rather than the caller's.
		return TxManager.doPrivileged(action);
	}

	/**
	 * Get a TxAction which executes an MQL command.
	 * 
	 * @param mql The MQL command
	 * @return TxAction
	 */
	public static TxAction<String> getMQLAction(final String mql) {
		return new TxAction<String>() {
			@Override
			public String run() throws TVCException {
				return MQLUtils.mql(mql);
			}
		};
	}

	/**
	 * Execute an MQL command.
	 * 
	 * @param mql The MQL command
	 * @return The result from mql
	 * @throws TVCException On error.
	 */
	public static String mql(String mql) throws TVCException {
		MQLCommand cmd = new MQLCommand();
		return MQLUtils.executeCommand(cmd, mql);
	}

	/**
	 * Execute multiple MQL commands in order. A TVCException is thrown at the first command that fails.
	 * 
	 * @param mql
	 * @return The result of mql, or null if mql is null
	 * @throws TVCException On error
	 */
	public static String[] mql(String[] mql) throws TVCException {
		// A null array gives null, but a null element is passed on to mql as is.
		if (mql == null) {
			return null;
		}
		String[] s = new String[mql.length];
		// Commands run in order and stop at the first failure; results of earlier commands are
		// lost with the exception and their effects are not undone here.
		for (int i = 0; i < mql.length; i++) {
			s[i] = MQLUtils.mql(mql[i]);
		}
		return s;
	}

	/**
	 * Run tcl in mql and return result.
	 * 
	 * @param tcl
	 * @return The result
	 * @throws TVCException
	 */
	public static String tcl(String tcl) throws TVCException {
		// The script is wrapped in a braced eval block followed by exit, so the tcl text must keep
		// its braces balanced.
		return MQLUtils.mql("tcl;\neval {\n" + tcl + "\n}\nexit\n");
	}

	/**
	 * Determine if mqlf is available. 
	 * 
	 * @return true if {@link #mqlf(String, String...)} is available.
	 */
	public static boolean mqlfAvailable() {
		return EXEC_WITH_FORMAT.available();
	}

	/**
	 * Execute an MQL command with formatted arguments. This method assumes that a format property is available on
	 * {@link MQLCommand}. Use {@link #mqlfAvailable()} to test before using this method.
	 * <p/>
	 * Internal method used (MQLCommand.executeCommand(Context,boolean,boolean,String,String[]) boolean).
	 * 
	 * @param format
	 * @param args
	 * @return The result from mql
	 * @throws TVCException On error.
	 */
	public static String mqlf(String format, String... args) throws TVCException {
		return mqlf(false, false, format, args);
	}
	
	/**
	 * Execute an MQL command with formatted arguments. This method assumes that a format property is available on
	 * {@link MQLCommand}. Use {@link #mqlfAvailable()} to test before using this method.
	 * <p/>
	 * Internal method used (MQLCommand.executeCommand(Context,boolean,boolean,String,String[]) boolean).
	 * 
	 * @param historyOff History off
	 * @param triggersOff Triggers off
	 * @param format mql to execute
	 * @param args string arguments
	 * @return The result from execution.
	 * @throws TVCException
	 */
	public static String mqlf(boolean historyOff, boolean triggersOff, String format, String... args) throws TVCException {
		long begin = System.currentTimeMillis();
		boolean debug = logger.isDebugEnabled();
		boolean trace = false;
		try {
			if (Tracer.isTraceEnabled()) {
				trace = Tracer.startTrace();
			}
			
			MQLCommand mqlCommand = new MQLCommand();
			// The method is looked up reflectively, so this only works where MQLCommand has the
			// format overload; check mqlfAvailable first. A false status means the command failed.
			boolean status = (Boolean) EXEC_WITH_FORMAT.call(mqlCommand,
					TxManager.getLocalTxContext().getContext(),
					historyOff,
					triggersOff,
					format,
					args);

			if (!status) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(String
							.format("Failed to execute MQL [command=%s, error=%s]", mqlCommand, mqlCommand
									.getError())
					);
				}
				throw new TVCException(mqlCommand);
			}
			if (debug) {
				StringBuilder b = new StringBuilder();
				b.append("<MQL> ");
				b.append(format);
				b.append(" (");
				// Arguments are logged in full, unlike executeCommand, which cuts the command to
				// LOG_MQL_CMD_LENGTH outside development mode.
				for (int i = 0; i < args.length; i++) {
					if (i > 0) {
						b.append(", ");
					}
					b.append("arg").append(i).append("=").append(args[i]);
				}
				b.append(")");
				b.append(" [time=").append((System.currentTimeMillis() - begin)).append(" ms.]");
				logger.debug(b.toString());
			}
			// The trailing line break of the result is removed, so single values compare directly.
			String result = StringUtils.removeBreakAtEnd(mqlCommand.getResult());
			if (TRACE_MQL && debug) {
				logger.debug(String
						.format("Result of '%s' --> %n%s", format, result));
			}
			return result;
		} finally {
			// Tracing ends only if this call started it, keeping start and end paired even when an
			// exception is thrown.
			if (trace) {
				Tracer.endTrace("MQL> " + format);
			}
		}
	}

	/**
	 * Execute an MQL command. Throws an exception on failed MQL and on MatrixException.
	 * 
	 * @param mql MQLCommand object
	 * @param command The MQL command
	 * @return The result from executing command
	 * @throws TVCException On error
	 */
	public static String executeCommand(MQLCommand mql, String command) throws TVCException {
		long begin = System.currentTimeMillis();
		boolean debug = logger.isDebugEnabled();
		boolean trace = false;
		try {
			if (Tracer.isTraceEnabled()) {
				trace = Tracer.startTrace();
			}
			TxContext txc = TxManager.getLocalTxContext();
			// A false return means MQL reported an error; the MQLCommand is passed to the
			// exception so its error text is kept.
			if (!mql.executeCommand(txc.getContext(), command)) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(String
							.format("Failed to execute MQL [command=%s, error=%s]", command, mql
									.getError()));
				}
				throw new TVCException(mql);
			}
			if (debug) {
				logger.debug(String.format(
						"<MQL> %s [time=%d ms.]",
						TVCSystem.getInstance().isDevelopmentMode() ? command : StringUtils
								.cut(command, LOG_MQL_CMD_LENGTH),
						System.currentTimeMillis() - begin));
			}
			String result = StringUtils.removeBreakAtEnd(mql.getResult());
			if (TRACE_MQL && debug) {
				logger.debug(String
						.format("Result of '%s' --> %n%s", command, result));
			}
			return result;
		} catch (MatrixException me) {
			throw new TVCException(me);
		} finally {
			if (trace) {
				Tracer.endTrace("MQL> " + command);
			}
		}
	}

	/**
	 * Create a new MQLCommand object and open.
	 * 
	 * @return MQLCommand
	 * @throws TVCException On error.
	 */
	public static MQLCommand openCommand() throws TVCException {
		try {
			MQLCommand cmd = new MQLCommand();
			cmd.open(TxManager.getLocalTxContext().getContext());
			return cmd;
		} catch (MatrixException me) {
			throw new TVCException(me);
		}
	}

	/**
	 * Close the command and don't complain if not done.
	 * 
	 * @param cmd
	 */
	public static void closeCommand(MQLCommand cmd) {
		try {
			// Any exception, including a null cmd, is swallowed.
			cmd.close(TxManager.getLocalTxContext().getContext());
		} catch (Exception e) {
			// Closing is best effort; errors are ignored.
		}
	}

	/**
	 * Put quote ("") or apostrophes ('') around the specified string if it contains any white spaces.
	 * 
	 * @param s The string
	 * @return The sting quoted if necessary.
	 */
	public static String quoteString(String s) {
		if (s == null || s.length() == 0) {
			// Null or empty becomes a pair of double quotes so the argument slot is not lost in
			// the command.
			return "\"\"";
		}
		if (StringUtils.containsWhitespace(s)) {
			char quote = '\"';
			// If the text holds a double quote, single quotes are used instead; text holding both
			// kinds is not escaped.
			if (s.indexOf(quote) != -1) {
				quote = '\'';
			}
			return quote + s + quote;
		}
		return s;
	}

	/**
	 * Split with delimiter letter. The function will split the string with the specified delimiter.
	 * 
	 * @param str The string to split
	 * @param delim The delimiter to split at
	 * @return An array with the strings.
	 */
	public static String[] splitString(String str, char delim) {
		final String strDelim = String.valueOf(delim);
		StringTokenizer tok = new StringTokenizer(str, strDelim, true);
		Collection<String> collection = new ArrayList<String>();
		// hasDelim starts true so a leading delimiter yields an empty first element. Consecutive
		// delimiters give empty elements between them and a trailing one gives an empty last
		// element. Example: ",a,,b," splits into "", "a", "", "b", "".
		boolean hasDelim = true;
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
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

		// An empty input string also gives one empty element here.
		if (hasDelim) {
			collection.add("");
		}

		String[] parts = new String[collection.size()];
		return collection.toArray(parts);
	}

	/**
	 * Escape single (\') quotes, double (\") quotes and backslashes in a string.
	 * 
	 * @param str The string to escape.
	 * @return The escaped string
	 */
	public static String escapeString(String str) {
		if (str == null) {
			return null;
		}
		// The builder is created only at the first character that needs escaping; if none do, the
		// original string is returned unchanged.
		StringBuilder buf = null;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			switch (c) {
				case '\\':
				case '\"':
				case '\'': {
					if (buf == null) {
						// Capacity is a starting size only; each escaped character adds one, and
						// StringBuilder grows as needed.
						buf = new StringBuilder((len + 1));
						if (i > 0) {
							buf.append(str.substring(0, i));
						}
					}
					buf.append('\\').append(c);
					break;
				}
				default: {
					if (buf != null) {
						buf.append(c);
					}
				}
			}
		}
		return (buf != null ? buf.toString() : str);
	}

	/**
	 * Get a RPE variable on specified scope.
	 * 
	 * @param name The name of the variable.
	 * @param global true to get global on java schema, false to get local on java schema.
	 * @throws TVCException On error.
	 * @return The value of the RPE variable.
	 */
	public static String getRPEVar(String name, boolean global) throws TVCException {
		String mql = new StringBuilder("escape get env ")
				.append(global ? "global " : "").append("\"").append(escapeString(name)).append("\";").toString();
		return mql(mql);
	}

	/**
	 * Set MQL variable on local or global scope.
	 * 
	 * @param data
	 * @param global true to get global on java schema, false to get local on java schema.
	 * @throws TVCException
	 */
	public static void setRPEVars(Map<String, String> data, boolean global) throws TVCException {
		String cmd = getSetRPEVarsCommand(data, global);
		// An empty map builds an empty command, and no MQL is run for it.
		if (cmd.length() > 0) {
			mql(cmd);
		}
	}

	/**
	 * Get the set RPE MQL command.
	 * 
	 * @param data
	 * @param global true to get global on java schema, false to get local on java schema.
	 * @return The MQL command to use or empty string if no commands.
	 */
	public static String getSetRPEVarsCommand(Map<String, String> data, boolean global) {
		StringBuilder cmd = new StringBuilder();
		String prefix = "escape set env " + (global ? "global " : "");
		// All variables go into one command string separated by semicolons, so a single call sets
		// them all.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			cmd.append(prefix)
					.append("\"").append(escapeString(entry.getKey())).append("\" \"")
					.append(escapeString(entry.getValue())).append("\";");
		}
		return cmd.toString();
	}
}
