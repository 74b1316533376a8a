/*
 * Runs a keyword search against an Exalead search API and converts the answer into
 * ExaleadSearchResult hits with facet groups and categories. The endpoint is fixed at construction
 * from TVC configuration, while sort settings may change before evaluate is called. Each evaluate
 * builds a new client, sends one query and returns fresh results. clone and the copy constructor
 * carry all settings over.
 */
package com.lantato.tvc.core.exalead;

import com.exalead.searchapi.xmlv10.client.Category;
import com.exalead.searchapi.xmlv10.client.Hit;
import com.exalead.searchapi.xmlv10.client.SearchAPIVersion;
import com.exalead.searchapi.xmlv10.client.SearchAnswer;
import com.exalead.searchapi.xmlv10.client.SearchClient;
import com.exalead.searchapi.xmlv10.client.SearchClientException;
import com.exalead.searchapi.xmlv10.client.SearchClientFactory;
import com.exalead.searchapi.xmlv10.client.SearchQuery;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import java.net.MalformedURLException;
import java.util.Properties;

public class ExaleadQuery implements Cloneable {
	
	private static final Logger logger = Logger.getLogger(ExaleadQuery.class);
	
	private final String query;
	private final int searchResultLength;
	private final String url;
	private String sortField;
	private boolean sortAscending;
	
	public ExaleadQuery(String query, int searchResultLength) {
		this.query					= query;
		this.searchResultLength		= searchResultLength;
		// Parameters from TVC configuration
		String host = TVCSystem.getInstance().getProperty("tvc.core.exalead.host", "127.0.0.1");
		String port = TVCSystem.getInstance().getProperty("tvc.core.exalead.port", "19010");		
		url = "http://"+ host +":"+ port +"/search-api/search";
	}
	
	public ExaleadQuery(ExaleadQuery query) {
		this.query				= query.query;
		this.searchResultLength	= query.searchResultLength;
		this.url				= query.url;
		this.sortField			= query.sortField;
		this.sortAscending		= query.sortAscending;
	}
	
	public ExaleadSearchResult evaluate() throws TVCException {
		
		Properties config = new Properties();
		config.put("dom_parsing.keep_namespaces", "false");
		
		SearchClient client;
		try {
			// A client is created on every call; a malformed URL surfaces as TVCException.
			client = SearchClientFactory.createSearchClient(
					url, 
					SearchAPIVersion.XMLV10_50, 
					config
			);
		} catch (MalformedURLException e) {
			throw new TVCException(e);
		}
				
		SearchQuery query = new SearchQuery(this.query);
		// The language is always English and the result length caps the hits returned, while the
		// total count set below still covers every match.
		query.setLanguage("en");
		query.setResultsSetLength(searchResultLength);
		// Sorting is requested only when a field was set.
		if (sortField != null) {
			query.setSort(sortField, sortAscending);
		}
		
		if(logger.isDebugEnabled()) 
			logger.debug("About to query Exalead["+ query +"]");
		long t0 = System.currentTimeMillis();
		SearchAnswer answer;
		try {
			answer = client.getResultsAsSimplifiedObject(query);
		} catch (SearchClientException e) {
			throw new TVCException(e);
		}
		if(logger.isInfoEnabled()) 
			logger.info("Exalead returned "+ answer.getHits().size()+ " hits in "
				+ (System.currentTimeMillis() - t0) +"ms");
		
		ExaleadSearchResult result = new ExaleadSearchResult();
		result.setTotalCount(answer.getNhits());
				
		for(Hit hit : answer.getHits()) {
			String oid = hit.getUrl();
			ExaleadHit h = new ExaleadHit(oid);
			// Only categories under the facets group are read. Each top-level category becomes a
			// group, and its children become categories whose path joins the group path and the
			// child path with a slash; for example, group "type" and child "Part" give
			// "type/Part".
			for (Category category: hit.getCategoryGroup("facets").getCategories() ) {
				ExaleadCategoryGroup grp = new ExaleadCategoryGroup(getPath(category), getCount(category));
				for(Category sub : category.getCategories()) {
					String facet = String.format("%s/%s", grp.getPath(), getPath(sub));
					String title = sub.getTitle();
					int value = getCount(sub);
					grp.addCategory(new ExaleadCategory(facet, title, value));
				}
				h.addGroup(grp);
			}
			result.addHit(h);
		}
		
		return result;
				
	}
	
	public String getQuery() {
		return query;
	}
	
	/**
	 * Orders the hits by the given field (none: the order of the search answer).
	 */
	public void setSort(String field, boolean ascending) {
		this.sortField = field;
		this.sortAscending = ascending;
	}
	
	private static int getCount(Category category) {
		// The count comes from the category's info map; a missing or non-numeric value counts as
		// 0, so "12" gives 12 and "n/a" gives 0.
		String count = (String)category.getInfos().get("count");
		if(count != null) {
			try {
				return Integer.parseInt(count);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}
	
	private static String getPath(Category category) {
		return (String)category.getInfos().get("path");
	}

	@Override
	public ExaleadQuery clone() {
		return new ExaleadQuery(this);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ExaleadQuery other = (ExaleadQuery) obj;
		// Two queries are equal when their query strings match, with null matching null; hashCode
		// uses the same string, so the two stay consistent.
		if (query == null ? other.query != null : !query.equals(other.query)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return query == null ? 0 : query.hashCode();
	}
	
}
