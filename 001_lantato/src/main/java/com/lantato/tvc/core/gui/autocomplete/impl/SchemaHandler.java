package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.SchemaInfo;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Autocomplete handler for admin objects such as persons, roles and groups. The query is matched
 * against the filter text of each entry from {@link #getSchemaNames(AutoCompleteContext)}; the
 * admin object it names must then pass the match predicates, and each object is offered once.
 */
public abstract class SchemaHandler<T extends SchemaInfo> extends AutoCompleteHandler {

	/**
	 * The request argument key for whether the object id should be returned instead of the name.
	 */
	private static final String RETURN_OID = "returnOid";

	/**
	 * @return a collection of one entry per name
	 */
	protected static Collection<FilterEntry> asFilterEntries(List<String> names) {
		Collection<FilterEntry> entries = new ArrayList<FilterEntry>(names.size());
		for (String name : names) {
			// Names are trimmed; a null name in the list throws NullPointerException.
			entries.add(new FilterEntry(name.trim()));
		}
		return entries;
	}

	@Override
	public Result process(AutoCompleteContext ctx) throws TVCException {
		Result result = new Result(ctx);
		boolean returnOid = StringUtils.isTrue(ctx.getArg(RETURN_OID));
		PredicateList<T> predicates = new PredicateList<T>();
		addMatchPredicate(ctx, predicates);

		// Several entries may name the same object, e.g. a user name and a full name.
		Set<String> seen = new HashSet<String>();
		Iterator<FilterEntry> entries = getSchemaNames(ctx);
		// A null iterator is treated as no entries.
		while (entries != null && entries.hasNext()) {
			FilterEntry entry = entries.next();
			// Checking seen before getInstance avoids loading an object that was already offered.
			if (!matches(ctx, entry.getFilterText()) || seen.contains(entry.getActualName())) {
				continue;
			}
			T t = getInstance(entry.getActualName());
			if (t != null && predicates.evaluate(t)) {
				// Marked only once the object is offered, so a rejected object may be looked up
				// again through another entry.
				seen.add(entry.getActualName());
				// A true return means the limit is reached.
				if (process(getActualName(returnOid, t), getDisplayName(t), result)) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The text matches when it starts with the query, or contains it when the context allows.
	 */
	private static boolean matches(AutoCompleteContext ctx, String text) {
		String query = ctx.getQuery();
		if (text == null || query == null) {
			// A null query matches every non-null text; a null text never matches.
			return text != null;
		}
		if (!ctx.isCaseSensitive()) {
			// Lowercasing uses the default locale.
			text = text.toLowerCase();
			query = query.toLowerCase();
		}
		return ctx.isContains() ? text.contains(query) : text.startsWith(query);
	}

	/**
	 * Adds the predicates an object must pass; by default only that it is not excluded.
	 */
	protected void addMatchPredicate(AutoCompleteContext ctx, PredicateList<T> target) throws TVCException {
		target.add(new Predicate<T>() {
			@Override
			public boolean evaluate(T t) {
				return !canExclude(t);
			}
		});
	}

	/**
	 * @return true if the object is one of the excluded schemas
	 */
	protected boolean canExclude(T t) {
		Collection<FilterEntry> excluded = getExcludedSchemas();
		// An excluded entry excludes the object only when its filter text and its actual name both
		// equal the object's name.
		return excluded != null && excluded.contains(new FilterEntry(t.getName()));
	}

	/**
	 * Adds the option to the result.
	 * 
	 * @return true if no more options are wanted
	 */
	protected boolean process(String actualName, String displayName, Result result) {
		return result.filter(actualName, displayName);
	}

	protected String getActualName(boolean returnOid, T t) throws TVCException {
		// returnOid is ignored here; the name is returned either way.
		return t.getName();
	}

	protected String getDisplayName(T t) throws TVCException {
		return t.getName();
	}

	protected abstract Collection<FilterEntry> getExcludedSchemas();

	protected abstract T getInstance(String name) throws TVCException;

	protected abstract Iterator<FilterEntry> getSchemaNames(AutoCompleteContext ctx) throws TVCException;
}
