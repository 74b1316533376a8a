package com.lantato.tvc.core.db.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cmdline.TVCCmdlineClient;

import java.util.LinkedList;
import java.util.List;

public class MQLCommand
{
	private final String pattern;
	private final Part[] parts;

	/**
	 * Instantiates a new MQL command with the indicated MQL pattern.<br> The pattern may contain
	 * several arguments in the form of question marks ({@code ?}), that can be referred to as
	 * arguments in the call to the {@link #execute(String[])} method.
	 * <p>
	 * Arguments containing whitespace are surrounded with double quotes, unless the question mark
	 * in the pattern is already enclosed in double quotes (e.g. {@code "?"}).
	 * <p>
	 * Arguments are escaped, unless the question mark in the pattern is wrapped with square
	 * brackets, e.g. {@code [?]}.
	 * 
	 * @param pattern
	 *            The MQL command-pattern.
	 */
	public MQLCommand(String pattern)
	{
		super();
		if(pattern == null)
			throw new IllegalArgumentException("pattern argument may not be null");
		// The stored pattern is trimmed, so patterns that differ only in outer whitespace are
		// equal and share a hash code.
		pattern = pattern.trim();
		this.pattern = pattern;
		this.parts = compile(pattern);
	}


	/**
	 * Returns the number of arguments in the command pattern.
	 * 
	 * @return The number of arguments in the command pattern.
	 */
	public int getArgCount()
	{
		int i = 0;
		for(Part part : this.parts)
		{
			if(part.isArgPart())
				i++;
		}
		return i;
	}


	/**
	 * Executes the command with the indicated arguments.
	 * 
	 * @param args
	 *            the arguments to use in the execution of the command
	 * @return The output from the command.
	 * @throws TVCException
	 *             if an exception occurs during execution of the command.
	 */
	public String execute(String... args) throws TVCException
	{
		// The mqlf path passes the arguments separately with $n placeholders, so the escaping and
		// quoting rules of getCommand apply only on the mql fallback.
		if(MQLUtils.mqlfAvailable())
			return MQLUtils.mqlf(getCommandFormat(), args);
		else
			return MQLUtils.mql(getCommand(args));
	}

	/**
	 * Executes a privileged transaction wrapping the execution of the command with the indicated
	 * arguments.
	 * 
	 * @param args
	 *            the arguments to use in the execution of the command
	 * @return The output from the command.
	 * @throws TVCException
	 *             if an exception occurs during execution of the command.
	 */
	public String executePrivileged(String... args) throws TVCException
	{
		return executePrivileged(false, args);
	}

	/**
	 * Executes a privileged transaction wrapping the execution of the command with the indicated
	 * arguments.
	 * 
	 * @param inCurrentTransaction
	 *            flag indicating if the action should be performed in the current transaction
	 * @param args
	 *            the arguments to use in the execution of the command
	 * @return The output from the command.
	 * @throws TVCException
	 *             if an exception occurs during execution of the command.
	 */
	public String executePrivileged(boolean inCurrentTransaction, final String... args)
			throws TVCException
	{
		// Wraps execution so the transaction manager can run it in a privileged context; args is
		// final so the inner class can capture it.
		final TxAction<String> mql = new TxAction<String>()
		{
			public String run() throws Exception
			{
				return MQLCommand.this.execute(args);
			}
		};
		if(inCurrentTransaction)
		{
			// Running in the current transaction requires a context bound to this thread;
			// otherwise the call fails rather than opening a new one.
			if(!TxManager.available())
				throw new TVCException("Cannot execute command in current transaction as there is no " +
						"transactional context allocated for this thread");
			return TxManager.getLocalTxContext().doPrivileged(mql);
		}
		else
			return TxManager.doPrivileged(mql);
	}

	/**
	 * Returns the (expanded) command to run in MQL. The {@code args} specified are expanded
	 * in the corresponding argument placeholders in the command pattern.
	 * Arguments are escaped if needed.
	 * 
	 * @param args
	 *            the arguments to use in the execution of the command
	 * @return The command
	 */
	public String getCommand(String ... args)
	{
		// A null varargs array is treated as no arguments, so a pattern with any placeholder then
		// throws for too few arguments.
		if(args == null)
			args = StringUtils.EMPTY_STRING_ARRAY;
		StringBuilder cmd = new StringBuilder();
		for(Part part : parts)
			part.append(cmd, args);
		return cmd.toString();
	}

	private String getCommandFormat()
	{
		StringBuilder cmd = new StringBuilder();
		for(Part part : parts)
			part.append(cmd);
		return cmd.toString();
	}

	@Override
	public String toString()
	{
		return this.pattern;
	}

