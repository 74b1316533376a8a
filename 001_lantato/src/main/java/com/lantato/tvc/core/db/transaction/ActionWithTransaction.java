package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.log4j.Logger;

/**
 * This class is a default base class to execute a {@link TxAction} with a specified transaction type.
 * 
 * @param <T> The return type of this action's {@link #run()} method.
 */
public class ActionWithTransaction<T> implements TxAction<T> {
    private static final Logger logger = Logger.getLogger(ActionWithTransaction.class);

    private final TxType tx;
    private final TxAction<T> action;

    public ActionWithTransaction(TxType tx, TxAction<T> action) {
        this.tx = tx;
        this.action = action;
    }

    /**
     * Runs the actual code in the context of the specified transaction type.
     */
    public T run() throws Exception {
        // Holds the type to restore afterwards; stays null when no switch happens, so the finally
        // block leaves the transaction alone.
        TxType was = null;
        TxContext ctx = null;
        
        if (tx != null) {
            // Commit the current transaction, if we are changing transaction type
            ctx = TxManager.getLocalTxContext();
            was = ctx.getTransactionType();
            // Type switch: the ongoing transaction is committed, or aborted if marked, before the
            // new type starts.
            if (tx != was) {
                commitStart(ctx, tx);
            } else {
                // Same type requested, so the action joins the current transaction and nothing is
                // restored afterwards.
                was = null;
            }
        }
        
        try {
            if (logger.isDebugEnabled()) logger.debug("Running action...");
            return action.run();
        } finally {
            // Runs even when the action throws, so the caller gets its original transaction type
            // back.
            if (was != null) {
                // If the current transaction was aborted or committed before, then we may need to 
                // start up a new transaction of the same type
                commitStart(ctx, was);
            }
        }
    }
    
    /**
     * An abort mark wins over commit; an INACTIVE target ends the transaction without starting a
     * new one.
     */
    private static void commitStart(TxContext ctx, TxType tx) throws TxException {
        if (ctx.isAbort()) {
            if (logger.isDebugEnabled()) logger.debug("Aborting transaction as requested");
            ctx.abort();
        } else if (ctx.isTransactionActive()) {
            if (logger.isDebugEnabled()) logger.debug(String.format("Committing ongoing %s transaction", 
                    ctx.getTransactionType()));
            ctx.commit();
        }
        if (tx != TxType.INACTIVE) {
            if (logger.isDebugEnabled()) logger.debug(String.format("Starting new %s transaction", 
                    tx == TxType.UPDATE ? "update" : "read"));
            ctx.start(tx == TxType.UPDATE);
        }
    }

}
