/*
 * Exception that keeps another throwable in its own field rather than as the standard cause; the
 * printStackTrace overloads print that wrapped trace.
 */
package com.lantato.tvc.core.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Wraps an exception that was thrown during reflective operations.
 * 
 */
@PublicAPI
public class ReflectionException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private final Throwable throwable;
	
	
	public ReflectionException(Throwable throwable) {
		this.throwable = throwable;
	}
	
	
	public Throwable getThrowable() {
		return this.throwable;
	}
	
	/**
	 * Prints only the wrapped throwable's trace, never this exception's own frames.
	 */
	public void printStackTrace() {
		this.throwable.printStackTrace();
	}

	public void printStackTrace(PrintStream out) {
		this.throwable.printStackTrace(out);
	}

	public void printStackTrace(PrintWriter out) {
		this.throwable.printStackTrace(out);
	}
	
}
