/*
 * Runs an interactive MQL shell on standard input. Each trimmed line is matched against built-in
 * commands (quit, history, spool, paging size, date, filter export, TCL mode), and anything else
 * is sent to the database through execute. Executed commands are kept in a ring-buffer history
 * that can be replayed by number. Results go to standard out and, while spooling is on, are also
 * appended to a file, while prompts and status lines are not spooled. The loop ends on end of
 * input or a quit command, and then the spool file is closed.
 */
package com.lantato.tvc.core.util.cmdline;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.filter.Filter;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;

public class MQLClient extends TVCCmdlineClient {

	public static void main(String[] args) {
		new MQLClient().start(args);
	}

	/**
	 * A single reader over System.in serves the main prompt, the filter prompts, TCL mode and the
	 * paging pause in execute, so all of them consume the same input in order.
	 */
	private final BufferedReader in;
	/**
	 * Number of result lines printed before pausing for input; zero or a negative value prints the
	 * whole result without pausing.
	 */
	private int more = 30;
	/**
	 * Open only while spooling is on; null means results go to the console alone.
	 */
	private PrintWriter spoolTarget = null;

	public MQLClient() {
		this.in = new BufferedReader(new InputStreamReader(System.in));
	}

	private static void p(String s) {
		System.out.println(s);
	}

	private void help() {
		p("+---------------------------------------------------------------+");
		p("|MQL Command Line Client                                        |");
		p("+---------------------------------------------------------------+");
		p("Logged in as: \"" + TxManager.getCurrentUser() + "\"");
		p("\nUsage:\n");
		p("q,quit or exit - Terminate");
		p("!              - Show command history");
		p("!!             - Clear command history");
		p("!<num>         - Execute a previous command (from the history)");
		p("d              - Show the current date in different formats");
		p("tcl            - Enter TCL mode");
		p("                 Exit TCL mode and execute the code");
		p("                 by pressing enter on an empty line");
		p("set more <num> - Sets the \"more\" size. -1 to disable.");
		p("spool on       - Writes the result to a file");
		p("spool off      - Stops writing the result to file");
		p("<mql-command>  - Arbitrary MQL command");
		p("\n");
	}

