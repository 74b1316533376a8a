/*
 * Adapts a Matrix Context to the TxContext interface, turning MatrixException into TxException and
 * keeping an abort flag and a validity flag beside the wrapped context. Every operation first
 * checks the clone field: while doCloned runs an action, calls on this object go to a separate
 * LazyTxContext instead of the wrapped context. Otherwise the call passes checkValid and then acts
 * on the context. setAbort needs an active transaction and marks it so that commit refuses it,
 * while abort rolls back and clears the mark.
 */
package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * A {@link TxContext} that wraps a {@link Context Matrix context} in a
 * local transaction instance.
 */
class WrappingTxContext implements TxContext {

    private static final Logger logger = Logger.getLogger(WrappingTxContext.class);

    private final Context ctx;

    /**
     * Set by setAbort and cleared only after ctx.abort succeeds; while it is true, commit throws
     * IllegalTxStateException instead of committing.
     */
    private boolean abort;
    /**
     * Turned false when doPrivileged or doAs propagates a TxError; from then on each call that is
     * not handed to a clone fails in checkValid.
     */
    private boolean valid = true;
    /**
     * Created on the first savepoint call and then reused, so all savepoints of this wrapper come
     * from one factory bound to it.
     */
    TxSavepoint.Factory factory = null;

    // used in the doCloned() method
    private TxContext clone;

    /**
     * The context is required up front because every non-delegated method dereferences it without
     * further checks.
     */
    public WrappingTxContext(Context ctx) {
        if( ctx == null ) {
            throw new NullPointerException();
        }
        this.ctx = ctx;
    }

    @Override
    public void start(boolean update) throws TxException {
        if( clone != null ) {
            clone.start(update);
        }
        else {
            checkValid();
            try {
                ctx.start(update);
            } catch( MatrixException me ) {
                throw new TxException(me);
            }
        }
    }

    @Override
    public void abort() throws TxException {
        if( clone != null ) {
            clone.abort();
        }
        else {
            checkValid();
            try {
                ctx.abort();
            } catch( MatrixException me ) {
                throw new TxException(me);
            }
            // Reset only after a successful rollback; if ctx.abort throws, the flag stays set and
            // commit keeps refusing.
            abort = false;
        }
    }

    @Override
    public void commit() throws TxException {
        if( clone != null ) {
            clone.commit();
        }
        else {
            checkValid();
            if( abort ) {
                throw new IllegalTxStateException();
            }

            try {
                ctx.commit();
            } catch( MatrixException me ) {
                throw new TxException(me);
            }
        }
    }

    @Override
    public boolean isTransactionActive() {
        if( clone != null ) {
            return clone.isTransactionActive();
        }

        checkValid();
        // Any failure while asking the context is logged and reported as no active transaction, so
        // setAbort then throws as if none were running.
        try {
            return ctx.isTransactionActive();
        } catch( Exception e ) {
            // just in case
            logger.warn("Unable to check if transaction is active", e);
            return false;
        }
    }

    @Override
    public TxType getTransactionType() {
        if( clone != null ) {
            return clone.getTransactionType();
        }

        checkValid();
        return TxType.get(ctx);
    }

    @Override
    public Context getContext() throws TxException {
        if( clone != null ) {
            return clone.getContext();
        }

        checkValid();
        return ctx;
    }

    @Override
    public void setAbort() {
        if( clone != null ) {
            clone.setAbort();
        }
        else {
            checkValid();
            // Marking only makes sense inside a running transaction; with none active this throws
            // rather than setting a flag that commit would later refuse on.
            if( !isTransactionActive() ) {
                throw new IllegalTxStateException();
            }
            abort = true;
        }
    }

    @Override
    public boolean isAbort() {
        if( clone != null ) {
            return clone.isAbort();
        }

        checkValid();
        return abort;
    }

