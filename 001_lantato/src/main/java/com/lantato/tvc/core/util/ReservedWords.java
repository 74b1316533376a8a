/*
 * Answers whether a word is on a reserved list that is read from the class-path resource
 * ReservedWords.txt on the first lookup and then kept for the life of the class. Lookups ignore
 * case, and a missing resource leaves the list empty, so every word then counts as not reserved.
 */
package com.lantato.tvc.core.util;

import com.lantato.tvc.log4j.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.TreeSet;

public class ReservedWords {
	private static final Logger	logger	= Logger.getLogger(ReservedWords.class);
	/**
	 * Filled lazily by getWordSet; stays null until the first call to isReserved with a non-null
	 * word.
	 */
	private static Set<String>	words;
	
	private ReservedWords() {
	}
	
	/**
	 * A null word returns false without loading the list.
	 */
	public static boolean isReserved(String word) {
		if (word != null)
			return getWordSet().contains(word);
		
		return false;
	}
	
	private static Set<String> getWordSet() {
		if (words == null) {
			// The lock is taken only while the set is still null, and the check is repeated inside
			// it so that two first callers build the set only once.
			synchronized (ReservedWords.class) {
				if (words == null)
					words = createWordSet();
			}
		}
		
		return words;
	}
	
	private static Set<String> createWordSet() {
		// CASE_INSENSITIVE_ORDER makes contains ignore case, so "Select" matches a listed
		// "select".
		Set<String> words = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		// The name is resolved relative to this class's package; null means the resource is absent
		// and an empty set is returned.
		InputStream in = ReservedWords.class.getResourceAsStream("ReservedWords.txt");
		
		if (in != null) {
			if (logger.isDebugEnabled())
	        	logger.debug("About to initialize the reserved words list");
			
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String s;
				boolean insideCommentSection = false;
				
				// Lines are trimmed first, so an indented "# note" is still skipped as a comment.
				while ((s = br.readLine()) != null) {
					s = s.trim();
					
					if (!insideCommentSection) {
						if (s.startsWith("//") || s.startsWith("#"))
							continue;
						
						int pos = s.indexOf("/*");
						if (pos != -1) {
							insideCommentSection = true;
							
							if (pos == 0)
								continue;
							else
								s = s.substring(0, pos);
						}
					}
					else {
						int pos = s.indexOf("*/");
						if (pos != -1) {
							insideCommentSection = false;
							
							if (pos + 2 == s.length())
								continue;
							else
								s = s.substring(pos + 2);
						}
						else
							continue;
					}
					
					words.add(s);
				}
				
				if (logger.isDebugEnabled())
		        	logger.debug("Reserved word list initialized successfully [wordCount=" +
		        		words.size() + "]");
			}
			catch (IOException ioe) {
				// On a read error the words read so far are kept, and that partial set is cached
				// like a complete one.
				logger.warn("Problem to load the reserved words list", ioe);
			}
		}
		
		return words;
	}
}