	@Override
	public boolean equals(Object o)
	{
		if(null == o)
			return false;
		if(o.getClass() != this.getClass())
			return false;
		return this.pattern.equals(((MQLCommand)o).pattern);
	}

	@Override
	public int hashCode()
	{
		return this.pattern.hashCode();
	}

	/**
	 * Splits the pattern at each '?' into static text and numbered argument references, numbered
	 * from 0 in order of appearance. For "delete group ?" this yields the static part "delete
	 * group " followed by argument 0.
	 */
	private static Part[] compile(String pattern)
	{
		List<Part> parts = new LinkedList<Part>();
		char[] ch = pattern.toCharArray();
		int len = ch.length;
		int j = 0;
		int argCount = 0;
		for(int i = 0; i < len; i++)
		{
			if(ch[i] == '?')
			{
				if(i > j)
					parts.add(new StaticPart(new String(ch, j, i - j)));
				boolean escape = true;
				boolean quote = true;
				// A '?' at position 0 has no previous character and keeps both escaping and
				// quoting.
				if(i > 0)
				{
					char prev = ch[i - 1];
					char next = i + 1 < len ? ch[i + 1] : '\0';
					// "[?]" turns off escaping only and "\"?\"" turns off quoting only; the
					// brackets or quotes stay in the static text around the argument.
					if(prev == '[' && next == ']')
						escape = false;
					else if(prev == '"' && next == '"')
						quote = false;
				}
				parts.add(new ArgRefPart(quote, escape, argCount++));
				j = i + 1;
			}
		}
		// Adds any text after the last '?'; a pattern with no '?' becomes one static part.
		if(len > j)
			parts.add(new StaticPart(new String(ch, j, len - j)));
		return parts.toArray(new Part[parts.size()]);
	}


	private static abstract class Part
	{
		protected Part()
		{
			super();
		}

		protected abstract void append(StringBuilder cmd);

		protected abstract void append(StringBuilder cmd, String[] args);

		protected boolean isArgPart()
		{
			return false;
		}
	}

	private static class ArgRefPart
			extends
				Part
	{
		private final int index;
		private final boolean quote;
		private final boolean escape;

		protected ArgRefPart(boolean quote, boolean escape, int index)
		{
			super();
			this.index = index;
			this.quote = quote;
			this.escape = escape;
		}

		@Override
		protected final boolean isArgPart()
		{
			return true;
		}

		@Override
		protected final void append(StringBuilder cmd)
		{
			// Placeholders are 1-based in the format string, so argument index 0 becomes "$1".
			cmd.append("$").append(index + 1);
		}

		@Override
		protected final void append(StringBuilder cmd, String[] args)
		{
			// Extra arguments beyond the highest index are ignored; missing ones throw.
			if(index < args.length)
			{
				appendArg(cmd, args[index]);
			}
			else
				throw new IllegalArgumentException(String.format(
						"Not enough arguments provided. At least %d is required, but only %d was provided", index + 1,
						args.length));
		}

		protected void appendArg(StringBuilder cmd, String arg)
		{
			String value = this.escape ? MQLUtils.escapeString(arg) : arg;
			// Whitespace is tested after escaping, and quoting only wraps the value without
			// escaping any quote inside it.
			if(this.quote && StringUtils.containsWhitespace(value))
				cmd.append('"').append(value).append('"');
			else
				cmd.append(value);
		}
	}

	private static final class StaticPart
			extends
				Part
	{
		private final String part;

		private StaticPart(String part)
		{
			super();
			this.part = part;
		}

		@Override
		protected void append(StringBuilder cmd, String[] args)
		{
			cmd.append(this.part);
		}

		@Override
		protected void append(StringBuilder cmd)
		{
			cmd.append(this.part);
		}
	}


	/**
	 * Prints, for sample patterns, the argument count, the expanded command and the $n format side
	 * by side.
	 */
	public static void main(String[] args)
	{
		new TVCCmdlineClient(true)
		{
			@Override
			protected int perform(String[] args) throws Exception
			{
				String[] commands = {
						"pri type ? select ?",
						"print person ? select property[?].value dump",
						"list property name ? on person ?",
						"list group",
						"delete group ?",
						"? \"?\" ?",
						};
				for(String command : commands)
				{
					MQLCommand cmd = new MQLCommand(command);
					System.out.printf("%45s : %d : %-65s : %-65s%n", cmd.toString(), cmd.getArgCount(), cmd
							.getCommand("foo\" bar baz", "test", "a b c"), cmd.getCommandFormat());
				}
				return 0;
			}
		}.start("-quiet");
	}
}
