package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.util.StackFrame;
import com.lantato.tvc.core.util.SystemProperty;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Locale;

import matrix.db.Context;

/**
 * The transaction manager handles local (internal) transaction contexts, giving
 * a programmer easy access to database transactions. Important thing to
 * remember is that a transaction context is local to the current thread.
 */
public final class TxManager {
    
    /** The logger */
    private static final Logger logger = Logger.getLogger(TxManager.class);
    
    /**
     * Gets the username of the local transaction context, or {@code null} if
     * no context is allocated for the current thread.
     * 
     * @return A username.
     */
    public static String getCurrentUser() {
        TxContext txc = getLocalTxContextImpl();
        if(txc != null) {
            return txc.getUser();
        }
        return null;
    }
    
    /**
     * <p>
     * Gets the current locale. The method works by looking up a local
     * transaction context and returning its locale. If no local transactional
     * context is available, or if it has no locale, the method falls back to
     * the locale specified in the current TVCSystem instance (see
     * {@link TVCSystem#getLocale()}).
     * </p>
     * 
     * @return The current locale.
     */
    public static Locale getCurrentLocale() {
        Locale ret = null;
        TxContext txc = getLocalTxContextImpl();
        if(txc != null) {
            ret = txc.getLocale();
        }
        if(ret == null) {
            ret = TVCSystem.getInstance().getLocale();
        }
        return ret;
    }
    
    /**
     * Checks whether the transaction manager is available in either "transact",
     * "allocated" or "wrapping" mode, that is, whether or not there is a
     * transaction context available in the local thread.
     * 
     * @return True if the transaction manager is available.
     */
    public static boolean available() {
        return getLocalTxContextImpl() != null;
    }
    
    /**
     * <p>
     * Gets the transaction context local to the current thread as a
     * {@link TxContext} object. This method will <b>only</b> work if the
     * transaction manager is in transact, allocated or wrapping mode, that is,
     * if one of the following holds:
     * </p>
     * 
     * <ul>
     * <li>the method is called within a {@link TxAction}.</li>
     * <li>the method is called after {@link #alloc(Context)} has been invoked
     * and before {@link #release()} is invoked.</li>
     * <li>the method is called after {@link #wrap(Context)} has been invoked
     * and before {@link #release()} is invoked.</li>
     * </ul>
     * 
     * <p>
     * If the precondition was not fulfilled, i.e. if the method was called
     * outside of the transactional scope, a {@link IllegalTxStateException} is
     * thrown.
     * </p>
     * 
     * @return The transaction context.
     */
    public static TxContext getLocalTxContext() {
        TxContext txc = getLocalTxContextImpl();
        if(txc == null) {
            logger.warn("No transactional context for current thread");
            throw new IllegalTxStateException("no transactional context");
        }
        return txc;
    }
    
    /**
     * <p>
     * Runs the actions specified in a {@link TxAction} instance in a
     * transactional context that is created based on the system context (as
     * returned by {@link ContextUtils#getSystemContext()}).
     * </p>
     * 
     * <p>
     * If the method completes normally, the action is run successfully, and any
     * transaction that is still open after action completion is committed.
     * </p>
     * 
     * @param action An action to run within the transactional context.
     * @return An object representing the result (if any) of the action.
     * @throws TxException If some transactional error occurs.
     * @throws TxActionException If an exception (of any type) is thrown within
     *         the action to be executed.
     */
    public static <T> T doPrivileged(TxAction<T> action) throws TxException, TxActionException {
        try {
            return _do(ContextUtils.getSystemContext(), action, true);
        }
        catch(TVCException e) {
            // The root cause is unwrapped when present so callers see the underlying error rather
            // than the TVCException wrapper.
            throw new TxException(e.hasRoot() ? e.getRoot() : e);
        }
    }
    
    /**
     * Same as {@link #doPrivileged(TxAction)} but any checked exception and
     * especially TVCExceptions, are swallowed (and logged).
     */
    public static <T, A extends TxAction<T>> T doPrivilegedNoThrow(A action) {
        return doPrivilegedNoThrow(action, null);
    }
    
    /**
     * Same as {@link #doPrivileged(TxAction)} but any checked exception and
     * especially TVCExceptions, are swallowed (and logged). The supplied value
     * defaultValue is returned if an exception is caught.
     */
    public static <T, A extends TxAction<T>> T doPrivilegedNoThrow(A action, T defaultValue) {
        try {
            return doPrivileged(action);
        }
        catch(Exception e) {
            logger.warn("Unable to perform action", e);
            return defaultValue;
        }
    }
    
