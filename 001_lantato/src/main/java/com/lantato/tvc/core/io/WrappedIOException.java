/*
 * An IOException with its own cause field: getCause returns it, and each printStackTrace overload
 * prints the cause's trace in place of this exception's own, falling back to its own only when
 * cause is null.
 */
package com.lantato.tvc.core.io;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Keeps the cause exception, so that it can be fully printed.
 */
public class WrappedIOException extends IOException
{
	private static final long serialVersionUID = 1L;

	private final Throwable cause;


	public WrappedIOException(Throwable cause)
	{
		// The message is null, so getMessage returns null.
		this(null, cause);
	}


	public WrappedIOException(String message, Throwable cause)
	{
		super(message);
		this.cause = cause;
	}


	@Override
	public void printStackTrace(PrintStream out)
	{
		if (cause != null)
		{
			cause.printStackTrace(out);
		}
		else
		{
			super.printStackTrace(out);
		}
	}


	@Override
	public void printStackTrace(PrintWriter out)
	{
		if (cause != null)
		{
			cause.printStackTrace(out);
		}
		else
		{
			super.printStackTrace(out);
		}
	}


	@Override
	public void printStackTrace()
	{
		if (cause != null)
		{
			cause.printStackTrace();
		}
		else
		{
			super.printStackTrace();
		}
	}


	@Override
	public Throwable getCause()
	{
		return cause;
	}
}