	@Override
	protected int perform(String[] args) throws Exception {
		help();

		int count = 0;
		// History holds at most 50 distinct commands; once full, new entries overwrite the oldest.
		HistoryList hl = new HistoryList(50);

		MAIN: while (true) {
			// The counter advances on every read, including blank lines, so it is not the index
			// used by !<num>.
			System.out.print("MQL (" + (++count) + ") - ");
			String s = in.readLine();
			if (s == null) {
				break;
			}

			s = s.trim();
			if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
				continue;
			}

			String lowerCase = s.toLowerCase();
			// Matching uses the lowercased line, and quit/exit are prefix matches, so "exit now"
			// also ends the loop.
			if ("q".equals(lowerCase) || lowerCase.startsWith("quit") || lowerCase.startsWith("exit")) {
				break;
			}

			else if (lowerCase.startsWith("usage")) {
				help();
			} else if ("!".equals(lowerCase)) {
				hl.print();
			} else if ("!!".equals(lowerCase)) {
				hl.clear();

			} else if (lowerCase.startsWith("! ")) {
				try {
					hl.setSize(Integer.parseInt(lowerCase.substring(17)));
				} catch (Exception e) {}

			} else if (lowerCase.startsWith("!")) {
				try {
					s = hl.get(Integer.parseInt(lowerCase.substring(1)));
					if (s != null) {
						write(s, false);
						execute(s);
					}
				} catch (Exception e) {}

			} else if (lowerCase.startsWith("spool on")) {
				spool(true);
			} else if (lowerCase.startsWith("spool off")) {
				spool(false);
			} else if (lowerCase.startsWith("spoool")) {
				write("Spool is " + (spoolTarget != null ? "ON" : "OFF"), false);

			} else if (lowerCase.startsWith("set more ")) {
				try {
					// Invalid numbers after 'set more ' leave the previous paging size unchanged.
					more = Integer.parseInt(lowerCase.substring(9).trim());
				} catch (Exception e) {}

			} else if ("d".equals(lowerCase)) {
				Date d = new Date();
				p("Current Date  : " + DateUtils.formatForDisplay(d, Locale.getDefault()));
				p("MX Format     : " + DateUtils.format(d));
				p("ISO Format    : " + DateUtils.formatISO8601DateTime(d));

			} else if (lowerCase.startsWith("@")) {
				// Only '@filter' is acted on; any other word after '@' does nothing.
				String what = lowerCase.substring(1);

				if ("filter".equals(what)) {
					System.out.print("Name of filter: ");
					String name = in.readLine();
					System.out.print("From role: ");
					String role = in.readLine();
					try {
						String[] names;
						// A blank name or '*' exports every filter available to the given role;
						// otherwise only the named filter.
						if (StringUtils.isOnlyWhitespaceOrEmpty(name)
								|| "*".equals(name)) {
							names = Filters.getAvailableFilterNames(role);
						} else {
							names = new String[] { name };
						}
						Filters f = Filters.getFilters(role, names);
						if (f.size() > 0) {
							StringWriter sw = new StringWriter();
							Filter[] filters = f.getFilters();
							XMLWriter w = XMLWriterFactory.newWriter(sw);

							w.startElement("Filters");

							for (int i = 0; i < filters.length; i++) {
								if (i > 0) {
									sw.write("\n");
								}
								write("Exporting filter: '" + filters[i].getName() + "'",
										false);
								filters[i].toXML(w);
							}

							w.finish();
							// The XML is written with spooling allowed, unlike the per-filter
							// progress lines, so only the XML reaches the spool file.
							write("\n" + sw.toString());

						} else {
							write("No filter found!", false);
						}
					} catch (Exception e) {
						write("ERROR: " + e.getMessage(), false);
					}
				}

			} else if (lowerCase.startsWith("tcl")) {
				write(
						"Entering tcl mode (leave mode by press ENTER on empty line)",
						false);

				// TCL input is wrapped as 'tcl;', 'eval {', the typed lines and '}', joined with
				// CRLF into one command.
				List<String> cmdList = new ArrayList<String>();
				cmdList.add("tcl;");
				cmdList.add("eval {");
				while (true) {
					System.out.print("% ");
					s = in.readLine();
					// An empty or blank line ends TCL mode and control returns to the outer
					// prompt.
					if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
						cmdList.add("}");

						// More than three entries means at least one TCL line was typed; one line
						// gives four entries and is executed and stored in history as a single
						// command.
						if (cmdList.size() > 3) {
							s = StringUtils.concat(cmdList, "\r\n");
							execute(s);
							hl.add(s);
						}

						continue MAIN;
					}
					cmdList.add(s.trim());
				}
			} else {
				// Unrecognized input is executed as MQL and then recorded, with duplicates skipped
				// by HistoryList.add.
				execute(s);
				hl.add(s);
			}
		}

		write("Exiting...", false);
		spool(false);
		return 0;
	}

	/**
	 * Runs one MQL command, prints its result, then prints the client-task messages raised during
	 * the call; the task list is cleared first so only this command's messages appear.
	 */
	private void execute(String command) {
		try {
			TxManager.getLocalTxContext().getContext().clearClientTasks();

			String result = MQLUtils.mql(command);
			if (!StringUtils.isOnlyWhitespaceOrEmpty(result)) {
				if (more <= 0) {
					write(result);
				} else {
					// With more = 30, the user is prompted after every 30 lines (before indexes
					// 30, 60, ...), and typing q stops printing the remaining lines.
					String[] s = StringUtils.split(result, "\r\n");
					int j = 1;
					for (int i = 0; i < s.length; i++) {
						if (i > 0 && i % more == 0) {
							write("\n--- MORE " + (j++) + " ---\n", false);
							try {
								String x = in.readLine();
								if ("q".equalsIgnoreCase(x)) {
									write("Skipping...", false);
									break;
								}
							} catch (IOException e) {}
						}
						write(s[i]);
					}
				}
			}
		} catch (TVCException t) {
			// MQL errors are printed and spooled like a result instead of propagating, so the
			// client-task messages below are still shown.
			write(t.getMessage());
		}

		// If the task list cannot be obtained, the messages are skipped.
		ClientTaskList ctl = null;
		try {
			ctl = TxManager.getLocalTxContext().getClientTasks();
		} catch (TVCException e) {}

		if (ctl != null && !ctl.isEmpty()) {
			for (int i = 0; i < ctl.size(); i++) {
				ClientTask ct = (ClientTask) ctl.get(i);
				int reason = ct.getReason();
				if (reason == ClientTask.reasonNoticeMsg) {
					write("NOTICE: " + ct.getTaskData());
				} else if (reason == ClientTask.reasonErrorMsg) {
					write("ERROR: " + ct.getTaskData());
				} else if (reason == ClientTask.reasonWarningMsg) {
					write("WARN: " + ct.getTaskData());
				} else if (reason == ClientTask.reasonNoTask) {
					write("NT: " + ct.getTaskData());
				}
			}
		}

	}

	/**
	 * Turning on opens mqlclient.txt in append mode with auto-flush and keeps an already open
	 * writer; turning off flushes and closes it. A failure to open is reported and leaves spooling
	 * off.
	 */
	private void spool(boolean on) {
		if (on) {
			if (spoolTarget == null) {
				try {
					spoolTarget = new PrintWriter(new FileOutputStream("mqlclient.txt", true), true);
					write("Spooling to 'mqlclient.txt'", false);
				} catch (Exception e) {
					write(e.getMessage(), false);
				}
			}
		} else {
			if (spoolTarget != null) {
				spoolTarget.flush();
				spoolTarget.close();
				write("Spool is OFF", false);
			}
			spoolTarget = null;
		}
	}

	private void write(String s) {
		write(s, true);
	}

	/**
	 * Always prints to the console; the flag decides whether the line is also copied to an open
	 * spool file.
	 */
	private void write(String s, boolean spool) {
		p(s);
		if (spool && spoolTarget != null) {
			spoolTarget.println(s);
		}
	}

	/**
	 * Fixed-size ring buffer of distinct commands: pos is the next slot to write, and filled marks
	 * that it has wrapped, after which the slot at pos holds the oldest entry.
	 */
	private static class HistoryList {
		private int pos = 0;
		private String[] items;
		private boolean filled;

		private HistoryList(int len) {
			this.items = new String[len];
		}

		private void add(String s) {
			// A duplicate anywhere in the buffer is dropped, so re-running a command does not move
			// it to the newest position.
			if (StringUtils.contains(items, s)) {
				return;
			}
			if (pos == items.length) {
				pos = 0;
				filled = true;
			}
			this.items[pos++] = s;
		}

		/**
		 * Maps a 1-based position, counted from oldest to newest, onto the array; once wrapped,
		 * position 1 is the slot at pos, e.g. 50 slots with pos 10 maps position 45 to 10 + 44 -
		 * 50 = slot 4.
		 */
		private String get(int i) {
			int x = i - 1;
			if (x < items.length && x >= 0) {
				if (filled) {
					int j = pos + x;
					if (j >= items.length) {
						j -= items.length;
					}
					return items[j];
				} else {
					return items[x];
				}
			}
			return null;
		}

		/**
		 * Lists the wrapped older part from pos onward first, stopping at the first empty slot,
		 * then the slots before pos, so the numbering matches get.
		 */
		private void print() {
			int j = 1;
			for (int i = pos; i < items.length && items[i] != null; i++) {
				p("<" + (j++) + ">: " + items[i]);
			}

			for (int i = 0; i < pos; i++) {
				p("<" + (j++) + ">: " + items[i]);
			}
		}

		private void clear() {
			this.pos = 0;
			this.filled = false;
			for (int i = 0; i < items.length; i++) {
				items[i] = null;
			}
		}

		/**
		 * Discards all history and starts an empty buffer of the new size; a negative size becomes
		 * 1.
		 */
		public void setSize(int i) {
			if (i < 0) {
				i = 1;
			}

			this.pos = 0;
			this.filled = false;
			items = new String[i];
		}
	}
}
