/*
 * Unchecked error raised when the configured transactional context class cannot be instantiated.
 */
package com.lantato.tvc.core.db.transaction;

class TxManagerConfigurationError extends Error {
    private static final long serialVersionUID = 1L;
}
