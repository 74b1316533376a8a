/*
 * A TxContext that defers creating a real matrix Context until getContext is first called. Until
 * then, start, commit and abort only record the transaction type in a field. Once the Context
 * exists, these calls go to it, and the type is read from it. getContext clones the template given
 * to init and starts a transaction matching the recorded type, so a transaction begun lazily
 * becomes real. A TxError from doPrivileged or doAs destroys the context and marks it invalid,
 * after which each checked method throws IllegalTxStateException.
 */
package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.MatrixException;

class LazyTxContext implements ManagedTxContext {
    private static final Logger logger = Logger.getLogger(LazyTxContext.class);

    /**
     * Null until getContext clones the template; once set, it is the only source of transaction
     * state.
     */
    private Context ctx; 
    private Context template;
    /**
     * Authoritative only while ctx is null; destroy sets it to null until init resets it.
     */
    private TxType type = TxType.INACTIVE;
    private TxSavepoint.Factory factory;
    /**
     * Set by setAbort and cleared by a successful abort; while set, commit refuses to run.
     */
    private boolean abort;
    private boolean valid = true;
    
    public LazyTxContext() {}


    /**
     * A type left null by destroy is reset to INACTIVE, so a destroyed context can be initialised
     * again.
     */
    public void init(Context template) throws TxException {
        checkValid();
        this.template = template;
        if (type == null) type = TxType.INACTIVE;
    }
    
    public void start(boolean update) throws TxException {
        checkValid();
        if (ctx != null) {
            try {
                ctx.start(update);
            } catch (MatrixException me) {
                throw new TxException(me);
            }
        } else {
            // Without a real Context, starting twice is rejected, e.g. start(false) then
            // start(true) throws "Transaction started".
            if (type != TxType.INACTIVE) throw new TxException("Transaction started");
            type = update ? TxType.UPDATE : TxType.READ;
        }
    }

    public void abort() throws TxException {
        checkValid();
        if (ctx != null) {
            try {
                ctx.abort();
            } catch (MatrixException e) {
                logger.error("Error while aborting transaction", e);
                throw new TxException(e);
            }
        } else {
            if (type == TxType.INACTIVE) throw new TxException("Transaction not active");
            type = TxType.INACTIVE;
        }
        // Reached only if the abort succeeded, so a failed abort leaves the abort flag set.
        abort = false;
    }

    public void commit() throws TxException {
        checkValid();
        // Checked before anything else: a transaction marked by setAbort must be ended with abort.
        if (abort) throw new IllegalTxStateException();
        if (ctx != null) {
            try {
                ctx.commit();
            } catch (MatrixException e) {
                logger.error("Error while committing transaction", e);
                throw new TxException(e);
            }
        } else {
            if (type == TxType.INACTIVE) throw new TxException("Transaction not active");
            type = TxType.INACTIVE;
        }
    }

    public Context getContext() throws TxException {
        checkValid();
        if (ctx == null) {
            if (logger.isDebugEnabled()) logger.debug("Creating context and connecting");

            try {
                ctx = ContextUtils.cloneContext(template);
                // Replays the lazily recorded type, e.g. start(true) before any getContext makes
                // the new clone start an update transaction.
                if (type == TxType.UPDATE) 
                    ctx.start(true);
                else if (type == TxType.READ)
                    ctx.start(false);
            } catch (TVCException e) {
                throw new TxException(e);
            } catch (MatrixException e) {
                throw new TxException(e);
            }

            try {
                // A failure here is only logged as a warning; the new context is still kept and
                // returned.
                ctx.updateClientTasks();
            } catch (MatrixException e) {
                logger.warn("Failed to update client tasks upon creating context", e);
            }
        }
        return ctx;
    }

    public boolean isTransactionActive() {
        checkValid();
        return getTransactionType() != TxType.INACTIVE;
    }

    public TxType getTransactionType() {
        checkValid();
        // Once ctx exists the type field is no longer updated, so the live Context decides.
        return ctx != null ? TxType.get(ctx) : type;
    }

    /**
     * Skips checkValid so it still runs after the context is invalidated; abort failures are
     * swallowed so disconnect still happens.
     */
    public void destroy() {
        if (ctx != null) {
            if (isTransactionActive()) {
                if (logger.isDebugEnabled()) logger.debug("Aborting transaction as context is being destroyed");
                try {
                    abort();
                } catch (TxException e) {}
            }
            if (ctx.isConnected()) ContextUtils.disconnectAndShutdown(ctx);
            ctx = null;
        }
        template = null;
        type = null;
        abort = false;
    }

    public void setAbort() {
        checkValid();
        if (!isTransactionActive()) 
            throw new IllegalTxStateException();
        abort = true;
    }

