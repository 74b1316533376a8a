package com.lantato.tvc.core.db.transaction;

/**
 * This class is a default base class implementation of {@link TxAction} which does not return any value.
 */
public abstract class TxExecAction implements TxAction<Object> {

    /**
     * Final so subclasses implement exec only; the result is always null.
     */
    public final Object run() throws Exception {
        exec();
        return null;
    }

    public abstract void exec() throws Exception;

}
