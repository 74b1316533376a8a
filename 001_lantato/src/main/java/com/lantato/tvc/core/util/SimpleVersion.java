/*
 * Immutable dotted version made of int parts, built either by parsing a delimited string or from
 * an int array, which is copied. Any part beyond the stored length reads as 0 through
 * getVersionNumber, so compareTo, equals and isAtLeast treat 1.2 and 1.2.0 as equal, and hashCode
 * keeps them equal by ignoring zero parts. toString always joins the parts with dots.
 */
package com.lantato.tvc.core.util;

import java.io.Serializable;
import java.util.StringTokenizer;

public class SimpleVersion implements Version,Serializable {
	private static final long	serialVersionUID	= 1L;
	
	private int[]				ver;
	/**
	 * Lazily computed cache; it is transient, so after deserialisation it is null and is
	 * recomputed on first use.
	 */
	private transient Integer	hashCode;
	
	public static SimpleVersion parse(String version, String delimeters) {
		if (version == null)
			throw new NullPointerException();
		
		if (delimeters == null)
			throw new NullPointerException();
		
		// Every character in delimeters separates tokens, so "1.2-3" with ".-" gives three parts.
		StringTokenizer tokens = new StringTokenizer(version, delimeters, false);
		int[] v = new int[tokens.countTokens()];
		int len = 0;
		
		while (tokens.hasMoreTokens())
			try {
				// Parsing stops at the first non-numeric token and keeps only what came before it:
				// "1.2b.3" with "." yields 1, because "2b" fails.
				v[len++] = Integer.parseInt(tokens.nextToken().trim());
			}
			catch (NumberFormatException e) {
				break;
			}
		
		return new SimpleVersion(v, 0, len);
	}
	
	private SimpleVersion(int[] v, int off, int len) {
		if (v == null)
			ver = new int[0];
		else {
			ver = new int[len];
			// Copies just the len parsed parts, so later changes to the caller's array do not
			// affect this version.
			System.arraycopy(v, off, ver, 0, len);
		}
	}
	
	public SimpleVersion(int[] v) {
		this(v, 0, v != null ? v.length : 0);
	}
	
	public int getMajor() {
		return getVersionNumber(0);
	}
	
	public int getMinor() {
		return getVersionNumber(1);
	}
	
	public int[] getVersion() {
		int[] copy = new int[ver.length];
		System.arraycopy(ver, 0, copy, 0, ver.length);
		return copy;
	}
	
	public int getVersionNumber(int i) {
		if (i < 0)
			throw new IllegalArgumentException(i + " is less than zero");
		
		// Missing parts read as 0; for 1.2, getVersionNumber(2) returns 0.
		return (i < ver.length ? ver[i] : 0);
	}
	
	/**
	 * Compares parts in order, most significant first: version 2.0 is at least 1.5 because 2 > 1.
	 */
	public boolean isAtLeast(int...version) {
		// An empty argument list returns false; with fewer arguments than parts only those given
		// are compared, so 1.2.3 isAtLeast(1, 2) is true.
		if (version.length == 0)
			return false;
		
		for (int i = 0; i < version.length; i++) {
			int actual = getVersionNumber(i);
			
			if (actual > version[i])
				return true;
			if (actual < version[i])
				return false;
		}
		
		return true;
	}
	
	public int compareTo(Version o) {
		if (o instanceof SimpleVersion) {
			SimpleVersion other = (SimpleVersion) o;
			// Runs to the longer length, using 0 for missing parts: 1.2 against 1.2.1 compares 0
			// with 1 at index 2 and returns -1.
			int len = Math.max(ver.length, other.ver.length);
			int v1, v2;
			
			for (int i = 0; i < len; i++) {
				v1 = getVersionNumber(i);
				v2 = other.getVersionNumber(i);
				
				if (v1 > v2)
					return 1;
				else if (v1 < v2)
					return -1;
			}
			
			return 0;
		}
		else
			throw new IllegalArgumentException();
	}
	
	public boolean equals(Object o) {
		if (o == this)
			return true;
		else if (o instanceof SimpleVersion)
			return compareTo((SimpleVersion) o) == 0;
		else
			return false;
	}
	
	public int hashCode() {
		if (hashCode == null)
			synchronized(this) {
				if (hashCode == null) {
					int hash = 0;
					
					for (int i = 0; i < ver.length; i++)
						hash ^= rotate(ver[i], i * 4);
					
					hashCode = hash;
				}
			}
		
		return hashCode;
	}
	
	private static int rotate(int i, int n) {
		if (n < 0)
			throw new IllegalArgumentException();
		
		n %= 32;
		
		// Rotates left by n bits: the mask picks the top n bits and >>> moves them to the bottom,
		// so rotate(1, 4) is 16, and an index of 8 gives n = 32 % 32 = 0, which means no rotation.
		return (n == 0 || i == 0 ? i : ((i << n) | ((i & (Integer.MIN_VALUE >> (n - 1))) >>> (32 - n))));
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		
		for (int i = 0; i < ver.length; i++) {
			if (i > 0)
				s.append('.');
			
			// Dots are always used, so a version parsed with "-" prints as "1.2", not "1-2".
			s.append(ver[i]);
		}
		
		return s.toString();
	}
}