    public boolean isAbort() {
        checkValid();
        return abort;
    }

    /**
     * Copies the tasks into a new list and then clears them on the Context, so each task is
     * returned once; with no Context an empty list is returned.
     */
    public ClientTaskList getClientTasks() throws TxException {
        checkValid();
        if (ctx != null) {
            try {
                ctx.updateClientTasks();
                ClientTaskList ctl = ctx.getClientTasks();
                ClientTaskList retval = new ClientTaskList();
                if (ctl != null && !ctl.isEmpty()) retval.addAll(ctl);
                ctx.clearClientTasks();
                return retval;
            } catch (MatrixException me) {
                throw new TxException(me);
            }
        }
        return new ClientTaskList();
    }

    public Locale getLocale() {
        checkValid();
        // Before a Context exists the locale comes from the template, so init must have been
        // called.
        return ctx != null ? ctx.getLocale() : template.getLocale();
    }

    public String getUser() {
        checkValid();
        return ctx != null ? ctx.getUser() : template.getUser();
    }

    /**
     * Calling getContext here forces the real Context to exist; only TxError invalidates this
     * object, and other exceptions propagate unchanged.
     */
    public <T> T doPrivileged(TxAction<T> action) throws TxException {
        checkValid();
        try {
            return Util.doPrivileged(action, getContext());
        } catch (TxError e) {
            try {
                destroy();
            } catch (Exception ex) {
                logger.error("Failed to destroy context", ex);
            }
            valid = false;
            throw e;
        }
    }

    public <T> T doAs(TxAction<T> action, String user, String password, String vault) throws TxException, TxActionException {
        checkValid();
        try {
            return Util.doAs(action, getContext(), user, password, vault);
        } catch (TxError e) {
            try {
                destroy();
            } catch (Exception ex) {
                logger.error("Failed to destroy context", ex);
            }
            valid = false;
            throw e;
        }
    }

    public <T> T doAs(TxAction<T> action, String user, String password) throws TxException, TxActionException {
        return doAs(action, user, password, null);
    }

    /**
     * Saves all six fields and resets to a fresh state whose template is the live Context if one
     * exists, so a getContext call during the action clones it. In the finally steps, the clone's
     * transaction is ended, the clone is released and every field is restored.
     */
    public <T> T doCloned(TxAction<T> action) throws TxException {

        checkValid();
        if (action == null) throw new NullPointerException();

        Context originalCtx = ctx;
        Context originalTemplate = template;
        TxType originalType = type;
        TxSavepoint.Factory originalFactory = factory;
        boolean originalAbort = abort;
        boolean originalValid = valid;

        try {

            ctx = null;
            type = TxType.INACTIVE;
            factory = null;
            abort = false;
            valid = true;
            template = originalCtx != null ? originalCtx : originalTemplate;

            try {
                return action.run();
            } catch (Exception e) {
                // Marks the clone's transaction for abort in the finally block; the cause is
                // rethrown wrapped in TxActionException.
                abort = true;
                if (logger.isDebugEnabled()) logger.debug("Clone action threw exception", e);
                throw new TxActionException(e);
            } catch (Error e) {
                abort = true;
                throw e;
            }

        } finally {
            try {
                // Commit or abort the transaction from the cloned context - if ongoing
                if (ctx != null && ctx.isTransactionActive()) {
                    try {
                        if (abort)
                            ctx.abort();
                        else
                            ctx.commit();
                    } catch (MatrixException e) {
                        logger.error("Failed to " +(abort ? "abort" : "commit") + " ongoing transaction", e);
                        // An exception thrown from this finally block replaces any exception
                        // already thrown by the action.
                        throw new TxException(e);
                    }
                }
            } finally {
                try {
                    // Release the cloned context
                    if (ctx != null) {
                        try {
                            // Release errors are ignored so the original state is still restored
                            // below.
                            if (ctx.isConnected()) ContextUtils.disconnect(ctx);
                            ctx.shutdown();
                        } catch (Exception e) {}
                    }
                } finally {
                    // Restore the context to its original state
                    ctx = originalCtx;
                    template = originalTemplate;
                    type = originalType;
                    factory = originalFactory;
                    abort = originalAbort;
                    valid = originalValid;
                }
            }
        }
    }

    private void checkValid() {
        if (!valid) throw new IllegalTxStateException("not valid");
    }

    /**
     * getContext runs first so the factory works on a real Context; the factory is made once and
     * reused for later savepoints.
     */
    public TxSavepoint savepoint() throws TxException {
        checkValid();
        getContext(); // force ctx to exist if not already exists
        if (factory == null) factory = new TxSavepoint.Factory(this);
        return factory.createNew();
    }

}
