/*
 * Builds an autocomplete context whose fields are all set once in the constructor, from a map of
 * request arguments, a handler and the request. The query, limit and three flags are each taken
 * from the arguments when present and otherwise from the handler's defaults. Arguments are kept
 * twice: once split on the pipe character into lists where they contain one, and once as an
 * unsplit copy. This lets getArgList and getArg see different forms of the same key.
 */
package com.lantato.tvc.core.gui.autocomplete.context;

import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AutoCompleteContextImpl implements AutoCompleteContext {
    private static final Logger logger = Logger.getLogger(AutoCompleteContextImpl.class);
	/**
	 * Regex for a literal pipe; the brackets stop it acting as alternation.
	 */
	private static final String ARG_VALUE_DELIMITER = "[\\|]";
	private final String query;
    private final int limit;
    private final boolean isCaseSensitive;
    private final boolean isContains;
    private final boolean isLocalize;
    private final Map<String, Object> args;
    private final Map<String, Object> rawArgs;
    private final HttpServletRequest request;
    private final String objectId;
	private final String relationshipId;

	/**
	 * input and handler must not be null, since each is dereferenced before any check.
	 */
	public AutoCompleteContextImpl(final AutoCompleteHandler handler, final Map<String, Object> input, HttpServletRequest request, String objectId, String relationshipId) {
        this.query           = getQueryString(input);
        this.limit           = getLimit(input, handler.getDefaultLimit());
        this.isCaseSensitive = isCaseSensitive(input, handler.isDefaultCaseSensitive());
        this.isContains      = isContains(input, handler.isDefaultContains());
        this.isLocalize      = isLocalizeAware(input, handler.isDefaultLocalize());
        this.args            = getArgs(input);
        // Unsplit copy read by getArg.
        this.rawArgs         = new HashMap<String, Object>(input);
        this.request         = request;
        this.objectId        = objectId;
        this.relationshipId  = relationshipId;

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Initializing %s", this));
        }
	}

    private String getQueryString(final Map<String, Object> input) {
        String q = null;

        if (input.containsKey(AutoCompleteHandler.QUERY_ARG)) {
            q = input.get(AutoCompleteHandler.QUERY_ARG).toString();
        }

        if (input.containsKey(AutoCompleteHandler.QUERY_ALT_ARG) && q == null) {
            q = input.get(AutoCompleteHandler.QUERY_ALT_ARG).toString();
        }

        return StringUtils.trimToEmpty(q);
	}

    private boolean isCaseSensitive(final Map<String, Object> input, final boolean defaultValue) {
        final Object value = input.get(AutoCompleteHandler.CASE_SENSITIVE_ARG);
        // A present value is interpreted by StringUtils.isTrue, which also gets the handler
        // default as its fallback; an absent value yields the default directly.
        return value != null ? StringUtils.isTrue(value.toString(), defaultValue) : defaultValue;
    }

    private boolean isContains(final Map<String, Object> input, final boolean defaultValue) {
        final Object value = input.get(AutoCompleteHandler.CONTAINS_ARG);
        return value != null ? StringUtils.isTrue(value.toString(), defaultValue) : defaultValue;
    }

    private boolean isLocalizeAware(final Map<String, Object> input, final boolean defaultValue) {
		final Object value = input.get(AutoCompleteHandler.LOCALIZE_ARG);
		return value != null ? StringUtils.isTrue(value.toString(), defaultValue) : defaultValue;
	}

    private int getLimit(final Map<String, Object> input, final int defaultValue) {
        int value = defaultValue;

        if (input.containsKey(AutoCompleteHandler.LIMIT_ARG)) {
            String v = input.get(AutoCompleteHandler.LIMIT_ARG).toString();

            // Text that StringUtils.isInteger rejects leaves the default: limit=abc with a handler
            // default of 100 gives 100, while limit=20 gives 20.
            if (StringUtils.isInteger(v)) {
                value = Integer.parseInt(v);
            }
        }

        return value;
    }

	// String values containing the delimiter are split into lists
	private Map<String, Object> getArgs(final Map<String, Object> input) {
        final Map<String, Object> result = new HashMap<String, Object>();

        for (Map.Entry<String, Object> entry : input.entrySet()) {
        	final String key = entry.getKey();
        	Object value;

        	if (entry.getValue() instanceof String) {
				// "a|b" becomes the list [a, b] and "a" stays a String. "a|" splits to one element
				// because split drops trailing empty strings, so the original "a|" is kept.
				String[] values = ((String) entry.getValue()).split(ARG_VALUE_DELIMITER);

				if (values.length > 1) {
					// Arrays.asList gives a fixed-size list, so callers of getArgList cannot add
					// to it.
					value = Arrays.asList(values);
				} else {
					value = entry.getValue();
				}
			} else {
        		value = entry.getValue();
			}

			result.put(key, value);
		}

		return result;
	}

    public String getQuery() {
        return query;
    }

	public int getLimit() {
        return limit;
    }

	public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    public boolean isContains() {
        return isContains;
    }

    public boolean isLocalize() {
        return isLocalize;
    }

	public Map<String, Object> getArgs() {
        // Read-only view; the lists inside it are the same objects getArgList returns.
        return Collections.unmodifiableMap(args);
    }	

	public String getArg(final String name) {
		if (rawArgs.containsKey(name)) {
			// Reads the unsplit copy, so "a|b" comes back whole; an absent key gives null.
			return rawArgs.get(name).toString();
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getArgList(String name) {
		// A single String is wrapped in a fresh one-element list and a split list is returned as
		// stored. An absent key, or a value of any other type, gives an immutable empty list.
		if (args.containsKey(name)) {
			Object arg = args.get(name);
			if (arg instanceof String) {
				ArrayList<String> items = new ArrayList<String>();
				items.add((String) arg);
				return items;
			}

			if (arg instanceof List) {
				return (List<String>) args.get(name);
			}
		}

		return Collections.emptyList();
	}

	@Override
	public HttpServletRequest getRequest() {
        return request;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

	@Override
	public String getRelationshipId() {
		return relationshipId;
	}

	@Override
    public String toString() {
        // Also written to the debug log by the constructor.
        return String.format("ContextImpl [query=%s, limit=%d, isCaseSensitive=%b, isContains=%b, isLocalize=%b, objectId=%s, relationshipId=%s, args=%s]", query, limit, isCaseSensitive, isContains, isLocalize, objectId, relationshipId, args);
    }
}
