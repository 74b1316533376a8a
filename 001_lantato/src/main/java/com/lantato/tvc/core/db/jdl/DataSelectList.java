package com.lantato.tvc.core.db.jdl;

import java.util.Iterator;

/**
 * A DataSelectList, which together with a single DataSelect make up a wrapper
 * object for the result of a <code>temp query bus</code> execution on ENOVIA.
 */
public interface DataSelectList extends Iterable<DataSelect>
{

    /**
     * Returns an iterator of the contained DataSelect items.
     * 
     * @return
     * @see #iterator()
     */
    public Iterator<DataSelect> getSelectedData();

    /**
     * Returns the number of DataSelectables that we have information for.
     * 
     * @return
     */
    public int getSize();

    /**
     * Note that idx is 0-based, e.g. first element has index # 0.
     * 
     * @param idx
     * @return
     */
    public DataSelect getSelectedData(int idx);

    /**
     * Sets the exact match flag.
     * 
     * @param flag
     */
    public void setUseExactMatch(boolean flag);

    /**
     * The current exact match setting
     * 
     */
    public boolean getUseExactMatch();

}
