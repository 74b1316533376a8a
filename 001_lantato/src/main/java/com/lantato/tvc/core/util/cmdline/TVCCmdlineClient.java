package com.lantato.tvc.core.util.cmdline;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemInitializer;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.compat.ADKCompatFactory;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxActionException;
import com.lantato.tvc.core.db.transaction.TxManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import matrix.db.Context;

/**
 * Base of the command-line programs. {@link #start(String...)} starts the TVC system through the
 * standalone initializer (licence check included), connects a context as the TVC system user and
 * runs {@link #perform(String[])} with that context wrapped as the thread's transaction context.
 * <p>
 * Options read here: {@code -host} (empty or absent: the in-process database), {@code -user} and
 * {@code -password} (the system user), {@code -resourceRootDir}, {@code -quiet} (hides the log
 * and what the start prints) and {@code -help}.
 */
public abstract class TVCCmdlineClient {

	/**
	 * True when the program's work goes on in threads that perform started, so a successful
	 * perform leaves the system running and the JVM alive.
	 */
	private final boolean keepRunning;

	protected TVCCmdlineClient() {
		this(false);
	}

	protected TVCCmdlineClient(boolean keepRunning) {
		this.keepRunning = keepRunning;
	}

	/**
	 * Runs the program. Unless the system is kept running, it is destroyed afterwards and the JVM
	 * exits with the code perform returned, or 1 on a failure (the licence refusal included).
	 */
	public void start(final String... args) {
		// Help is checked first, so it prints without starting the system.
		if (hasArg(args, "-help") || hasArg(args, "-?")) {
			showUsage();
			return;
		}
		Properties props = new Properties();
		String user = getArg(args, "-user");
		if (user != null) {
			props.setProperty("tvc.core.user", user);
			// The password is read only together with -user, and an absent one is set as empty.
			props.setProperty("tvc.core.password", getArg(args, "-password", ""));
		}
		// With -quiet, what is printed while the system starts is dropped, and so is the log: its
		// console appender is made on the first use of the initializer.
		PrintStream out = System.out;
		PrintStream err = System.err;
		if (hasArg(args, "-quiet")) {
			// Output is written into memory and never printed.
			PrintStream silent = new PrintStream(new ByteArrayOutputStream(), true);
			System.setOut(silent);
			System.setErr(silent);
		}
		TVCSystemInitializer initializer = null;
		int ret;
		try {
			try {
				initializer = TVCSystemInitializer.newStandaloneInitializer(getArg(args, "-host", ""),
						getArg(args, "-resourceRootDir"), props);
				initializer.initialize();
			} finally {
				// The streams are restored even when the start fails, so the error printed below
				// reaches the console.
				System.setOut(out);
				System.setErr(err);
			}
			TVCSystem system = TVCSystem.getInstance();
			// Connects as the system's user, which -user sets.
			Context ctx = ADKCompatFactory.getADKCompat().newContext(system.getHost());
			ctx.setUser(system.getUser());
			ctx.setPassword(system.getPassword());
			ctx.connect();
			try {
				ret = TxManager.doWrap(ctx, new TxAction<Integer>() {
					public Integer run() throws Exception {
						return perform(args);
					}
				});
			} finally {
				// The context is disconnected whether perform returns or throws.
				ContextUtils.disconnectAndShutdown(ctx);
			}
		} catch (Throwable t) {
			// The transaction wrapper wraps perform's exception, so its cause is shown instead.
			Throwable cause = t instanceof TxActionException && t.getCause() != null ? t.getCause() : t;
			// The licence refusal prints no stack trace of its own, so its message is printed here.
			System.err.println(cause.getMessage());
			cause.printStackTrace();
			ret = 1;
		}
		// Returning leaves the system and the threads perform started running. A failure still
		// exits.
		if (keepRunning && ret == 0) {
			return;
		}
		// The initializer is null when creating it failed.
		if (initializer != null) {
			initializer.destroy();
		}
		System.exit(ret);
	}

	/**
	 * The program's work, run once the system is started. Returns the exit code.
	 */
	protected abstract int perform(String[] args) throws Exception;

	/**
	 * Prints the options read by this class, then the program's own ({@link #showCustomUsage()}).
	 */
	protected void showUsage() {
		System.out.println("Usage: " + getClass().getName() + " [options]");
		printArg("-host", "The ENOVIA host (empty or absent: the in-process database)");
		printArg("-user", "The user to run as (default: the TVC system user)");
		printArg("-password", "The password of that user");
		printArg("-resourceRootDir", "The TVC resource directory (default: the working directory)");
		printArg("-quiet", "If present, hides the log and what the start prints");
		printArg("-help", "Shows this text");
		showCustomUsage();
	}

	/**
	 * Prints the program's own options with {@link #printArg(String, String)}. Prints nothing by
	 * default.
	 */
	protected void showCustomUsage() {
	}

	/**
	 * Prints one option; each further line of the description is indented under the first.
	 */
	protected void printArg(String name, String description) {
		String[] lines = description.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Names are padded to 20 characters, e.g. "    -host                The ENOVIA host".
			System.out.println(String.format("    %-20s %s", i == 0 ? name : "", lines[i]));
		}
	}

	/**
	 * Returns the argument following the named option, or null when the option or its value is
	 * missing.
	 */
	protected static String getArg(String[] args, String name) {
		return getArg(args, name, null);
	}

	protected static String getArg(String[] args, String name, String defaultValue) {
		// The loop stops one before the end, so an option given last has no value: "-host" alone
		// gives the default.
		for (int i = 0; i < args.length - 1; i++) {
			if (name.equals(args[i])) {
				return args[i + 1];
			}
		}
		return defaultValue;
	}

	/**
	 * A missing or unparsable value gives the default.
	 */
	protected static int getIntArg(String[] args, String name, int defaultValue) {
		try {
			// The value is trimmed, so " 12 " gives 12, while "abc" gives the default.
			return Integer.parseInt(getArg(args, name, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	protected static boolean hasArg(String[] args, String name) {
		for (String arg : args) {
			if (name.equals(arg)) {
				return true;
			}
		}
		return false;
	}
}
