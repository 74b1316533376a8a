/*
 * Walks a RangeValue array front to back with one cursor. A null array is replaced by a shared
 * empty array, and remove is not supported.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.gui.table.RangeValue;

import java.util.Iterator;

/**
 * Iterator implementation for RangeValue objects.
 */
public class RangeValueIterator implements Iterator<RangeValue> {

    private final static RangeValue[] EMPTY = new RangeValue[0];

    private final RangeValue[] arr;

    private int index = 0;

    /**
     * Creates iterator for supplied array of RangeValues.
     */
    public RangeValueIterator(RangeValue[] arr) {
        if (arr == null) {
            arr = EMPTY;
        }
        
        this.arr = arr;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.arr.length;
    }

    @Override
    public RangeValue next() {
        // There is no bounds check, so calling next after hasNext returns false throws
        // ArrayIndexOutOfBoundsException from the array access.
        return this.arr[this.index++];
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
