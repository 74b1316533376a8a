/*
 * Adapts a JDL MQL result for MQLBase by reading either its results or its errors as an array of
 * strings. A multi-part result is either tokenized across its parts with a delimiter or
 * concatenated into one string.
 */
package com.lantato.tvc.core.db.jdl.impl.pre2012;

import com.matrixone.jdl.bosMQLResultSt;
import com.matrixone.jdl.bosStringSt;
import com.lantato.tvc.core.db.jdl.impl.MQLBase;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class MQLImpl extends MQLBase 
{
	
	@Override
	protected Enumeration<String> toEnumeration(bosMQLResultSt result,
			String delim) {
		return toEnumeration(result.results, delim);
	}
	
	@Override
	protected String toString(bosMQLResultSt result, boolean errors) {
		return toString( (errors? result.errors : result.results) );
	}
	
	/**
	 * Zero parts give an empty enumeration and one part is tokenized directly. Two or more parts
	 * go to a ResultTokenizer that reads each part's str.
	 */
	private static Enumeration<String> toEnumeration(bosStringSt[] results, String delim)
	{
		if (results.length == 0) 
		{
			return StringUtils.toEnumeration(new StringTokenizer("", delim, false));
		}
		if (results.length == 1) 
		{
			return StringUtils.toEnumeration(new StringTokenizer(results[0].str, delim, false));
		}
		return new ResultTokenizer<bosStringSt>(results, delim)
		{
			@Override
			protected String toString(bosStringSt t) {
				return t.str;
			}
		};
	}

	/**
	 * Parts are joined with no separator, so ab and c give abc. The builder is sized to the summed
	 * lengths (3 in that example) before appending.
	 */
	private static String toString(bosStringSt[] results)
	{
		if (results.length == 0) 
		{
			return "";
		}
		if (results.length == 1)
		{
			return results[0].str;
		}
		int total = 0, sz = results.length;
		for (int i = 0; i < sz; ++i) total += results[i].str.length();
		StringBuilder s = new StringBuilder(total);
		for (int i = 0; i < sz; ++i) s.append(results[i].str);
		return s.toString();
	}
	
}
