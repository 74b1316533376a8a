/*
 * Adapts a Query to the Inquiry contract so that query hits can be loaded as a ListResult. The ids
 * the query selects are wrapped by QueryLineEnumeration, which presents each id as a ParsedLine
 * for ListResult. Structure evaluation is not supported, and the name, format, pattern and
 * argument getters return null.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Format.ParsedLine;

import java.util.Enumeration;
import java.util.Map;
import java.util.NoSuchElementException;

public class QueryInquiry implements Inquiry {
	
	private final Query query;
	
	public QueryInquiry(final Query query) {
		this.query = query;
	}
	
	public QueryInquiry(final String type, final String name, final String revision) {
		query = Query.newInstance();
		query.setTypePattern(type);
		query.setNamePattern(name);
		query.setRevPattern(revision);
	}
	
	public QueryInquiry(final String type, final String name, final String revision, final String vault, final String owner, final String text, final String format, final String where, final boolean expand, final int limit) {
		query = Query.newInstance();
		query.setTypePattern(type);
		query.setNamePattern(name);
		query.setRevPattern(revision);
		query.setVaultPattern(vault);
		query.setOwnerPattern(owner);
		query.setSearchText(text);
		query.setSearchFormat(format);
		query.setWhere(where);
		query.setExpandType(expand);
		query.setQueryLimit(limit);
	}
	
	public String getName() {
		return null;
	}
	
	public Format getFormat() {
		return null;
	}
	
	public String getPattern() {
		return null;
	}
	
	public Map<String,String> getArguments() {
		return null;
	}
	
	public boolean canEvaluateList() {
		return true;
	}
	
	public boolean canEvaluateStructure() {
		return false;
	}
	
	/**
	 * The environment is not used; results come only from the patterns set on the query.
	 */
	public ListResult evaluateList(final Environment env) throws TVCException {
		return new ListResult(new QueryLineEnumeration(query.selectId()));
	}
	
	public StructureResult evaluateStructure(final Environment env) throws TVCException {
		throw new TVCException("Can't evaluate structure");
	}
	
	/**
	 * Acts as both the enumeration and the single ParsedLine it hands out: each nextElement call
	 * overwrites next and returns this, so a line must be read before advancing, which ListResult
	 * does.
	 */
	private static class QueryLineEnumeration implements Enumeration<ParsedLine>, ParsedLine {
		
		private final String[] objectIds;
		private int index = 0;
		private String next;
		
		public QueryLineEnumeration(final String[] objectIds) {
			this.objectIds = objectIds;
		}
		
		public boolean hasMoreElements() {
			return index < objectIds.length;
		}
		
		public ParsedLine nextElement() {
			if (!hasMoreElements()) {
				throw new NoSuchElementException();
			}
			
			// For ids {"a", "b"}, the first call sets next to "a" and index to 1, the second sets
			// next to "b" and index to 2, after which hasMoreElements is false.
			next = objectIds[index++];
			return this;
		}
		
		public String getLevel() {
			return null;
		}
		
		public String getRelid() {
			return null;
		}
		
		public String getOid() {
			return next;
		}
		
		public String getDir() {
			return null;
		}
		
		public boolean isValid() {
			return next != null;
		}
	}
	
}
