package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.gui.table.impl.ConfigurableColumn;
import com.lantato.tvc.core.gui.table.impl.ConfigurableTable;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

/**
 * Simple boolean filter on the data.
 * <br>
 * Table cell filter.
 */
public class Filter extends DataLoaderImpl {

    private static final Logger logger = Logger.getLogger(Filter.class);

    /** The filtering expression */
    private final ResolvableValue expression = new ResolvableValue();

    /**
     * Defaults to object data; set false to evaluate the expression on relationship data of
     * structure rows.
     */
    private boolean objectFilter = true;

    public ResolvableValue getExpression() {
        return expression;
    }

    public void setExpression(final String expression) {
        this.expression.set(expression);
    }

    public boolean isObjectFilter() {
        return objectFilter;
    }

    /**
     * Indicates whether or not to use object(true) or relationship(false) data.
     * Only applies to structure data.
     */
    public void setObjectFilter(final boolean objectFilter) {
        this.objectFilter = objectFilter;
    }

    @Override
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to filter data [expression=%s]", getExpression()));
        }

        TableBean<?> t = getInput(ctx);
        if (t != null) {
            final String expr = getExpression().resolve(ctx);
            // A blank resolved expression leaves the input unchanged instead of hiding every row.
            if (!StringUtils.isOnlyWhitespaceOrEmpty(expr)) {
                t = doFilter(t, expr, isObjectFilter());
            }
        } else {
            logger.warn("No input available!");
        }

        return t;
    }

    /**
     * Performs the actual filtering by hiding records (from the table)
     * that does not match the specified expression.
     * May be overriden to change the default behaviour of the filter operation.
     *
     * @param t the table to filter
     * @param expression the filter expression
     * @param objectFilter indicates if object filter should be done
     * @return the affected table
     * @throws TVCException
     */
    protected TableBean<?> doFilter(final TableBean<?> t, final String expression,
            final boolean objectFilter) throws TVCException {
        // Assumes the input's view is a ConfigurableView; any other view type throws
        // ClassCastException here.
        final ConfigurableView view = (ConfigurableView) t.getView();

        final ConfigurableTable ct = new ConfigurableTable();
        final ColumnSettingsImpl cs = new ColumnSettingsImpl();
        cs.setCellShowableExpression(expression);

        final ConfigurableColumn cc = ct.addColumn(cs, t.getEnv());
        // The cell value comes from "exists" and the cell is only shown when the filter expression
        // holds, so an empty cell marks a non-matching row.
        cc.setExpression("exists");
        cc.setUsesBusinessObject(objectFilter);

        // Initialize table column for overridden expression
        cc.init();

        // Set dynamic table as the active table of the view
        view.setActiveTable(ct);

        // Validate and filter data
        t.validate(t.getEnv());

        // Hide data rows
        int filtered = 0;
        int tot = 0;
        // Only rows still visible are counted, so tot covers the rows that entered this filter,
        // not the whole table.
        final Iterator<? extends TableData> itr = t.getVisibleTableData();
        while (itr.hasNext()) {
            final TableData data = itr.next();
            final Cell cell = data.getCell(0);
            if (!cell.hasValues()) {
                data.setVisible(false);
                filtered++;
            }
            tot++;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("%d/%d rows filtered out",
                    Integer.valueOf(filtered), Integer.valueOf(tot)));
        }

        return t;
    }

}
