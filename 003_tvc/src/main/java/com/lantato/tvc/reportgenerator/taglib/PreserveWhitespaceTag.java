/*
 * Writes text with each newline turned into an HTML line break and each segment between breaks
 * XML-escaped. Leading and trailing whitespace is trimmed first.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.taglib.StringFormatterTag;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class PreserveWhitespaceTag extends StringFormatterTag {

	private static final long serialVersionUID = 1L;

	protected void write(String val) throws JspException, IOException {
		JspWriter w = pageContext.getOut();

		char[] ch = val.trim().toCharArray();

		int last = 0;
		int len = ch.length;
		// For "a\nb" the loop writes "a" and then "<br>" at index 1 and sets last to 2; the tail
		// check then writes "b". A trailing newline is removed by trim, and a "\r" before a
		// newline stays in the escaped segment.
		for(int curr=0;curr<len;curr++) {
			if(ch[curr] == '\n') {
				w.write(StringUtils.escapeXML(new String(ch, last, curr-last)));
				w.write("<br>");
				last = curr+1;
			}

		}

		if(last < len)
			w.write(StringUtils.escapeXML(new String(ch, last, len-last)));
	}

}
