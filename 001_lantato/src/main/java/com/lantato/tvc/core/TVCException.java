/*
 * Checked exception that keeps a root exception in its own field rather than passing it to
 * Exception as the cause. It can also carry a message key and arguments for localized display.
 * Every constructor passes its values to the four-argument one. The printStackTrace overrides
 * print the root's trace after the exception's own trace.
 */
package com.lantato.tvc.core;

import com.lantato.tvc.core.db.MxUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.PrintStream;
import java.io.PrintWriter;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * An exception that provides root exception chaining
 */
public class TVCException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    private final Exception rootCause;
    private String messageKey;
    private Object[] messageArgs;
    
    public TVCException(MQLCommand cmd)
    {
        // The message comes from the command's error text as formatted by MxUtils; no root is
        // kept.
        this(MxUtils.formatMQLError(cmd.getError()), null, null, null);
    }
    
    public TVCException(MatrixException rootCause)
    {
        // getExceptionMessage sends Matrix exceptions to MxUtils for their message text.
        this(getExceptionMessage(rootCause),rootCause,null,null);
    }
    
    public TVCException()
    {
        this(null,null,null,null);
    }
    
    public TVCException(String message)
    {
        this(message,null,null,null);
    }
    
    public TVCException(Exception rootCause)
    {
        this(getExceptionMessage(rootCause),rootCause,null,null);
    }
    
    public TVCException(String message, Exception rootCause)
    {
        this(message,rootCause,null,null);
    }
    
    public TVCException(String message, String messageKey)
    {
        this(message,null,messageKey,null);
    }
    
    public TVCException(String message, String messageKey,Object[] messageArgs)
    {
        this(message,null,messageKey,messageArgs);
    }
    
    public TVCException(String message, Exception rootCause, String messageKey, Object[] messageArgs)
    {
        super(message);
        this.rootCause = rootCause;
        // An explicit key wins along with its args, which may be null. Otherwise a non-blank
        // message becomes the single argument of the default key, so new TVCException("boom") gets
        // key tvc.core.error.tvcExceptionDefault with args ["boom"]. If the message is blank, both
        // stay null.
        if(messageKey!=null)
        {
            this.messageKey=messageKey;
            this.messageArgs=messageArgs;
        }
        else if(!StringUtils.isOnlyWhitespaceOrEmpty(getMessage()))
        {
            this.messageKey="tvc.core.error.tvcExceptionDefault";
            this.messageArgs=new Object[]{getMessage()};
        }
    }
    
    public boolean hasRoot()
    {
        return rootCause!=null;
    }
    
    public Exception getRoot()
    {
        return rootCause;
    }
    
    public String getMessageKey()
    {
        return messageKey;
    }
    
    public Object[] getMessageArgs()
    {
        return messageArgs;
    }
    
    @Override
    public void printStackTrace()
    {
        printStackTrace(System.err);
    }
    
    @Override
    public void printStackTrace(PrintStream out)
    {
        // Holding the stream's lock keeps both traces together against other writers that lock the
        // same stream.
        synchronized (out)
        {
            super.printStackTrace(out);
            if(rootCause!=null)
            {
                out.println("Caused By:");
                rootCause.printStackTrace(out);
            }
        }
    }
    
    @Override
    public void printStackTrace(PrintWriter out)
    {
        synchronized (out)
        {
            super.printStackTrace(out);
            if(rootCause!=null)
            {
                out.println("Caused By:");
                rootCause.printStackTrace(out);
            }
        }
    }
    
    /**
     * e must not be null: a null fails the instanceof test, and getMessage then throws
     * NullPointerException.
     */
    protected static String getExceptionMessage(Exception e)
    {
        if(e instanceof matrix.util.MatrixException)
        {
            return MxUtils.getExceptionMessage((MatrixException) e);
        }
        else
        {
            return e.getMessage();
        }
    }
}
