package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.log4j.Logger;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Represents any of the different database transaction types.
 */
public enum TxType {
    INACTIVE(0, "INACTIVE"), READ(1, "READ"), UPDATE(2, "UPDATE"), ABORTING(3, "ABORTING");
    
    private static final Logger logger = Logger.getLogger(TxType.class);
    
    /**
     * Get the current Transaction type for the given context
     * 
     * @param ctx A valid context
     * @return the current transaction type, 'INACTIVE' if not active or if it
     *         could not be determined.
     */
    public static TxType get(Context ctx) {
        TxType type = INACTIVE;
        try {
            MQLCommand mql = new MQLCommand();
            if(!mql.executeCommand(ctx, "print transaction")) {
                throw new MatrixException(mql.getError());
            }
            String rslt = mql.getResult();
            // Matched by substring in this order; "inactive" is checked first because it contains
            // no other keyword, but any text naming none of them still yields INACTIVE.
            if(rslt.indexOf("inactive") == -1) {
                if(rslt.indexOf("aborting") != -1) {
                    type = ABORTING;
                }
                else if(rslt.indexOf("read") != -1) {
                    type = READ;
                }
                else if(rslt.indexOf("update") != -1) {
                    type = UPDATE;
                }
            }
        }
        catch(Exception e) {
            logger.warn("Failed to get transaction type", e);
        }
        return type;
    }
    
    /** The possible integer represntation of this enum */
    private int num;
    /** The string Representation of this enum */
    private String name;
    
    TxType(int num, String name) {
        this.num = num;
        this.name = name;
    }
    
    /**
     * Gets the integer representation of the transaction type.
     */
    public int getInt() {
        return num;
    }
    
    /**
     * Gets a String form of this transaction type
     * 
     * @return The name of the transaction type.
     */
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
