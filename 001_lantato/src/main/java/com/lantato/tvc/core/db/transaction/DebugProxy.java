/*
 * Forwards every call on a proxied TxContext to the wrapped subject, logging the call first at a
 * configured level. Two comma-separated lists, read once from TVCSystem properties when the class
 * loads, suppress logging: method names in ignoredMethods, and calling classes in
 * ignoredFromClasses. The caller is found by walking stack frames to the proxy's own class and
 * taking the frame that follows it. Ignored calls are still forwarded; only the log entry is
 * skipped.
 */
package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.util.StackFrame;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

class DebugProxy implements InvocationHandler {

    /**
     * Shared by all instances and set only in the static initializer, so a property change needs a
     * reload of this class to apply.
     */
    private static String[] ignoredMethods = null;
    private static String[] ignoredFromClasses = null;
    
    private static String crlf = null;
    static {
        try {
            // Reading a system property can throw SecurityException under a security manager, so
            // the fallback is a plain newline.
            crlf = System.getProperty("line.separator");
        } catch (SecurityException e) {
            crlf = "\n";
        }
        // region Initialize ignoredFromClasses
        String ic = TVCSystem.getInstance().getProperty("tvc.core.db.transaction.log.ignoredFromClasses", 
                TVCSystemProperties.TRANSACTION_LOG_IGNOREDCLASSES_DEFAULT);
        // A null property becomes an empty array, so the loops in log find no match and nothing is
        // filtered.
        if (ic != null) {
            ignoredFromClasses = StringUtils.split(ic, ",");
        } else {
            ignoredFromClasses = StringUtils.EMPTY_STRING_ARRAY;
        }
        // endregion
        // region Initialize ignoredMethods
        String im = TVCSystem.getInstance().getProperty("tvc.core.db.transaction.log.ignoredMethods", 
                "isTransactionActive,getTransactionType,isAbort,getClientTasks,init,destroy");
        // With the default list, calls to these query and lifecycle methods are never logged.
        if (im != null) {
            ignoredMethods = StringUtils.split(im, ",");
        } else {
            ignoredMethods = StringUtils.EMPTY_STRING_ARRAY;
        }
        // endregion
    }

    /**
     * Target of every forwarded call; the proxy itself is only used to find the caller's stack
     * frame.
     */
    private final TxContext subject;
    private transient Logger logger;
    private transient Level level;

    public DebugProxy(TxContext subject, Logger logger, Level level) {
        this.subject = subject;
        this.logger = logger;
        this.level = level;
    }

    /**
     * The level is checked before log, so no stack walk or message building happens when logging
     * is off.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (logger.isEnabledFor(level)) log(proxy, method, args);
        // An exception from the subject is unwrapped from InvocationTargetException, so the caller
        // sees the original exception.
        try {
            return method.invoke(subject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
    
    /**
     * Returns the frame right after the first frame whose class name equals the proxy's class
     * name. Returns null if no frame matches or the match is the last frame.
     */
    protected StackFrame getCallee(Object proxy) {
        for (Iterator<StackFrame> i = StackFrame.iterator(); i.hasNext();) {
            if (!proxy.getClass().getName().equals(i.next().getClassName())) continue;
            if (i.hasNext())
                return i.next();
            else
                break;
        }
        return null;
    }
    
    protected void log(Object proxy, Method method, Object[] args) {
        // The method-name filter runs before getCallee, so ignored methods cost no stack walk.
        for (String ignoredMethod : ignoredMethods) {
            if (ignoredMethod.equals(method.getName())) return;
        }
        StringBuilder message = new StringBuilder();
        StackFrame frame = getCallee(proxy);
        // With no known caller, only a one-line message without arguments is logged, and the class
        // filter cannot apply.
        if (frame == null || frame.getClassName() == null) {
            message.append("Method ").append(method.getName()).append(" invoked on TxContext");
        } else {
            for (String ignoredFromClasse : ignoredFromClasses) {
                if (ignoredFromClasse.equals(frame.getClassName())) return;
            }
            // Builds a block such as "Method commit invoked on TxContext {", followed by indented
            // Method, Arg-n, From-Class, From-Method and From-Location lines, then "}".
            message.append("Method ").append(method.getName()).append(" invoked on TxContext {").append(crlf);
            message.append("    Method: ").append(method.getName()).append(crlf);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    message.append("    Arg-").append(i).append(": ").append(args[i]).append(crlf);
                }
            }
            message.append("    From-Class: ").append(frame.getClassName()).append(crlf);
            if (frame.getMethodName() != null) {
                message.append("    From-Method: ").append(frame.getMethodName()).append(crlf);
            }
            if (frame.getFileName() != null) {
                message.append("    From-Location: ").append(frame.getFileName());
                // A line number of -1 means it is unknown, so only the file name is printed;
                // otherwise it reads e.g. "From-Location: Foo.java,42".
                if (frame.getLineNumber() != -1) 
                    message.append(',').append(frame.getLineNumber());
                message.append(crlf);
            }
            message.append('}').append(crlf);
        }
        logger.log(level, message.toString());
    }
}
