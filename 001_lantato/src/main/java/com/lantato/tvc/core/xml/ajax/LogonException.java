/*
 * Transaction exception that invoke treats as a missing login, answering with a login URL; each
 * constructor passes its arguments straight to TxException.
 */
package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.core.db.transaction.TxException;

public class LogonException extends TxException {

	private static final long serialVersionUID = 1L;

	public LogonException() {
		super();
	}
	public LogonException(Exception rootCause) {
		super(rootCause);
	}
	public LogonException(String message, Exception rootCause) {
		super(message, rootCause);
	}
	public LogonException(String message) {
		super(message);
	}
	
}
