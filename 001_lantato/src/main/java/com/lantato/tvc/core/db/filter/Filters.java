/*
 * Keeps an ordered list of Filter objects and turns it into either a Visuals object or an MQL
 * expand statement. getFilters resolves each name from an XML definition, from a role's workspace,
 * or, when no role is given, keeps it as a name-only placeholder. Two derived values, the visuals
 * and the full-expand flag, are cached. Every method that changes the list clears both, and they
 * are rebuilt on first use. They are transient, so they are also rebuilt after deserialization.
 * getExpandStatement either translates relationship filters into MQL direction and type clauses,
 * or falls back to the filter names taken from the built Visuals.
 */
package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import matrix.db.FilterList;
import matrix.db.Visuals;

public class Filters implements Serializable, Comparable<Filters> {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Filters.class);

	/**
	 * For each name, an XML definition is tried first. Otherwise a blank role yields a
	 * VirtualFilter, and a real role yields the filter of that name from the role's workspace.
	 * Names that resolve to null are logged and skipped, so the result can hold fewer filters than
	 * names. A null names array gives a Filters whose list is null and whose size is 0.
	 */
	public static Filters getFilters(String role, String... names) throws TVCException {
		Filters ret = new Filters();
		if (names != null) {
			boolean noRole = StringUtils.isOnlyWhitespaceOrEmpty(role);
			List<Filter> l = new ArrayList<Filter>(names.length);
			for (String name : names) {
				Filter f = null;
				if (XMLFilterFactory.canLoad(name))
					f = XMLFilterFactory.getFilter(name);
				else if (noRole)
					f = new VirtualFilter(name);
				else
					f = MxFilterFactory.getFilterFromRole(role,name);
				if (f != null)
					l.add(f);
				else
					logger.warn("!!! The filter could not be loaded !!!\n\t\t --> role='" + role + "'" + "\n\t\t --> name='" + name + "'");
			}
			ret.setFilters(l);
		}
		return ret;
	}

	/**
	 * Shared instance that stays empty: both mutators throw UnsupportedOperationException, copy
	 * returns the same object, and readResolve swaps a deserialized copy back to this singleton so
	 * identity holds.
	 */
	public static final Filters EMPTY_FILTERS = new Filters() {
		private static final long serialVersionUID = 1L;

		private Object readResolve() {
			return EMPTY_FILTERS;
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public Filters copy() {
			return this;
		}

		@Override
		public String[] getFilterNames() {
			return StringUtils.EMPTY_STRING_ARRAY;
		}

		@Override
		public void setFilters(List<Filter> filters) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addFilter(Filter filter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isFullExpandSupported() {
			return false;
		}

		@Override
		public Visuals getVisuals() throws TVCException {
			return FilterUtils.EMPTY_VISUALS;
		}
	};

	private List<Filter> filters;
	/**
	 * Null means "not computed yet"; both fields are reset to null whenever the list changes.
	 */
	private transient Boolean canExpandFully;
	private transient Visuals visuals;

	/**
	 * Placeholder that knows only a name: it writes no copy statement and has a null prefix.
	 * getExpandStatement stops translating as soon as it meets one.
	 */
	private static final class VirtualFilter extends Filter {
		private static final long serialVersionUID = 1L;
		
		private final String name;
		
		private VirtualFilter(String name) {
			this.name = name;
		}
		
		@Override
		protected void addCopyFilter(StringBuilder into, String realName) {}
		
		@Override
		protected Filter createCopy() {			
			return new VirtualFilter(name);
		}
		
		@Override
		public String getName() {
			return name;
		}
		
		@Override
		public String getDisplayName(Locale locale) {
			return name;
		}
		
		@Override
		public String getNamePrefix() {
			return null;
		}
	}
	
	/**
	 * When a filter has no display name for the locale, its plain name is used instead, so the
	 * array has one entry per filter.
	 */
	public synchronized String[] getDisplayNames(Locale locale) {
		List<String> l = new ArrayList<String>();
		if (filters != null) {
			Iterator<Filter> i = filters.iterator();
			while (i.hasNext()) {
				Filter f = i.next();
				String name = f.getDisplayName(locale);			
				if (name == null)
					name = f.getName();				
				l.add(name);
			}
		}
		return StringUtils.toStringArray(l);
	}

	/**
	 * Returns a new array each call, so callers cannot change the internal list through it; it is
	 * empty when no list exists.
	 */
	public Filter[] getFilters() {
		if (filters == null)
			return new Filter[0];
		return filters.toArray(new Filter[filters.size()]);
	}

	public synchronized int size() {
		return filters == null ? 0 : filters.size();
	}

	/**
	 * Each filter is copied through Filter.copy. The cached expand flag is carried over, but
	 * visuals stay null, so the copy builds its own on first use.
	 */
	public synchronized Filters copy() {
		Filters f = new Filters();
		if (filters != null && !filters.isEmpty()) {
			for (Filter filter : filters) {
				f.addFilter(filter.copy());
			}
		}
		f.canExpandFully = canExpandFully;
		f.visuals = null;
		return f;
	}

	/**
	 * Names come from the FilterList inside the built Visuals rather than from the Filter objects;
	 * these are the names the fallback filter clause of the expand statement uses.
	 */
	public String[] getDistributedNames() throws TVCException {
		FilterList fl = getVisuals().getFilters();
		String[] ret = new String[fl.size()];
		for (int i = 0; i < fl.size(); i++)
			ret[i] = ((matrix.db.Filter) fl.get(i)).getName();
		return ret;
	}

	public synchronized String[] getFilterNames() {
		if (filters == null || filters.isEmpty())
			return StringUtils.EMPTY_STRING_ARRAY;
		String[] ret = new String[filters.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = filters.get(i).getName();
		return ret;
	}

	/**
	 * Keeps the given list object itself, so later changes made through the caller's reference do
	 * not clear the caches.
	 */
	public synchronized void setFilters(List<Filter> filters) {
		this.filters = filters;
		this.visuals = null;
		this.canExpandFully = null;
	}

	/**
	 * The list is created on the first add; each add invalidates both caches.
	 */
	public synchronized void addFilter(Filter filter) {
		if (filter == null)
			throw new NullPointerException();
		if (null == filters) {
			filters = new ArrayList<Filter>();
		}
		filters.add(filter);
		this.visuals = null;
		this.canExpandFully = null;
	}

	/**
	 * Appends the other instance's Filter objects themselves, not copies. The caches are cleared
	 * only when the other instance actually has a list.
	 */
	public synchronized void addFilters(Filters filters) {
		if (filters == null)
			throw new NullPointerException();
		if (filters.filters != null) {
			if (this.filters == null)
				this.filters = new ArrayList<Filter>();
			this.filters.addAll(filters.filters);
			this.visuals = null;
			this.canExpandFully = null;
		}
	}

	/**
	 * Computed once per list state: an expand direction of 0 gives false, any other value gives
	 * true.
	 */
	public synchronized boolean isFullExpandSupported() {
		if (canExpandFully == null)
			canExpandFully = FilterUtils.getExpandDirection(filters) == 0 ? Boolean.FALSE : Boolean.TRUE;
		return canExpandFully;
	}

	public Visuals getVisuals() throws TVCException {
		return ensureVisuals();
	}

	/**
	 * The field is checked once without the lock and again inside it, so only one thread calls
	 * createVisuals while later reads skip locking.
	 */
	protected Visuals ensureVisuals() throws TVCException {
		if (this.visuals == null) {
			synchronized (this) {
				if (this.visuals == null)
					this.visuals = FilterUtils.createVisuals(filters);
			}
		}
		return this.visuals;
	}

	public static String[] getAvailableFilterNames() throws TVCException {
		return FilterUtils.getFilters();
	}

	public static String[] getAvailableFilterNames(String user) throws TVCException {
		return FilterUtils.getFilters(user);
	}

	
	/**
	 * Builds an MQL expand statement. When translateFiltersToMQL is set, relationship filters
	 * become a direction and type list. Translation is dropped for object filters, for filters
	 * without a role, for a where clause with more than one filter, or for different types in each
	 * direction, and then the distributed filter names are used instead. levels: 0 gives all, a
	 * positive value gives that depth, a negative one gives end.
	 */
	public String getExpandStatement(String objectId, int levels, String objectWhereClause, String relationshipWhereClause, boolean translateFiltersToMQL, char delimiter) throws TVCException {
		if (objectId == null)
			throw new TVCException("Unable to expand node as no object ID");
		StringBuilder mql = new StringBuilder().append("escape expand businessobject ").append(objectId);
		// add filters...
		boolean translated = false;
		String fltRelWhere = null;
		// Translation runs under the instance lock so the list cannot change while it is being
		// read.
		if (translateFiltersToMQL) {
			synchronized (this) {
				if (filters != null && !filters.isEmpty()) {
					boolean from = false, to = false;
					Set<String> fromTypes = new HashSet<String>(), toTypes = new HashSet<String>();
					boolean allFrom = false, allTo = false;
					// Starts as true and is set back to false by any filter that cannot be
					// expressed, which then selects the name-based fallback below.
					translated = true;
					for (int i = 0; i < filters.size(); i++) {
						Filter def = filters.get(i);
						if (def.isAppliesToObject()) {
							if (logger.isDebugEnabled())
								logger.debug("Aborted translation of filters to MQL since the filter '" + def.getName() + "' applies to businessobjects " + "(currently not supported)!");
							translated = false;
							break;
						} else if (def instanceof VirtualFilter) {
							// Only the name of a filter without a role is known, so the user's own
							// filter of that name does the expand.
							translated = false;
							break;
						} else {
							// Filter applies to relationships...
							from |= def.isFrom();
							to |= def.isTo();
							// The pattern is split on commas and each part trimmed. "*" or a
							// missing pattern means all types in that filter's directions. For
							// example, "A, B,*" on a from filter gives fromTypes {A, B} and
							// allFrom true.
							String type = def.getTypePattern();
							if (type != null) {
								String[] patterns = StringUtils.split(type, ",");
								for (String pattern : patterns) {
									String s = pattern.trim();
									if ("*".equals(s)) {
										if (def.isFrom())
											allFrom = true;
										if (def.isTo())
											allTo = true;
									} else {
										if (def.isFrom())
											fromTypes.add(s);
										if (def.isTo())
											toTypes.add(s);
									}
								}
							} else {
								if (def.isFrom())
									allFrom = true;
								if (def.isTo())
									allTo = true;
							}
							// A where clause can only be carried over when it belongs to the
							// single filter in the list; it is kept in fltRelWhere and ANDed in
							// later.
							String where = def.getWhereClause();
							if (where != null) {
								if (filters.size() > 1) {
									if (logger.isDebugEnabled())
										logger.debug("Aborted translation of filters to MQL since the filter '" + def.getName() + "' contains a where expression " + "(more than one filter is used)!");
									translated = false;
									break;
								} else {
									fltRelWhere = where;
								}
							}
						}
					}
					if (translated) {
						Set<String> types = null;
						// With both directions, neither " from" nor " to" is written, and the
						// translation holds only if the all-types flags match and, unless both are
						// set, the type sets are equal. For example, from {A} with to {A}
						// combines, but from {A} with to {B} falls back to filter names. The else
						// branch (" to") is taken whenever no filter set from.
						if (from) {
							if (to) {
								if (allFrom == allTo && (allFrom == true || fromTypes.equals(toTypes))) {
									// can combine
									translated = true;
								} else {
									// cannot combine...
									if (logger.isDebugEnabled())
										logger.debug("Aborted translation of filters to MQL since the sum of the filters expand different types of rels in different directions!");
									translated = false;
								}
							} else {
								translated = true;
								mql.append(" from");
							}
							// When both directions combine, fromTypes stands for both sides, since
							// it equals toTypes unless all types are allowed.
							if (!allFrom)
								types = fromTypes;
						} else {
							translated = true;
							mql.append(" to");
							if (!allTo)
								types = toTypes;
						}
						// All types go into one quoted, comma-joined relationship list. HashSet
						// order decides their sequence, and an empty set adds no relationship
						// clause at all.
						if (translated && types != null && !types.isEmpty()) {
							mql.append(" relationship \"");
							Iterator<String> j = types.iterator();
							while (j.hasNext()) {
								String type = j.next();
								mql.append(MQLUtils.escapeString(type));
								if (j.hasNext())
									mql.append(",");
							}
							mql.append("\"");
						}
					}
				}
			}
		}
		// Fallback: the distributed names are joined into one quoted filter clause; nothing is
		// appended when Visuals lists none.
		if (!translated) {
			String[] filterNames = getDistributedNames();
			if (filterNames != null && filterNames.length > 0) {
				StringBuilder tmp = null;
				for (String filterName : filterNames) {
					if (tmp != null)
						tmp.append(",");
					else {
						tmp = new StringBuilder();
						tmp.append(" filter \"");
					}
					tmp.append(MQLUtils.escapeString(filterName));
				}
				if (tmp != null)
					mql.append(tmp.append("\"").toString());
			}
		}
		mql.append(" recurse to ");
		if (levels == 0) // All
			mql.append("all");
		else if (levels > 0) // Use value
			mql.append(String.valueOf(levels));
		else
			// End
			mql.append("end");
		// Add select statement
		mql.append(" terse");
		// A blank object where clause adds nothing, while the relationship id is always selected.
		boolean hasObjectWhere = !StringUtils.isOnlyWhitespaceOrEmpty(objectWhereClause);
		if (hasObjectWhere)
			mql.append(" select businessobject where \"").append(MQLUtils.escapeString(objectWhereClause)).append("\"");
		mql.append(" select relationship id");
		// Now, if we have any relationship where's, then combine and add them!
		if (fltRelWhere != null) {
			if (StringUtils.isOnlyWhitespaceOrEmpty(relationshipWhereClause))
				relationshipWhereClause = fltRelWhere;
			else
				relationshipWhereClause = "(" + relationshipWhereClause + ") && (" + fltRelWhere + ")";
		}
		if (!StringUtils.isOnlyWhitespaceOrEmpty(relationshipWhereClause))
			mql.append(" where \"").append(MQLUtils.escapeString(relationshipWhereClause)).append("\"");
		mql.append(" dump ").append(delimiter);
		return mql.toString();
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + paramString() + "]";
	}

	protected synchronized String paramString() {
		StringBuilder buf = new StringBuilder();
		if (filters != null) {
			Iterator<Filter> itr = filters.iterator();
			int i = 0;
			while (itr.hasNext()) {
				Filter f = itr.next();
				if (i > 0)
					buf.append("\n");
				buf.append("Filter ").append(i + 1).append("={").append(f.paramString());
				buf.append("}");
				i++;
			}
		}
		return buf.toString();
	}

	/**
	 * Accepts any Filters or subclass instance, and equality is decided by compareTo returning 0.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!Filters.class.isAssignableFrom(o.getClass()))
			return false;
		return compareTo((Filters) o) == 0;
	}

	/**
	 * A null list sorts before any list, so a null list and an empty list are not equal. Two lists
	 * are compared element by element through CompareUtils.
	 */
	@Override
	public int compareTo(Filters f) {
		Filter[] c1 = filterArray();
		Filter[] c2 = f.filterArray();
		if (c1 != null && c2 != null)
			return CompareUtils.compare(c1, c2);
		if (c1 == null && c2 == null)
			return 0;
		if (c1 == null)
			return -1;
		return 1;
	}

	/**
	 * Snapshot taken under the lock so compareTo can read another instance without holding both
	 * locks.
	 */
	private synchronized Filter[] filterArray() {
		return filters == null ? null : filters.toArray(new Filter[filters.size()]);
	}
}
