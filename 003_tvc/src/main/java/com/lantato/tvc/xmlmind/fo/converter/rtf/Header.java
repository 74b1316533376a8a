/*
 * Writes one RTF header group whose control word is picked by a type suffix, wrapping optional
 * static content.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

import com.lantato.tvc.xmlmind.fo.util.Encoder;

import java.io.PrintWriter;

public class Header
{
    /**
     * Each suffix is appended to \header: TYPE_ODD gives {\headerr, TYPE_EVEN gives {\headerl,
     * TYPE_FIRST gives {\headerf, and TYPE_ALL gives plain {\header.
     */
    public final static String TYPE_ALL = "";
    public final static String TYPE_ODD = "r";
    public final static String TYPE_EVEN = "l";
    public final static String TYPE_FIRST = "f";

    private String type;
    private StaticContent content;

    public Header()
    {
	this(TYPE_ALL, null);
    }

    public Header(String type, StaticContent content)
    {
	this.type = type;
	this.content = content;
    }

    public void print(PrintWriter output, Encoder encoder, int gap)
	throws Exception
    {
	output.println("{\\header" + type);

	// With null content the group still opens and closes, leaving an empty header.
	if (content != null) {
	    content.print(output, encoder, gap);
	}

	output.println("}");
    }
}
