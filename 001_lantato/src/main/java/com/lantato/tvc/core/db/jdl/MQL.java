package com.lantato.tvc.core.db.jdl;

import com.lantato.tvc.core.TVCException;

import java.util.Enumeration;

/**
 * Obtained through JDLFactory.mql(), which is null when no version-specific support could be
 * loaded.
 */
public interface MQL
{
    /**
     * Executes one or more MQL commands.
     * 
     * @param cmd
     * @return
     * @throws TVCException Thrown if any of the MQL statements failed for some reason.
     */
    public String execute(String cmd) throws TVCException;
    
    /**
     * Executes one or more MQL commands and returns the tokenized results.
     * 
     * @param cmd
     * @return
     * @throws TVCException Thrown if any of the MQL statements failed for some reason.
     */
    public Enumeration<String> executeTok(String cmd) throws TVCException;
    
    /**
     * Executes one or more MQL commands and returns the results split by the
     * given delimiter.
     * 
     * @param cmd
     * @param delimiter The delimiter used to split the results.
     * @return
     * @throws TVCException Thrown if any of the MQL statements failed for some reason.
     */
    public Enumeration<String> executeTok(String cmd, String delimiter) throws TVCException;

}
