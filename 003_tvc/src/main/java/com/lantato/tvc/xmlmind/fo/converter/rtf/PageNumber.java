/*
 * Writes an RTF group holding optional run formatting followed by the \chpgn control word, which
 * inserts the current page number.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

import java.io.PrintWriter;

public final class PageNumber
{
    public RunProperties properties;
    
    public PageNumber()
    {
        this(null);
    }
    
    public PageNumber(RunProperties properties)
    {
        this.properties = properties;
    }
    
    public void print(PrintWriter writer)
    {
        writer.print("{");
        // With null properties the group holds only \chpgn, so it takes the surrounding
        // formatting.
        if (properties != null)
            properties.print(writer);
        writer.println();
        writer.println("\\chpgn");
        writer.println("}");
    }
}
