package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;

/**
 * This utility class consists of various static methods to assert various situations related to
 * transaction management.
 */
public final class TxAssert {

    /**
     * Read once when the class loads, so later changes to the property have no effect.
     */
    private static final boolean ASSERT_IF_PRODUCTION = TVCSystem.getInstance()
            .getBooleanProperty("tvc.core.db.transaction.assertIfProduction",
                    TVCSystemProperties.TRANSACTION_ASSERTINPRODUCTION_DEFAULT);

    /**
     * This method is a helper method to return the current assertion mode.
     * 
     * Assertions are always enabled when not in production mode. In production mode they are 
     * enabled only if the property <code>tvc.core.db.transaction.assertIfProduction</code> is 
     * <code>true</code>.
     * 
     * @return The current assertion mode.
     */
    public static boolean isEnabled() {
        // The production mode is looked up on each call, while the production setting is fixed.
        return TVCSystem.getInstance().isProductionMode() ? ASSERT_IF_PRODUCTION : true;
    }

    /**
     * Asserts that there is a {@link TxContext} available on the current thread.
     * 
     * @throws TxAssertionError if there is no available TxContext.
     */
    public static void assertTxContext() throws TxAssertionError {
        // When assertions are disabled, this returns without checking anything.
        if (!isEnabled()) return;
        try {
            TxManager.getLocalTxContext();
        } catch (IllegalTxStateException e) {
            throw new TxAssertionError("No TxContext");
        }
    }

    /**
     * Asserts that the type of the local {@link TxContext} (as returned by 
     * {@link TxContext#getTransactionType()}) is the provided one.
     * 
     * @param type The type of transaction that is to be assert.
     * @throws NullPointerException if <b>type</b> is null.
     * @throws TxAssertionError if there is no available TxContext, or the transaction type is 
     * different from the specified one.
     */
    public static void assertTxType(TxType type) throws TxAssertionError {
        // The null check comes before the enabled check, so a null type throws even when
        // assertions are off.
        if (type == null) throw new NullPointerException();
        if (!isEnabled()) return;
        assertTxContext();
        TxType current = TxManager.getLocalTxContext().getTransactionType();
        if (current != type) throw new TxAssertionError("Illegal TxType: " + current 
                + " (expected=" + type + ")");
    }

    /**
     * Asserts that the local {@link TxContext} represents an update transaction.
     * 
     * @throws TxAssertionError if there is no available TxContext, or the local TxContext is not 
     * associated with an update transaction. 
     */
    public static void assertTxTypeUpdate() throws TxAssertionError {
        assertTxType(TxType.UPDATE);
    }

    private TxAssert() {}
}
