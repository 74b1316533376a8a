package com.lantato.tvc.core.db.jdl;

/**
 * Implemented once per ENOVIA version as impl.<package>.JDLSupportImpl and loaded by name in
 * JDLFactory. Either getter may return null, leaving that part to a later package.
 */
public interface JDLSupport
{
    /**
     * Obtains the MQL executor associated with the current ENOVIA version.
     * 
     * @return
     * @see MQL
     */
    public MQL getMQLSupport();

    /**
     * Obtains the select helper associated with the current ENOVIA version.
     * 
     * @return
     * @see DataSelectHelper
     */
    public DataSelectHelper getSelectHelper();

}
