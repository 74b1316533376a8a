package com.lantato.tvc.core.db.transaction;

import java.util.Locale;

import matrix.db.ClientTaskList;
import matrix.db.Context;

/**
 * This interface defines the transaction state and action that can be performed based upon the 
 * transaction.
 */
public interface TxContext {


    /**
     * Starts a transaction of the type specified by the provided argument.
     * 
     * @param update A flag to determine if the transaction is an update transaction (if <b>true</b>) 
     * or a read-only transaction (if <b>false</b>).
     * @throws TxException if an error occurs during transaction start.
     */
    void start(boolean update) throws TxException;

    /**
     * Ends the ongoing transaction by aborting it.
     * 
     * @throws TxException if the transaction is not active or an error occurs during transaction abort.
     */
    void abort() throws TxException;

    /**
     * Ends the ongoing transaction by committing it.
     * 
     * @throws IllegalTxStateException if the transaction has been marked to be aborted.
     * @throws TxException if the transaction is not active or an error occurs during transaction commit.
     */
    void commit() throws TxException;

    /**
     * Creates a savepoint on the ongoing transaction.
     * 
     * @return A savepoint associated with the ongoing transaction.
     * @throws TxException if an error occurs while creating the savepoint.
     */
    TxSavepoint savepoint() throws TxException;

    /**
     * Checks if the TxContext is currently participating in a transaction.
     * 
     * @return <b>true</b> if there is an ongoing transaction associated with the TxContext, 
     * <b>false</b> otherwise.
     */
    boolean isTransactionActive();

    /**
     * Returns the type of the ongoing transaction, associated with this TxContext. If the TxContext 
     * is not currently participating in any transaction <b>{@link TxType#INACTIVE}</b> will be returned.
     * 
     * @return the transaction type, associated with this TxContext.
     */
    TxType getTransactionType();

    /**
     * Returns the Context supporting this TxContext.
     * 
     * @return The Context supporting this TxContext instance.
     * @throws TxException if an error occurs during returning the context.
     */
    Context getContext() throws TxException;

    /**
     * Marks the ongoing transaction to be aborted instead of committed.
     * 
     * @throws IllegalTxStateException if the transaction is not active.
     */
    void setAbort();

    /**
     * Checks if the transaction is to be aborted instead of committed.
     * 
     * @return <b>true</b> if the transaction is to be aborted, <b>false</b> otherwise.
     */
    boolean isAbort();

    /**
     * Fetches the client tasks registered upon the underlying context.
     * 
     * @return A {@link ClientTaskList} containing the client tasks currently registered on the 
     * underlying context.
     * @throws TxException if an error occurs during fetching the client tasks.
     */
    ClientTaskList getClientTasks() throws TxException;

    /**
     * Returns the {@link Locale} as used by the underlying context of this TxContext instance.
     * 
     * @return The current locale associated with this TxContext instance.
     */
    Locale getLocale();

    /**
     * Returns the user name used by the underlying context of this TxContext.
     * 
     * @return The user name of the underlying context.
     */
    String getUser();

    /**
     * Runs the provided action with elevated user privileges.
     * 
     * @param <T> The return type of the {@link TxAction#run()} method.
     * @param action The piece of code to run with elevated privileges.
     * @return Value returned by the {@link TxAction#run()} method.
     * @throws TxException if an error occurs while running the action.
     * @throws TxActionException if the action threw an exception.
     */
    <T> T doPrivileged(TxAction<T> action) throws TxException, TxActionException;

    /**
     * Runs the provided action as the given user on the underlying {@link Context}.
     * 
     * @param <T> The return type of the {@link TxAction#run()} method.
     * @param action a piece of code that is to be executed with the privileges of the provided user.
     * @param user the name of the user with whose privileges the action is to be executed.
     * @param password the password of the user.
     * @param vault the vault to use.
     * @return Value returned by the {@link TxAction#run()} method.
     * @throws TxException if an error occurs while running the action.
     * @throws TxActionException if the action threw an exception.
     */
    <T> T doAs(TxAction<T> action, String user, String password, String vault) throws TxException, 
            TxActionException;

    /**
     * Runs the provided action as the given user on the underlying {@link Context}.
     * 
     * @param <T> The return type of the {@link TxAction#run()} method.
     * @param action a piece of code that is to be executed with the privileges of the provided user.
     * @param user the name of the user with whose privileges the action is to be executed.
     * @param password the password of the user.
     * @return Value returned by the {@link TxAction#run()} method.
     * @throws TxException if an error occurs while running the action.
     * @throws TxActionException if the action threw an exception.
     */
    <T> T doAs(TxAction<T> action, String user, String password) throws TxException, 
            TxActionException;

    /**
     * This method wraps the running of a piece of code inside a temporarily cloned context which is 
     * destroyed once the execution inside the temporary Context is finished. Initial state 
     * of the {@link TxContext} is maintained and is presented again when the cloned context is 
     * destroyed. 
     * 
     * @param action a piece of code that is to be executed inside a cloned context.
     * @return Value returned by the {@link TxAction#run()} method.
     * @throws TxException in case some error occurs in the framework while executing the action
     * provided.
     * @throws TxActionException in case some exception is thrown by the {@link TxAction#run()} 
     * method of the object referred by <b>action</b> (passed as argument).
     * @see TxAction#run()
     */
    <T> T doCloned(TxAction<T> action) throws TxException, TxActionException;
}
