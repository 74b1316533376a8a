package com.lantato.tvc.core.table;

import com.lantato.tvc.core.db.table.evaluator.EntryProcessor;

/**
 * 
 * An object implementing this interface has one or more 
 * {@link EntryProcessor} that gets the opportunity to
 * handle each table data returned by this object when it's
 * table is evaluated.
 *
 */
public interface EntryProcessable {

    /**
     * Sets one processor for table evaluation.
     */
    public void setEntryProcessor(EntryProcessor entryProcessor);
    
    /**
     * @deprecated Use {@link #getEntryProcessors()} instead.
     * @return An {@link EntryProcessor}, or <code>null</code> if none found. 
     */
    @Deprecated
    public EntryProcessor getEntryProcessor();
    
    /**
     * All processors currently attached; each gets to handle every table data returned by
     * evaluation.
     */
    public EntryProcessor[] getEntryProcessors();
    
    /**
     * Removes the given entry processor if found.
     * @param entryProcessor The processor to remove.
     */
    public void removeEntryProcessor(EntryProcessor entryProcessor);
    
    /**
     * Adds a processor next to the existing ones.
     */
    public void addEntryProcessor(EntryProcessor entryProcessor);
    
    public void setEntryProcessors(EntryProcessor[] entryProcessors);
    
    /**
     * Removes every attached processor.
     */
    public void clearEntryProcessor();
    
}
