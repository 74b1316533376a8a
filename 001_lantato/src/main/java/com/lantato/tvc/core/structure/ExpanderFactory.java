/*
 * Turns a textual expand-mode spec into an Expander, and substitutes the combinable filter
 * instance when the spec is blank, unknown or fails to build. The spec is cut at its first colon
 * into a mode word and a parameter string. The mode word is lower-cased. Its suffix picks the
 * filter mode and its prefix picks which private builder runs. Builders for the java, inquiry, jpo
 * and shadow modes run only when text follows the colon. Build failures are logged as warnings
 * instead of being thrown to the caller.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.structure.expand.FilterExpander;
import com.lantato.tvc.core.structure.expand.InquiryExpander;
import com.lantato.tvc.core.structure.expand.JPOExpander;
import com.lantato.tvc.core.structure.expand.ShadowExpander;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class ExpanderFactory {
	
	private static final Logger logger = Logger.getLogger(ExpanderFactory.class);
	
	/**
	 * Example: "Inquiry-Single:myInq" becomes spec "inquiry-single", params "myInq" and filterMode
	 * SINGLE, then reaches createInquiryExpander. A plain "filter" has params null and filterMode
	 * null, and returns the combinable filter.
	 */
	public static Expander create(String spec){
		Expander expander = null;
		if (!StringUtils.isOnlyWhitespaceOrEmpty(spec)){
			String params = null;
			{
				// Only the first colon splits, so params may hold further colons, which the java
				// and shadow builders parse. A trailing colon, as in "jpo:", strips the colon but
				// leaves params null.
				int sep = spec.indexOf(':');
				if (sep != -1){
					if (spec.length() > sep + 1){
						params = spec.substring(sep + 1);
					}
					spec = spec.substring(0, sep);
				}
			}
			// Lower-casing runs after params are cut off, so mode words match regardless of case
			// while parameters keep theirs.
			spec = spec.toLowerCase();
			// With none of the three suffixes, filterMode stays null and is passed on unchanged;
			// createFilterExpander maps null to combinable.
			Expander.FilterMode filterMode = null;
			// Filtering modes
			if (spec.endsWith("-fixed")){
				filterMode = Expander.FIXED;
			} else if (spec.endsWith("-single")){
				filterMode = Expander.SINGLE;
			} else if (spec.endsWith("-multiple")){
				filterMode = Expander.COMBINABLE;
			}
			try {
				if (spec.startsWith("filter")){
					expander = createFilterExpander(filterMode);
				} else if (params != null){
					if (spec.startsWith("java")){
						expander = createJavaExpander(params);
					} else if (spec.startsWith("inquiry")){
						expander = createInquiryExpander(params, filterMode);
					} else if (spec.startsWith("jpo")){
						expander = createJPOExpander(params, filterMode);
					} else if (spec.startsWith("shadow")){
						expander = createShadowExpander(params, filterMode);
					}
				}
			} catch (TVCException t){
				logger.warn("Unable to create expander. See stack trace below", t);
			}
			// Also reached when a builder returns null, as the shadow builder does for blank
			// params and the java builder does on any exception.
			if (expander == null){
				logger.warn("Illegal value for expand-mode [expandMode=" + spec + ", params=" + params + "]");
			}
		}
		if (expander == null){
			expander = FilterExpander.getCombinableFilterInstance();
		}
		return expander;
	}
	
	private static Expander createFilterExpander(Expander.FilterMode filterMode){
		if (filterMode == Expander.SINGLE){
			return FilterExpander.getSingleFilterInstance();
		} else if (filterMode == Expander.FIXED){
			return FilterExpander.getFixedFilterInstance();
		} else {
			return FilterExpander.getCombinableFilterInstance();
		}
	}
	
	/**
	 * params is handed whole to the JPOName constructor.
	 */
	private static Expander createJPOExpander(String params, Expander.FilterMode filterMode) throws TVCException {
		return new JPOExpander(new JPOName(params), filterMode);
	}
	
	private static Expander createInquiryExpander(String params, Expander.FilterMode filterMode) throws TVCException {
		return new InquiryExpander(params, filterMode);
	}
	
	/**
	 * Params list type names separated by commas, then a colon, then relationship names.
	 * "Part,Doc:EBOM" gives types [Part, Doc] and relationships [EBOM], each name run through
	 * Naming.resolve(s, s). Empty segments such as ",," are skipped, and a list with no entries
	 * stays null.
	 */
	private static Expander createShadowExpander(String params, Expander.FilterMode filterMode) throws TVCException {
		if (StringUtils.isOnlyWhitespaceOrEmpty(params)){
			logger.warn("Invalid params provided for the shadow-mode-expander");
			return null;
		} else {
			List<String> shadowTypes = null, shadowRels = null;
			// Pre-parse original parameter string into sub-lists
			char[] ch = params.toCharArray();
			int last = 0, len = ch.length;
			boolean rel = false;
			// The loop runs to len inclusive so the last segment is flushed when curr == len, and
			// the short-circuit keeps ch[len] from being read.
			for (int curr = 0; curr <= len; curr++){
				if (curr == len || ch[curr] == ':' || ch[curr] == ','){
					if (last < curr){
						List<String> l = rel ? shadowRels : shadowTypes;
						if (l == null){
							l = new ArrayList<String>();
							if (rel){
								shadowRels = l;
							} else {
								shadowTypes = l;
							}
						}
						String s = new String(ch, last, curr - last);
						l.add(Naming.resolve(s, s));
					}
					last = curr + 1;
					// Once the first colon is seen every later segment goes to the relationship
					// list, and later colons act like commas.
					if (curr < len && ch[curr] == ':'){
						rel = true;
					}
				}
			}
			return new ShadowExpander(shadowTypes, shadowRels, filterMode);
		}
	}
	
	/**
	 * "pkg.MyExpander" is built with its no-argument constructor. "pkg.MyExpander:arg" calls a
	 * public String constructor with "arg". Any exception, including a failed cast to Expander, is
	 * logged and gives null, so create falls back to its default.
	 */
	private static Expander createJavaExpander(String className) 
			throws TVCException {
		try {
			int x = className.indexOf(':');
			if (x == -1){
				return (Expander)Class.forName(className).newInstance();
			} else {
				String arg = className.substring(x + 1);
				className = className.substring(0, x);
				Class<?> clazz = Class.forName(className);
				Constructor<?> c = clazz.getConstructor(String.class);
				return (Expander)c.newInstance(arg);
			}
		} catch (Exception e){
			logger.error("Unable to create custom expander '" + className + "'", e);
			return null;
		}
	}
}