    /**
     * Runs the given action as a part of a larger transaction spanning multiple
     * allocs, wraps and actions (as long as they have been allocated or wrapped
     * in or from the given parent transactional context). The parent transaction
     * need not be closed prior to the TxAction execution.
     * 
     * <p>
     * <strong>NOTE:</strong> This method differs from {@link #doAlloc(Context, TxAction)}.
     * If the given transaction is configured in AUTO-COMMIT mode the caller must manually start a transaction, e.g. by calling
     * MQLUtils.local(ctx, "start transaction"); This method will NOT begin and
     * commit the transaction as does {@link #doAlloc(Context, TxAction)}!
     * </p>
     * 
     * @param ctx the parent transaction
     * @param action the action to run
     * @return the object returned by the action, if any
     * @throws TxException if a transactional error occurs
     * @throws TxActionException if the action throws an exception
     */
    public static <T> T doWrap(Context ctx, TxAction<T> action) throws TxException, TxActionException {
        return _do(ctx, action, false);
    }
    
    /**
     * Runs the given action in a transactional context allocated from the given
     * template context.
     * 
     * <p>
     * <strong>NOTE:</strong> This method differs from {@link #doWrap(Context, TxAction)}.
     * A {@link TxContext} will be allocated in the local thread while executing the action
     * and the transaction will be automatically aborted or commited depending on any errors thrown.
     * </p>
     * 
     * @param template the template context
     * @param action the action to run
     * @return the object returned by the action, if any
     * @throws TxException if a transactional error occurs
     * @throws TxActionException if the action throws an exception
     */
    public static <T> T doAlloc(Context template, TxAction<T> action) throws TxException, TxActionException {
        return _do(template, action, true);
    }
    
    /**
     * Internal helper to share code among wrapping and allocating {@link TxAction}s.
     * 
     * @param ctx the context to allocate from or to wrap
     * @param action the action to run
     * @param alloc true to allocate, false to wrap.
     * @return the object returned by the action, if any
     * @throws TxException if a transactional error occurs
     * @throws TxActionException if the action throws an exception
     */
    private static <T> T _do(Context ctx, TxAction<T> action, boolean alloc) throws TxException, TxActionException {
        if(ctx == null) {
            throw new NullPointerException();
        }
        if(action == null) {
            throw new NullPointerException();
        }
        // The caller's context is saved and cleared so alloc or wrap below passes canAlloc; the
        // finally block puts it back, so nested actions on the same thread leave the outer context
        // untouched.
        TxContext original = getLocalTxContextImpl();
        try {
            // ensure that there is no local transaction context
            setLocalTxContextImpl(null);
            // alloc or wrap a new transactional context
            if(alloc) {
                alloc(ctx);
            }
            else {
                wrap(ctx);
            }
            T result;
            try {
                result = action.run();
            }
            catch(Exception e) {
                TxContext current = getLocalTxContextImpl();
                if(current != null && current.isTransactionActive()) {
                    current.setAbort();
                }
                if(logger.isDebugEnabled()) {
                    logger.debug("Action threw exception", e);
                }
                throw new TxActionException(e);
            }
            catch(Error e) {
                TxContext current = getLocalTxContextImpl();
                if(current != null && current.isTransactionActive()) {
                    current.setAbort();
                }
                throw e;
            }
            return result;
        }
        finally {
            // Nested finally blocks: a failing commit or abort still reaches release, and a
            // failing release still restores the original context.
            try {
                TxContext current = getLocalTxContextImpl();
                // Only allocated contexts are committed or aborted here; a wrapped context leaves
                // transaction control to the code that owns the wrapped Context.
                if(alloc && current != null && current.isTransactionActive()) {
                    if(current.isAbort()) {
                        current.abort();
                    }
                    else {
                        current.commit();
                    }
                }
            }
            finally {
                try {
                    release();
                }
                finally {
                    setLocalTxContextImpl(original);
                }
            }
        }
    }
    
    /**
     * Gets the transactional context local to the current thread. The method can be invoked any time.
     * 
     * @return The local transactional context or <code>null</code>.
     */
    private static TxContext getLocalTxContextImpl() {
        return TXCHOLDER.get();
    }
    
    /**
     * Sets the transactional context local to the current thread.
     * 
     * @param txc the transactional context, may be <code>null</code>
     */
    private static void setLocalTxContextImpl(TxContext txc) {
        TXCHOLDER.set(txc);
    }
    
