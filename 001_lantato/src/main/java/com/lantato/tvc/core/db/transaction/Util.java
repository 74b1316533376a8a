package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.log4j.Logger;

import matrix.db.Context;
import matrix.db.Vault;
import matrix.util.MatrixException;

/**
 * Internal utils used to implement {@link TxContext implementations}. Not public API.
 */
final class Util {
    
    private static final Logger logger = Logger.getLogger(Util.class);
    
    private Util() {
        // static utility
    }
    
    /**
     * Runs the specified action in <code>ctx</code>, with user and password
     * set to those of the TVCSystem instance.
     * 
     * @param action The action to execute.
     * @param ctx A context
     * @return The result of the action.
     * @throws TxException If any transactional errors occur.
     * @throws TxActionException If the action throws an exception.
     */
    public static <T> T doPrivileged(TxAction<T> action, Context ctx) throws TxException, TxActionException {
        TVCSystem system = TVCSystem.getInstance();
        return doAs(action, ctx, system.getUser(), system.getPassword(), null);
    }
    
    /**
     * Runs the specified action in <code>ctx</code>, but with user/password
     * set to the specified parameter values. The context is reset before the
     * action is invoked and reset to its original user after the action.
     * <p>
     * If values for the parameters <code>user</code>, <code>password</code> and
     * <code>vault</code> equal the values of the user, password and vault
     * currently set for <code>ctx</code>, no reset is performed.
     * </p>
     * <p>
     * Any {@link Exception Exception} thrown within the action is propagated and
     * rethrown, enclosed in the {@link TxActionException TxActionException}.
     * </p>
     * 
     * @param action The action to execute.
     * @param ctx A context
     * @param user The user to set
     * @param password The password for the user
     * @param vault The vault to select
     * @return The result of the action.
     * @throws TxException If the context could not be reset.
     * @throws TxActionException If any exception is thrown within the action
     *         invocation.
     */
    public static <T> T doAs(TxAction<T> action, Context ctx, String user, String password, String vault)
            throws TxException, TxActionException {
        if(action == null)
            throw new NullPointerException();
        if(user == null)
            throw new NullPointerException();
        boolean reset = true;
        String currentUser = ctx.getUser();
        String currentPassword = ctx.getPassword();
        // Never null; an unset vault compares as the empty string.
        String currentVault = getVaultName(ctx);
        if(vault == null)
            vault = currentVault;
        // The reset is skipped only when user, password and vault all match, saving two context
        // resets.
        if(CompareUtils.compare(user, currentUser) == 0) {
            if(CompareUtils.compare(password, currentPassword) == 0) {
                if(CompareUtils.compare(vault, currentVault) == 0) {
                    reset = false;
                }
            }
        }
        final boolean resetf = reset;
        try {
            if(resetf) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Reset context before action");
                }
                ctx.resetContext(user, password, vault);
                // If resetContext did not take the user, the fields are set directly.
                if(CompareUtils.compare(ctx.getUser(), user) != 0) {
                    ctx.setUser(user);
                    ctx.setPassword(password);
                    ctx.setVault(vault);
                }
            }
        }
        catch(MatrixException e) {
            logger.error("Failed to reset context", e);
            throw new TxException(e);
        }
        try {
            try {
                if(logger.isDebugEnabled()) {
                    logger.debug("Running action");
                }
                return action.run();
            }
            catch(Exception e) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Action threw exception", e);
                }
                throw new TxActionException(e);
            }
        }
        finally {
            // Restore runs even when the action fails; a failed restore is a TxError, since the
            // context would be left running as another user.
            try {
                if(resetf) {
                    if(logger.isDebugEnabled()) {
                        logger.debug("Reset context after action");
                    }
                    ctx.resetContext(currentUser, currentPassword, currentVault);
                    if(CompareUtils.compare(ctx.getUser(), currentUser) != 0) {
                        ctx.setUser(currentUser);
                        ctx.setPassword(currentPassword);
                        ctx.setVault(currentVault);
                    }
                }
            }
            catch(MatrixException e) {
                logger.fatal("Failed to restore context to original user", e);
                throw new TxError("Failed to restore context to original user", e);
            }
        }
    }
    
    /**
     * Gets the name of the vault specified for a context or the empty string if
     * no specific vault is set.
     * 
     * @param ctx the context
     * @return The vault name, never <code>null</code>.
     */
    private static String getVaultName(Context ctx) {
        String ret = null;
        Vault currentVaultObj = ctx.getVault();
        if(currentVaultObj != null) {
            ret = currentVaultObj.getName();
        }
        if(ret == null) {
            ret = "";
        }
        return ret;
    }
    
}
