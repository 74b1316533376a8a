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
 * attribute of a category but its title is one of its infos. Each line "NAME: VALUE" of a hit's
 * text is one of its fields.
 *
 * A query is a list of terms that all have to hold: a word (in the text), field:"value" (the
 * field holds the value's words), field>value, field<value, field>=value, field<=value (compared
 * as numbers when both are), NOT term, and (term OR term ...).
 */
package com.exalead.searchapi.xmlv10.client;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	 * Answers the query with the indexed hits that match it, in the order of the query's sort field
	 * or else of the index, at most the query's results set length of them, and the count of all
	 * that match.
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
		List<String> terms = new ArrayList<String>();
		Matcher t = TERM.matcher(query.getQuery());
		while (t.find()) {
			terms.add(t.group());
		}
		List<Element> matches = new ArrayList<Element>();
		for (Element hit : children(index, "hit")) {
			if (all(terms, new int[1], fields(hit))) {
				matches.add(hit);
			}
		}
		final String sort = query.getSortField();
		if (sort != null) {
			final int order = query.isSortAscending() ? 1 : -1;
			Collections.sort(matches, new Comparator<Element>() {
				public int compare(Element a, Element b) {
					return order * compareValues(fields(a).get(sort), fields(b).get(sort));
				}
			});
		}
		List<Hit> hits = new ArrayList<Hit>();
		for (Element hit : matches.subList(0, Math.min(matches.size(), query.getResultsSetLength()))) {
			Map<String, Category> groups = new HashMap<String, Category>();
			for (Element group : children(hit, "group")) {
				groups.put(group.getAttribute("name"), category(group));
			}
			hits.add(new Hit(hit.getAttribute("url"), groups));
		}
		return new SearchAnswer(hits, matches.size());
	}

	private static final Pattern TERM = Pattern.compile("[()]|[^\\s()]+?(:\"[^\"]*\"|[<>]=?[^\\s()]+)|[^\\s()]+");

	/** The terms up to the end or a ")": every one holds, or one of those joined by OR. */
	private static boolean all(List<String> terms, int[] at, Map<String, String> fields) {
		boolean all = true;
		Boolean either = null;
		boolean or = false;
		while (at[0] < terms.size() && !terms.get(at[0]).equals(")")) {
			String term = terms.get(at[0]++);
			if (term.equals("OR")) {
				or = true;
				continue;
			}
			boolean not = term.equals("NOT");
			if (not) {
				term = terms.get(at[0]++);
			}
			boolean holds;
			if (term.equals("(")) {
				holds = all(terms, at, fields);
				at[0]++;
			} else {
				holds = holds(term, fields);
			}
			holds = holds != not;
			if (or) {
				either = either || holds;
			} else {
				all = all && (either == null || either);
				either = holds;
			}
			or = false;
		}
		return all && (either == null || either);
	}

	private static boolean holds(String term, Map<String, String> fields) {
		Matcher m = FIELD_TERM.matcher(term);
		if (!m.matches()) {
			return words(fields.get("")).containsAll(words(term));
		}
		String value = fields.get(m.group(1));
		if (value == null) {
			return false;
		}
		String op = m.group(2);
		if (op.equals(":")) {
			return words(value).containsAll(words(m.group(3)));
		}
		int c = compareValues(value, m.group(3));
		return op.equals(">") ? c > 0 : op.equals("<") ? c < 0 : op.equals(">=") ? c >= 0 : c <= 0;
	}

	private static final Pattern FIELD_TERM = Pattern.compile("([^:<>=]+)(:|>=|<=|>|<)\"?(.*?)\"?");

	private static int compareValues(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (RuntimeException e) {
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	}

	/** The hit's fields ("NAME: VALUE" lines of its text), and its whole text under "". */
	private static Map<String, String> fields(Element hit) {
		Map<String, String> fields = new HashMap<String, String>();
		List<Element> text = children(hit, "text");
		fields.put("", text.isEmpty() ? "" : text.get(0).getTextContent());
		for (String line : fields.get("").split("\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				fields.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		return fields;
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