    /**
     * Allocates a transactional context local to the current thread. The
     * context is initialized from the template context.
     * 
     * @param template Template context for the transactional context.
     */
    public static void alloc(Context template) throws TxException {
        if(template == null) {
            throw new NullPointerException();
        }
        // Throws IllegalTxStateException if this thread already holds a context; release must come
        // first.
        canAlloc();
        ManagedTxContext txc = factoryCreate();
        //Wrap original TxContext in a dynamic proxy that logs its interactions with the database
        if(TRACE.getBoolean() && logger.isDebugEnabled()) {
            txc = (ManagedTxContext)Proxy.newProxyInstance(txc.getClass().getClassLoader(),
                    txc.getClass().getInterfaces(), new DebugProxy(txc, logger, Level.DEBUG));
        }
        // The context is initialised before it is published to the thread, so a failing init
        // leaves no context allocated.
        txc.init(template);
        setLocalTxContextImpl(txc);
        if(logger.isDebugEnabled()) {
            if(TRACE.getBoolean()) {
                logger.debug("Transactional context allocated [thread=" + Thread.currentThread().getName() + ", " + getCalleeTrace() + "]");
            }
            else {
                logger.debug("Transactional context allocated [thread=" + Thread.currentThread().getName() + "]");
            }
        }
    }
    
    /**
     * Releases a previously allocated transactional context. If no context is
     * allocated prior to the call the method silently passes. Errors while
     * destroying the context are logged, and the context is released anyway.
     */
    public static void release() {
        // The thread-local is cleared in finally, so even a failing lookup or destroy leaves the
        // thread free for a later alloc.
        try {
            TxContext txc = getLocalTxContextImpl();
            // Wrapping contexts are not ManagedTxContext and are never destroyed; only the
            // thread-local reference is dropped.
            if(txc instanceof ManagedTxContext) {
                try {
                    ((ManagedTxContext)txc).destroy();
                }
                catch(Exception e) {
                    logger.error("An error occurred while destroying the transactional context", e);
                }
            }
        }
        finally {
            setLocalTxContextImpl(null);
            if(TRACE.getBoolean()) {
                logger.debug("Transactional context released [thread=" + Thread.currentThread().getName() + ", " + getCalleeTrace() + "]");
            }
            else {
                logger.debug("Transactional context released [thread=" + Thread.currentThread().getName() + "]");
            }
        }
    }
    
    /**
     * Wraps a subject context in a wrapping transaction wrapper. The original context is used when
     * performing MQL statements.
     * 
     * <p>
     * The difference between a wrap and an {@link #alloc(Context)} is that the wrap does not allocate a new
     * transactional context. Instead the original context is used when performing database work.
     * </p>
     * 
     * <p>
     * <strong>NOTE:</strong> A wrapping transaction should NEVER commit or abort the transaction. Transaction
     * control must be handled only by the original {@link Context} and the code setting it up.
     * </p>
     * 
     * @param subject the context to wrap
     */
    public static void wrap(Context subject) {
        if(subject == null) {
            throw new NullPointerException();
        }
        canAlloc();
        // No factory and no init here: the wrapper works on the subject context itself.
        TxContext txc = new WrappingTxContext(subject);
        //Wrap original TxContext in a dynamic proxy that logs its interactions with the database
        if(TRACE.getBoolean() && logger.isDebugEnabled()) {
            txc = (TxContext)Proxy.newProxyInstance(txc.getClass().getClassLoader(), txc.getClass().getInterfaces(),
                    new DebugProxy(txc, logger, Level.DEBUG));
        }
        setLocalTxContextImpl(txc);
        if(TRACE.getBoolean()) {
            logger.debug("Transactional context allocated [thread=" + Thread.currentThread().getName() + ", " + getCalleeTrace() + "]");
        }
        else {
            logger.debug("Transactional context allocated [thread=" + Thread.currentThread().getName() + "]");
        }
    }
    
    /**
     * Checks if allocating a new transaction is allowed. This is
     * not allowed if a transaction has already been allocated
     * (indicated by a non-<code>null</code> return value from
     * {@link #getLocalTxContextImpl()}).
     */
    private static void canAlloc() {
        if(getLocalTxContextImpl() != null) {
            logger.fatal("A transactional context had already been allocated for the current thread [thread=" + Thread.currentThread().getName() + ", "
                    + getCalleeTrace() + "]");
            throw new IllegalTxStateException("alloc not allowed");
        }
    }
    
