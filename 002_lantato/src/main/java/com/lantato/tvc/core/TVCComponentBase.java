package com.lantato.tvc.core;

/**
 * TVC Component Base
 */
public abstract class TVCComponentBase extends TVCComponent {

    /**
     * Create a new instance of this component
     */
    public TVCComponentBase() {
        // The arguments are passed to TVCComponent unchanged.
        super(2017, 1, 0, "2017.1.0", "2017-04-07");
    }
}
