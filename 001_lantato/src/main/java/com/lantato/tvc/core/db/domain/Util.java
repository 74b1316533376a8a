/*
 * Static helpers that pull an attribute name out of a select key and merge required selects into a
 * select list.
 */
package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;
import java.util.List;

import matrix.util.StringList;

final class Util {

	private Util() {}
	
	/**
	 * For "attribute[Weight].value" this returns "Weight", the text between the 10-character
	 * prefix and the first ]; other keys give null.
	 */
	public static String parseAttribute(String key) {
		if(key != null && key.startsWith("attribute[")) {
			int i = key.indexOf(']');
			if(i != -1) {
				return key.substring(10, i);
			}
		}
		return null;
	}
	
	public static StringList enforceRequired(List<String> selects, StringList required) {
		StringList ret = null;
		
		if(selects != null) {
			ret = StringUtils.toStringList(selects);
			if(!ret.containsAll(required)) {
				// A conversion that returned the caller's own list is cloned first, so adding
				// required entries leaves that list untouched.
				if(ret == selects) {
					ret = (StringList)ret.clone();
				}
				for(Iterator<String> i = required.iterator(); i.hasNext(); ) {
					String s = i.next();
					if(!ret.contains(s)) {
						ret.add(s);
					}
				}
			}
		} else {
			// With no selects, the required list itself is returned, not a copy.
			ret = required;
		}
		
		return ret;
	}
}
