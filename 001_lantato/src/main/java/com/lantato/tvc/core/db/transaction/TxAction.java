package com.lantato.tvc.core.db.transaction;

/**
 * This interface defines an action involving some transaction management needs to be performed.
 *
 * @param <T> The return type of the {@link #run()} method.
 */
public interface TxAction<T> {

    /**
     * Any exception may be thrown; the callers wrap or rethrow it.
     */
    T run() throws Exception;
}
