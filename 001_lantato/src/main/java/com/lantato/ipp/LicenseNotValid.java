/*
 * Unchecked exception raised when a license cannot be read or its signature does not match; its
 * printStackTrace overrides print only the message.
 */
package com.lantato.ipp;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class LicenseNotValid extends RuntimeException {

	private static final long	serialVersionUID	= 1L;

	public LicenseNotValid() {
		super("License is not valid");
	}
	
	public LicenseNotValid(String msg) {
		super(msg);
	}
	
	@Override
	public void printStackTrace(PrintStream s) {
	    s.print(getLocalizedMessage());
	}
	
	@Override
	public void printStackTrace(PrintWriter s) {
	    s.print(getLocalizedMessage());
	}

}