    /**
     * Describes the callee of the method that initiated the transactional
     * context.
     * 
     * @return A description of the callee.
     */
    private static String getCalleeTrace() {
        // Output looks like "callee={class=a.B, method=m, file=B.java:42}"; method, file and line
        // are left out when unknown.
        StackFrame frame = callee();
        if(frame == null) {
            return "callee={unknown}";
        }
        StringBuilder s = new StringBuilder().append("callee={class=").append(frame.getClassName());
        if(frame.getMethodName() != null)
            s.append(", method=").append(frame.getMethodName());
        if(frame.getFileName() != null) {
            s.append(", file=").append(frame.getFileName());
            if(frame.getLineNumber() >= 0)
                s.append(":").append(frame.getLineNumber());
        }
        s.append("}");
        return s.toString();
    }
    
    /**
     * Gets a stack frame representing the initial callee of a call to method in this class.
     * 
     * @return The callee or <code>null</code>.
     */
    private static StackFrame callee() {
        try {
            // Skips frames of this class and returns the first outside caller; any failure while
            // walking the stack yields null.
            for(Iterator<StackFrame> i = StackFrame.iterator(); i.hasNext();) {
                StackFrame frame = i.next();
                if(frame.getClassName() == null)
                    return null;
                if(!(frame.getClassName().equals(TxManager.class.getName())))
                    return frame;
            }
            return null;
        }
        catch(Exception e) {
            return null;
        }
    }
    
    /**
     * Attempts to create a new transactional context instance from the specified class name.
     * 
     * @return A ManagedTxContext instance.
     * @throws TxManagerConfigurationError if the instance could not be created.
     */
    private static ManagedTxContext factoryCreate() {
        try {
            // The class must be a public ManagedTxContext with a public no-argument constructor;
            // the default is LazyTxContext.
            Class<?> txcClass = Class.forName(CONTEXT_CLASS_NAME.getString());
            Constructor<?> constructor = txcClass.getConstructor();
            Object instance = constructor.newInstance();
            return (ManagedTxContext)instance;
        }
        catch(ClassNotFoundException e) {
            logger.fatal("The TxContext class could not be loaded: " + CONTEXT_CLASS_NAME.getString(), e);
        }
        catch(SecurityException e) {
            logger.fatal("A security exception was thrown when trying to access the default constructor of the TxContext class: "
                    + CONTEXT_CLASS_NAME.getString(), e);
        }
        catch(NoSuchMethodException e) {
            logger.fatal("The default constructor of the specified TxContext class could not be found", e);
        }
        catch(IllegalArgumentException e) {
            logger.fatal("Failed to invoke the default constructor of the TxContext class: " + CONTEXT_CLASS_NAME.getString(), e);
        }
        catch(InstantiationException e) {
            logger.fatal("The TxContext class could not be instantiated: " + CONTEXT_CLASS_NAME.getString(), e);
        }
        catch(IllegalAccessException e) {
            logger.fatal("The default constructor of the TxContext class was inaccessible: " + CONTEXT_CLASS_NAME.getString(), e);
        }
        catch(InvocationTargetException e) {
            logger.fatal("The default constructor of the TxContext class threw an exception: "
                    + CONTEXT_CLASS_NAME.getString(), e.getTargetException());
        }
        catch(ClassCastException e) {
            logger.fatal("The class was not assignable to ManagedTxContext: " + CONTEXT_CLASS_NAME.getString(), e);
        }
        // Reached only after one of the catches above logged the cause; a broken configuration is
        // an Error, not a checked exception.
        throw new TxManagerConfigurationError();
    }
    
    /**
     * Private constructor to make class unavaliable for instantiation (it is a
     * static utility...).
     */
    private TxManager() {}
    
    /**
     * Name of the transactional context implementation that is to be used by
     * the transaction manager.
     */
    private static final SystemProperty CONTEXT_CLASS_NAME = new SystemProperty(
            "tvc.core.db.transaction.contextClass", "com.lantato.tvc.core.db.transaction.LazyTxContext");
    
    /**
     * Indicates whether transaction trace is enabled or not. If enabled, and debug
     * logging is on, transactional contexts are wrapped in a proxy that logs their
     * interactions, and the callee is included in the log messages.
     */
    private static final SystemProperty TRACE = new SystemProperty("tvc.core.db.transaction.trace",
            TVCSystemProperties.TRANSACTION_TRACE_DEFAULT);
    
    /** Holder of the current transaction context */
    private static final ThreadLocal<TxContext> TXCHOLDER = new ThreadLocal<TxContext>();
}
