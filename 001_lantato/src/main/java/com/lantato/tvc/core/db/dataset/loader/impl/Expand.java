/*
 * Builds a structure by loading root rows and expanding them to a configured depth. load takes one
 * of two paths. If an expand mode is set, a generic structure bean gets an expander from
 * ExpanderFactory and, optionally, named filters. Otherwise a configurable structure bean gets the
 * relationship and type patterns, the to and from flags and the two where clauses. Both paths call
 * loadRoots before performExpansion, because performExpansion checks the root count. The settings
 * are kept in ResolvableValue fields that the setters fill, and load resolves them against the
 * context on every call.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.commons.collections.CollectionUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.ConfigurableStructureBean;
import com.lantato.tvc.core.structure.ExpanderFactory;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Expand extends DataLoaderImpl {

    private static final Logger logger = Logger.getLogger(Expand.class);

    /** Inquiry to load the root objects from */
    private String loadRootInquiry;
    /**
     * Resolved with a default of 1. A positive value expands that many levels, 0 expands fully,
     * and a negative value leaves only the roots.
     */
    private final ResolvableValue expandDepth = new ResolvableValue();
    /**
     * Used only on the configurable path, when no expand mode is set; the same holds for the type
     * pattern, to, from and both where clauses.
     */
    private final ResolvableValue relPattern = new ResolvableValue();
    /**
     * A non-blank value selects the ExpanderFactory path, and the pattern, direction and where
     * settings are then never applied.
     */
    private String expandMode;
    /**
     * Stays null until addFilter receives its first non-blank name, so getFilters can return null.
     */
    private List<String> filters;
    /**
     * Passed with the filter names to Filters.getFilters; its setter normalizes the value through
     * StringUtils.nullIfEmpty.
     */
    private String filterOwner;
    private final ResolvableValue typePattern = new ResolvableValue();
    /**
     * Resolved with a default of false, while from defaults to true, so with neither configured
     * only the from side is enabled.
     */
    private final ResolvableValue to = new ResolvableValue();
    private final ResolvableValue from = new ResolvableValue();
    /**
     * Unlike the other settings, both where clauses go through parseExpression in their setters
     * before they are stored.
     */
    private final ResolvableValue relWhere = new ResolvableValue();
    private final ResolvableValue objectWhere = new ResolvableValue();

    /** Number of levels (0 == full) to expand */
    public ResolvableValue getExpandDepth() {
        return expandDepth;
    }

    public void setExpandDepth(final String expandDepth) {
        this.expandDepth.set(expandDepth);
    }

    /** Relationship pattern */
    public ResolvableValue getRelPattern() {
        return relPattern;
    }

    public void setRelPattern(final String relPattern) {
        this.relPattern.set(relPattern);
    }

    /** Type pattern */
    public ResolvableValue getTypePattern() {
        return typePattern;
    }

    public void setTypePattern(final String typePattern) {
        this.typePattern.set(typePattern);
    }

    /** To side of expansion */
    public ResolvableValue getTo() {
        return to;
    }

    public void setTo(final String to) {
        this.to.set(to);
    }

    /** From side of expansion */
    public ResolvableValue getFrom() {
        return from;
    }

    public void setFrom(final String from) {
        this.from.set(from);
    }

    /** WHERE clause for relationships */
    public ResolvableValue getRelWhere() {
        return relWhere;
    }

    public void setRelWhere(final String relWhere) {
        this.relWhere.set(parseExpression(relWhere));
    }

    /** WHERE clause for objects */
    public ResolvableValue getObjectWhere() {
        return objectWhere;
    }

    public void setObjectWhere(final String objectWhere) {
        this.objectWhere.set(parseExpression(objectWhere));
    }

    public String getLoadRootInquiry() {
        return loadRootInquiry;
    }

    public void setLoadRootInquiry(final String loadRootInquiry) {
        this.loadRootInquiry = loadRootInquiry;
    }

    public String getExpandMode() {
        return expandMode;
    }

    public void setExpandMode(final String value) {
        this.expandMode = value;
    }

    public String getFilterOwner() {
        return filterOwner;
    }

    public void setFilterOwner(final String filterOwner) {
        this.filterOwner = StringUtils.nullIfEmpty(filterOwner);
    }

    public List<String> getFilters() {
        return filters;
    }

    /** Add a filter that should be applied */
    public void addFilter(final String filterName) {
        // Blank or whitespace-only names are dropped and the rest are trimmed. Duplicates are not
        // checked, so the same name can be added twice.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(filterName)) {
            if (filters == null) {
                filters = new LinkedList<String>();
            }
            filters.add(filterName.trim());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("About to perform expansion...");
        }

        final String expandMode = getExpandMode();

        // This local copy of the mode decides the branch; a whitespace-only mode counts as unset.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(expandMode)) {
            // Expand mode specified, use generic expander

            final CompositeStructureBean structure = ctx.newStructureBean();
            final View view = structure.getView();
            // The expander is installed on the structure's view before the roots are loaded and
            // expanded.
            view.setExpander(ExpanderFactory.create(expandMode));

            final List<String> filters = getFilters();
            // Filters are applied only when the view is a ConfigurableView; for any other view
            // they are ignored without a warning.
            if (!CollectionUtils.isEmpty(filters) && view instanceof ConfigurableView) {
                // Set filters on view
                final ConfigurableView cv = (ConfigurableView) view;
                cv.setFilters(Filters.getFilters(getFilterOwner(), StringUtils.toStringArray(filters)));
            }

            // Roots must exist before performExpansion, which only warns and returns when the root
            // count is zero.
            loadRoots(ctx, structure);

            performExpansion(structure, getExpandDepth().resolve(ctx, 1));

            return structure;
        }

        final ConfigurableStructureBean structure = ctx.newConfigurableStructureBean();

        loadRoots(ctx, structure);

        // All structure properties are set before performExpansion so that the expansion uses
        // them.
        structure.setRelationshipPattern(getRelPattern().resolve(ctx));
        structure.setTypePattern(getTypePattern().resolve(ctx));
        structure.setTo(getTo().resolve(ctx, false));
        structure.setFrom(getFrom().resolve(ctx, true));
        structure.setRelationshipWhereClause(getRelWhere().resolve(ctx));
        structure.setObjectWhereClause(getObjectWhere().resolve(ctx));

        performExpansion(structure, getExpandDepth().resolve(ctx, 1));

        return structure;
    }

    private void performExpansion(final CompositeStructureBean structure, final int expandDepth)
            throws TVCException {
        // A structure with no roots is returned empty with a warning instead of raising an error.
        if (structure.getRootCount() == 0) {
            logger.warn("There are no root object(s) in the structure");
        } else {
            // For example, a depth of 3 calls expand(3), 0 calls expandFully, and -1 matches
            // neither branch, so nothing is expanded.
            if (expandDepth > 0) {
                structure.expand(expandDepth);
            } else if (expandDepth == 0) {
                structure.expandFully();
            }
        }
    }

    private void loadRoots(final DataLoaderContext ctx, final CompositeStructureBean structure)
            throws TVCException {
        // A configured root inquiry takes precedence, and the input loader is then never
        // consulted.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(loadRootInquiry)) {
            // From expand configuration
            structure.loadRootsFromInquiry(new DefaultInquiry(loadRootInquiry),
                    structure.getEnv());
        } else {
            final TableBean<?> input = getInput(ctx);
            if (input != null) {
                // Only visible rows become roots, so rows hidden by an earlier step are left out.
                // Each root keeps the row's relationship id and object id.
                final Iterator<? extends TableData> i = input.getVisibleTableData();
                while (i.hasNext()) {
                    final TableData data = i.next();
                    structure.addRoot(data.getRelationshipId(), data.getObjectId());
                }
            } else {
                // A missing input leaves the structure without roots, which performExpansion then
                // reports as well.
                logger.warn("No input available!");
            }
        }
    }

}