    @Override
    public ClientTaskList getClientTasks() throws TxException {
        if( clone != null ) {
            return clone.getClientTasks();
        }

        checkValid();
        try {
            // Refreshes the task list from the context, copies it, then clears the context's
            // tasks, so each call drains the pending tasks and returns them in a new list; with
            // none pending the result is an empty list, never null.
            ctx.updateClientTasks();
            ClientTaskList ctl = ctx.getClientTasks();
            ClientTaskList retval = new ClientTaskList();
            if( ctl != null && !ctl.isEmpty() ) {
                // make a copy to avoid the tasks being deleted (see below)
                retval.addAll(ctl);
            }
            // removes all client tasks
            ctx.clearClientTasks();
            return retval;
        } catch( MatrixException me ) {
            throw new TxException(me);
        }
    }

    @Override
    public Locale getLocale() {
        if( clone != null ) {
            return clone.getLocale();
        }

        checkValid();
        return ctx.getLocale();
    }

    @Override
    public String getUser() {
        if( clone != null ) {
            return clone.getUser();
        }

        checkValid();
        return ctx.getUser();
    }

    @Override
    public <T> T doPrivileged(TxAction<T> action) throws TxException {
        if( clone != null ) {
            return clone.doPrivileged(action);
        }

        checkValid();
        try {
            // getContext runs after the clone check, so here it yields the wrapped context itself.
            return Util.doPrivileged(action, getContext());
        } catch( TxError e ) {
            valid = false; // set invalid
            throw e;
        }
    }

    @Override
    public <T> T doAs(final TxAction<T> action, final String user, final String password,
                      final String vault) throws TxException, TxActionException {

        if( clone != null ) {
            return clone.doAs(action, user, password, vault);
        }

        checkValid();
        try {
            return Util.doAs(action, getContext(), user, password, vault);
        } catch( TxError e ) {
            valid = false; // set invalid
            throw e;
        }
    }

    @Override
    public <T> T doAs(TxAction<T> action, String user, String password) throws TxException,
            TxActionException {
        return doAs(action, user, password, null);
    }

    @Override
    public <T> T doCloned(TxAction<T> action) throws TxException, TxActionException {
        if( clone != null ) {
            return clone.doCloned(action);
        }

        checkValid();
        if( action == null ) {
            throw new NullPointerException();
        }

        // The lazy context starts from the wrapped context and is installed as clone, so during
        // action.run every call on this wrapper goes to it, including a nested doCloned.
        LazyTxContext lazy = new LazyTxContext();
        lazy.init(ctx);
        T result;
        try {
            clone = lazy;
            try {
                result = action.run();
            } catch( Exception e ) {
                // A checked or runtime exception from the action marks the cloned transaction for
                // rollback and reaches the caller wrapped in TxActionException.
                lazy.setAbort();
                if( logger.isDebugEnabled() ) {
                    logger.debug("Clone action threw exception", e);
                }
                throw new TxActionException(e);
            } catch( Error e ) {
                // An Error is rethrown unchanged; setAbort is guarded here because it throws when
                // no transaction is active.
                if( lazy.isTransactionActive() ) {
                    lazy.setAbort();
                }
                throw e;
            }
        } finally {
            try {
                // Ends the cloned transaction only if it is still active: rolled back when marked,
                // committed otherwise, which covers a normal return.
                if( lazy.isTransactionActive() ) {
                    if( lazy.isAbort() ) {
                        lazy.abort();
                    }
                    else {
                        lazy.commit();
                    }
                }
            } finally {
                try {
                    lazy.destroy();
                    lazy = null;
                } finally {
                    // The nested finally blocks clear clone even if commit, abort or destroy
                    // throws, so this wrapper goes back to its own context.
                    clone = null;
                }
            }
        }
        return result;
    }

    private void checkValid() {
        if( !valid ) {
            throw new IllegalTxStateException("not valid");
        }
    }

    @Override
    public TxSavepoint savepoint() throws TxException {
        if( clone != null ) {
            return clone.savepoint();
        }

        checkValid();
        if( factory == null ) {
            factory = new TxSavepoint.Factory(this);
        }
        return factory.createNew();
    }
}
