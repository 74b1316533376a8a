package com.lantato.tvc.core.util.json;

/**
 * Interface that enables object to get a stream writer directly.
 * 
 */
public interface JSONWriteable {

    /**
     * Write JSON data to the writer.
     * 
     * @param writer
     */
    void toJSON(JSONWriter writer);
}
