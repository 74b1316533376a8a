/*
 * Stand-in for the Exalead Search API client class SearchClient, which can't be had. There is no
 * search server: the client reads the indexed documents from its URL (any URL the JDK opens) at
 * each query, in this shape:
 *
 *   <index>
 *     <hit url="the hit's url">
 *       <text>the text searched</text>
 *       <group name="facets">
 *         <category title="Type" path="type" count="2">
 *           <category title="Part" path="Part" count="2"/>
 *         </category>
 *       </group>
 *     </hit>
 *   </index>
 *
 * A hit has any number of groups, a group and a category any number of categories; every
 * attribute of a category but its title is one of its infos.
 */
package com.exalead.searchapi.xmlv10.client;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SearchClient {

	private final URL url;

	SearchClient(URL url) {
		this.url = url;
	}

	/**
	 * Answers the query with the indexed hits whose text holds every word of the query (case
	 * ignored), at most the query's results set length of them.
	 */
	public SearchAnswer getResultsAsSimplifiedObject(SearchQuery query) throws SearchClientException {
		Element index;
		try {
			InputStream in = url.openStream();
			try {
				index = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new SearchClientException("Cannot read the index at " + url, e);
		}
		Set<String> words = words(query.getQuery());
		List<Hit> hits = new ArrayList<Hit>();
		for (Element hit : children(index, "hit")) {
			if (hits.size() >= query.getResultsSetLength()) {
				break;
			}
			List<Element> text = children(hit, "text");
			if (!text.isEmpty() && words(text.get(0).getTextContent()).containsAll(words)) {
				Map<String, Category> groups = new HashMap<String, Category>();
				for (Element group : children(hit, "group")) {
					groups.put(group.getAttribute("name"), category(group));
				}
				hits.add(new Hit(hit.getAttribute("url"), groups));
			}
		}
		return new SearchAnswer(hits);
	}

	private static Set<String> words(String s) {
		Set<String> words = new HashSet<String>(Arrays.asList(s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
		words.remove("");
		return words;
	}

	private static Category category(Element e) {
		Map<String, String> infos = new HashMap<String, String>();
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			infos.put(a.getName(), a.getValue());
		}
		infos.remove("title");
		List<Category> categories = new ArrayList<Category>();
		for (Element c : children(e, "category")) {
			categories.add(category(c));
		}
		return new Category(e.getAttribute("title"), infos, categories);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				children.add((Element) n);
			}
		}
		return children;
	}
}
