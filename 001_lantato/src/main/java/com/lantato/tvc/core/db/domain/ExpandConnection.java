package com.lantato.tvc.core.db.domain;

/**
 * Represents a connection fetched during an expand request.
 */
public class ExpandConnection extends Connection {
    /**
     * Expansion depth at which this connection was found, starting at the source object.
     */
    private final short level;
    private final boolean from;
    private final DomainObject target;
    
    /**
     * Package-private: instances are built only by DomainObject.expand, which works out the
     * direction and the target.
     */
    ExpandConnection( String connectionId, short level, boolean from, DomainObject target ) {
        super( connectionId );
        this.level = level;
        this.from = from;
        this.target = target;
    }
    
    public short getLevel() {
        return level;
    }
    
    /**
     * Whether or not the connection begins <tt>from</tt> the source object.
     */
    public boolean isFrom() {
        return from;
    }
    
    /**
     * The object on the other end of the connection.
     */
    public DomainObject getTarget() {
        return target;
    }
}
