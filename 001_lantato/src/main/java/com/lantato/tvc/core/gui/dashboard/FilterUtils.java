/*
 * Fills a dashboard's filters from selected data. Each filter definition either names a handler,
 * whose cached instance supplies statements and values, or holds an expression parsed into one
 * select statement. getFilteringStatements gathers the distinct statements to select.
 * processFilters runs against selected data, feeds each value through addFilterValue into the
 * dashboard's filters, and reports whether that data passes every filter.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class FilterUtils {

    /**
     * Handler instances are cached by the definition's handler value, so repeated calls reuse one
     * instance instead of creating a new one each time.
     */
    private static final Cache FILTER_HANDLERS = Cache.newNamedCache(
            "dashboardChartFilterHandler",
            new ObjectInstantiator(FilterHandler.class));

    /**
     * Plain String.compareTo, so ordering is case-sensitive: "B" sorts before "a".
     */
    private static final Comparator<Filter.SelectValue> DEFAULT_FILTER_COMPARATOR = new Comparator<Filter.SelectValue>() {

        @Override
        public int compare(Filter.SelectValue o1, Filter.SelectValue o2) {
            return o1.getSelectValue().compareTo(o2.getSelectValue());
        }

    }; // end DEFAULT_FILTER_COMPARATOR

    /**
     * Returns the (cached) handler instance of the given filter.
     */
    private static FilterHandler getFilterHandler(FilterDef f)
            throws TVCException {
        return (FilterHandler) FILTER_HANDLERS.get(f.getHandler());
    }

    /**
     * Retrieve all filtering statements of the dashboard's filters
     * 
     * @param d
     *            dashboard
     * @return filtering statements, or <code>null</code> if the dashboard has
     *         no filters
     * @throws TVCException
     *             exception
     */
    public static Collection<String> getFilteringStatements(Dashboard d)
            throws TVCException {

        // A set, so a statement used by several filters is selected once.
        Set<String> stmts = new HashSet<String>();
        // A null result means the definition has no filter list; an empty set means the list
        // exists but yields nothing.
        if (d.getDefinition().getFilters() != null) {
            for (FilterDef f : d.getDefinition().getFilters()) {
                if (f.getHandler() != null) {
                    FilterHandler handler = getFilterHandler(f);
                    for (String stmt : handler.selects()) {
                        if (!stmts.contains(stmt)) {
                            stmts.add(stmt);
                        }
                    }
                    // Handler-backed filters never use their expression.
                    continue;
                }
                Statement statement = new ParsedStatement(f.getExpression())
                        .get();
                if (!stmts.contains(statement.getStatement())) {
                    stmts.add(statement.getStatement());
                }
            }
            return stmts;
        } else {
            return null;
        }
    }

    // adds the value to the filter, creating the filter if needed
    public static boolean addFilterValue(Dashboard d, Locale locale,
            FilterDef f, String value,
            Comparator<Filter.SelectValue> comparator) {
        // Filters are found by localized label, so two definitions with the same label in a locale
        // share one Filter. The comparator only matters when the filter is first created.
        String label = f.getLabel(locale);
        if (!d.hasFilter(label)) {
            d.addFilter(label, new Filter(label, comparator));
        }
        // A default-includes list wins: the value is included only if listed. Otherwise a
        // default-excludes list includes every value not listed. With neither, values are
        // included. Example: includes {"Open"} makes "Closed" excluded. This only decides a
        // value's flag the first time it is seen.
        boolean isIncluded = true;
        if (f.getDefaultIncludes() != null) {
            isIncluded = f.getDefaultIncludes().contains(value);
        } else if (f.getDefaultExcludes() != null) {
            isIncluded = !f.getDefaultExcludes().contains(value);
        }
        return d.getFilter(label).add(value, isIncluded);
    }

    // registers the selected values in the filters and tells whether they are included
    public static boolean processFilters(Dashboard d, Locale locale,
            SelectedData selectedData) throws TVCException {
        // The data passes only if every filter accepts it.
        boolean included = true;
        if (d.hasFilters()) {
            for (FilterDef f : d.getDefinition().getFilters()) {
                if (f.getHandler() != null) {

                    FilterHandler handler = getFilterHandler(f);
                    Collection<String> values = handler.filterAs(selectedData,
                            locale);
                    // A handler filter accepts the data if at least one of its values is included.
                    // With values "A" excluded and "B" included it passes; an empty values
                    // collection makes it fail.
                    boolean incl = false;
                    for (String value : values) {
                        Comparator<Filter.SelectValue> comparator;
                        // A handler that also implements Comparator orders its own filter's
                        // values.
                        if (handler instanceof Comparator) {
                            comparator = (Comparator<Filter.SelectValue>) handler;
                        } else {
                            comparator = DEFAULT_FILTER_COMPARATOR;
                        }
                        if (addFilterValue(d, locale, f, value,comparator)) {
                            incl = true;
                        }
                    }
                    if (!incl) {
                        included = false;
                    }
                    continue;
                }

                Statement statement = new ParsedStatement(f.getExpression())
                        .get();
                int dataType = selectedData.getDataType(statement);
                Iterator<String> itr = selectedData.getSelectValues(statement
                        .getStatement());
                // A null iterator leaves this filter without values and does not exclude the data.
                if (itr != null) {
                    while (itr.hasNext()) {
                        String value = itr.next();
                        // data type 2: date values are formatted for display
                        if (dataType == 2
                                && !StringUtils.isOnlyWhitespaceOrEmpty(value)) {
                            value = DateUtils.formatForDisplay(value, locale);
                        }
                        // For expression filters every value must be included; one excluded value
                        // fails the data.
                        if (!addFilterValue(d, locale, f, value,DEFAULT_FILTER_COMPARATOR)) {
                            included = false;
                        }
                    }
                }
            }
        }
        return included;
    }
}
