/*
 * Writes an RTF bookmark as a pair of ignorable start and end groups that share one tag. The tag
 * is passed through the translator's checkBookmark once, at construction. Each marker is either
 * returned as a string or printed on its own line.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

import com.lantato.tvc.xmlmind.fo.converter.Context;
import com.lantato.tvc.xmlmind.fo.converter.MsTranslator;
import com.lantato.tvc.xmlmind.fo.util.Encoder;

import java.io.PrintWriter;

public final class Bookmark
{
    private String tag;

    public Bookmark(String tag, Context context)
    {
	this.tag = ((MsTranslator) context.translator).checkBookmark(tag);
    }

    public String start(Encoder encoder)
    {
	// The tag is escaped with the given encoder for every call, so the start and end markers must
	// be built with the same encoder to match.
	return "{\\*\\bkmkstart " + 
	    Rtf.escape(tag, encoder) + "}";
    }

    public void start(PrintWriter output, Encoder encoder)
    {
	output.println(start(encoder));
    }

    public String end(Encoder encoder)
    {
	return "{\\*\\bkmkend " + 
	    Rtf.escape(tag, encoder) + "}";
    }

    public void end(PrintWriter output, Encoder encoder)
    {
	output.println(end(encoder));
    }
}
