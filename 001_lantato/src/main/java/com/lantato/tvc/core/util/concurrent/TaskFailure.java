/*
 * Exception for a failed task that records an optional cause and the time of failure, which
 * defaults to the moment of construction. Its stack-trace printing and toString append the cause
 * and that time.
 */
package com.lantato.tvc.core.util.concurrent;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Signals that an exception occurred during the execution of a {@link Task}
 */
public class TaskFailure extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept in its own field and returned by the overridden getCause, since only the message is
	 * passed to the superclass constructor.
	 */
	private final Throwable cause;
	private final Date when;

	public TaskFailure(final String message) {
		this(message, null);
	}

	public TaskFailure(final String message, final Throwable cause) {
		this(message, cause, null);
	}

	public TaskFailure(final String message, final Throwable cause, final Date when) {
		super(message);
		this.cause = cause;
		this.when = when != null ? when : new Date();
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	public Date getWhen() {
		return when;
	}

	@Override
	public void printStackTrace() {
		printStackTrace(System.err);
	}

	@Override
	public void printStackTrace(final PrintStream out) {
		// Locking the stream keeps the trace, cause and date lines together against other threads
		// that also synchronize on it.
		synchronized (out) {
			super.printStackTrace(out);
			if (cause != null) {
				out.println("Caused By:");
				cause.printStackTrace(out);
			}
			out.println("Date: " + when);
		}
	}

	@Override
	public void printStackTrace(final PrintWriter out) {
		synchronized (out) {
			super.printStackTrace(out);
			if (cause != null) {
				out.println("Caused By:");
				cause.printStackTrace(out);
			}
			out.println("Date: " + when);
		}
	}

	@Override
	public String toString() {
		// The cause adds only its message, e.g. "..., causedBy=timeout, when=...".
		return new StringBuffer()
				.append(getClass().getName())
				.append(" [message=").append(getMessage())
				.append(cause == null ? "" : ", causedBy=" + cause.getMessage())
				.append(", when=").append(when)
				.append("]").toString();
	}
}
