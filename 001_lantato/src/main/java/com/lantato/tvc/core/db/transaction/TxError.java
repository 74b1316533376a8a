/*
 * An Error that keeps its own cause, returns it from getCause, and prints it after a "Caused By:"
 * line below its own stack trace.
 */
package com.lantato.tvc.core.db.transaction;

import java.io.PrintStream;
import java.io.PrintWriter;

class TxError extends Error {
    private static final long serialVersionUID = 1L;

    private Throwable t;
    
    public TxError(String s, Throwable t) {
        super(s);
        this.t = t;
    }
    
    public Throwable getCause() {
        return t;
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream out) {
        // Locking the stream keeps both traces together when other writers also lock the same
        // stream.
        synchronized (out) {
            super.printStackTrace(out);
            if (t != null) {
                out.println("Caused By:");
                t.printStackTrace(out);
            }
        }
    }

    public void printStackTrace(PrintWriter out) {
        synchronized (out) {
            super.printStackTrace(out);
            if (t != null) {
                out.println("Caused By:");
                t.printStackTrace(out);
            }
        }
    }
    
    
}
