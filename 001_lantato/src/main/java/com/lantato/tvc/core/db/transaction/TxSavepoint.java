package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * A TxSavepoint is used to mark a position within an active database
 * transaction.
 * <p>
 * A savepoint may only be created iff there is a transaction active (and not
 * aborting) in the context it is created for. Multiple savepoints may
 * simultaneously be active as long as they were all created within the same
 * transaction (see {@link TxType}).
 * </p>
 * <p>
 * A savepoint can become inactive due to either these reasons:
 * <ul>
 * <li>The transaction type transitions into {@link TxType#INACTIVE}.</li>
 * <li>The savepoint is no longer active according to the database.</li>
 * <li>A savepoint created before this one has become inactive.</li>
 * </ul>
 * 
 * On any of these conditions the savepoint is marked inactive and aborting it
 * shall fail.
 * </p>
 */
public class TxSavepoint {
    
    /** Creates a savepoint within the local transactional context. */
    public static TxSavepoint create() throws TxException {
        return TxManager.getLocalTxContext().savepoint();
    }
    
    /** A logger to use when logging these activities */
    private static final Logger logger = Logger.getLogger(TxSavepoint.class);
    
    /** the name of the TxSavepoint. As shown by the database. */
    private final String name;
    
    /**
     * The next active savepoint in the current database transaction or null if
     * this is the last element in the list.
     */
    private TxSavepoint next;
    
    /**
     * <tt>true</tt> if this savepoint has previously been set inactive,
     * otherwise <tt>false</tt>
     */
    private boolean inactive;
    
    /** The TxContext this savepoint belongs to. */
    private final TxContext localTxC;
    
    /**
     * Check is the TxSavePoint can be considered active for the current
     * TxContext. Caution: This method can sometimes not determine whether the
     * savepoint actually is active and will then log the error and set the
     * savepoint as inactive.
     * 
     * @return <code>true</code> if the savepoint is active.
     */
    public boolean isActive() {
        if(inactive)
            return false;
        // An inactive transaction drops all savepoints, so this one and its followers are marked
        // inactive without querying the database.
        if(localTxC.getTransactionType() == TxType.INACTIVE) {
            setInactive();
            return false;
        }
        // Queries the database each call; a failed query is treated as inactive, which cannot be
        // undone.
        try {
            String active[] = listActive();
            for(String element : active) {
                if(element.equals(name)) {
                    return true;
                }
            }
        }
        catch(TVCException e) {
            logger.error("Failed to determine whether the savepoint is active or not -> setting as inactive", e);
        }
        /*
         * not active or couldn't determine if active => Setting as inactive
         */
        setInactive();
        return false;
    }
    
    /**
     * Aborts the transaction back to this savepoint.
     * 
     * @throws TxException if the savepoint is not active or the abort fails.
     */
    public void abort() throws TxException {
        // An inactive savepoint cannot be aborted, and checking activity may itself mark it
        // inactive.
        if(!isActive()) {
            throw new TxException("Savepoint not active: " + name);
        }
        try {
            if(logger.isDebugEnabled()) {
                logger.debug("Aborting savepoint: " + name);
            }
            final String mql = "escape abort transaction \"" + MQLUtils.escapeString(name) + "\"";
            localMql(mql);
        }
        catch(TxException e) {
            throw e;
        }
    }
    
    @Override
    public String toString() {
        return getClass().getName() + " [name=" + name + "]";
    }
    
    /** Return the pointer to next active element. May be null */
    private TxSavepoint getNext() {
        return next;
    }
    
    /**
     * Sets the next TxSavepoint
     * 
     * @param next a new TxSavepoint to set
     * @throws InternalError if this element is inactive or next is already
     *             set.
     */
    private void setNext(TxSavepoint next) {
        // The list is append-only: a link may be set once, and never after the savepoint became
        // inactive.
        if(inactive)
            throw new InternalError();
        if(this.next != null)
            throw new InternalError();
        this.next = next;
    }
    
    /** Removes the next savepoint, marking it (and its followers) inactive. */
    private void removeNext() {
        if(next != null) {
            next.setInactive();
            next = null;
        }
    }
    
    /** Set the TxSavePoint as inactive */
    private void setInactive() {
        // Clearing the link cascades, so every savepoint created after this one also becomes
        // inactive.
        inactive = true;
        removeNext();
    }
    
    /** Constructor */
    private TxSavepoint(TxContext localTxC, String name) {
        this.localTxC = localTxC;
        this.name = name;
    }
    
    /** create the TxSavePoint in the database. only to be called by the factory. */
    private void createImpl() throws TxException {
        if(logger.isDebugEnabled()) {
            logger.debug("Creating savepoint: " + name);
        }
        final String mql = "escape set transaction savepoint \"" + MQLUtils.escapeString(name) + "\"";
        localMql(mql);
    }
    
    /**
     * List all the savepoints considered active in the database
     * 
     * @return An array of the names of all the savepoints active in the
     *         current transaction.
     * @throws TVCException
     */
    private String[] listActive() throws TVCException {
        final String res = localMql("print transaction");
        // Parses lines such as "savepoint TVCSAVEPOINT3" from the output of "print transaction";
        // other lines are ignored.
        final StringTokenizer lines = new StringTokenizer(res, "\r\n", false);
        Collection<String> savepoints = new ArrayList<String>();
        while(lines.hasMoreTokens()) {
            final String line = lines.nextToken().trim();
            if(line.startsWith("savepoint ")) {
                savepoints.add(line.substring("savepoint ".length()));
            }
        }
        return StringUtils.toStringArray(savepoints);
    }
    
    /** Perform 'localMql' against the correct transactional context. */
    private String localMql(final String mql) throws TxException {
        return mql(localTxC, mql);
    }
    
    /** Performs an MQL operation. */
    private static String mql(TxContext txc, final String mql) throws TxException {
        MQLCommand cmd = new MQLCommand();
        try {
            // A false return means the command failed; its error text becomes the TxException
            // message.
            if(!cmd.executeCommand(txc.getContext(), mql)) {
                throw new TxException(MxUtils.formatMQLError(cmd.getError()));
            }
            return StringUtils.removeBreakAtEnd(cmd.getResult());
        }
        catch(MatrixException e) {
            throw new TxException(e);
        }
    }
    
    static class Factory {
        /**
         * This number is used as part of the name of the savepoint. The name is
         * used by the database as an identifier of the savepoints. Each used
         * savepoint name needs to be unique.
         */
        private int number;
        /**
         * The first active savepoint in the current database transaction or
         * null if no active savepoint. (first element in list).
         */
        private TxSavepoint head;
        /** The TxContext this factory belongs to. */
        private final TxContext txc;
        
        /** Construct without any known head of the list. */
        Factory(TxContext txc) {
            this.txc = txc;
        }
        
        /** Get the next Unused name for a new TxSavepoint */
        private String getNextName() {
            // Names count up per factory, e.g. TVCSAVEPOINT0, TVCSAVEPOINT1, so names stay unique
            // for the factory's lifetime.
            return "TVCSAVEPOINT" + (number++);
        }
        
        /**
         * Get the last active TxSavepoint in the current transaction. or null
         * if none exists
         * 
         * @return A TxSavepoint
         */
        public TxSavepoint getLastActive() {
            if(head == null) {
                return null;
            }
            // If the head is inactive every later savepoint is too, so the whole list is dropped.
            if(!head.isActive()) {
                head = null;
                return null;
            }
            // Locate the last element
            TxSavepoint savepoint = head;
            // Inactive links are cut as they are found; the loop advances only past active ones.
            while(savepoint.getNext() != null) {
                if(savepoint.getNext().isActive()) {
                    savepoint = savepoint.getNext();
                }
                else {
                    savepoint.removeNext();
                }
            }
            return savepoint;
        }
        
        /**
         * Create a new TxSavepoint and add it to the end of the list
         * representing all active list element in the current TxContext. Set
         * this savepoint as head if head is empty. If the transaction is not
         * active or is aborting an exception is thrown.
         * 
         * @return The created TxSavepoint
         * @throws TxException
         */
        public TxSavepoint createNew() throws TxException {
            TxType type = txc.getTransactionType();
            if(type == TxType.INACTIVE) {
                throw new TxException("Transaction not started");
            }
            if(type == TxType.ABORTING) {
                throw new TxException("Transaction aborting");
            }
            String name = getNextName();
            TxSavepoint savepoint = new TxSavepoint(txc, name);
            // The savepoint is created in the database before being linked, so a failed MQL
            // command leaves the list unchanged.
            savepoint.createImpl();
            // Save save point
            TxSavepoint lastActive = getLastActive();
            if(lastActive == null) {
                head = savepoint;
            }
            else {
                lastActive.setNext(savepoint);
            }
            if(Tracer.isTraceEnabled()) {
                logger.debug("Created savepoint: " + savepoint.name);
            }
            return savepoint;
        }
    }
}
