package com.lantato.tvc.core.gui.chart;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.TableBean;

/**
 * A chart provider implementation that use a predefined table to render the
 * chart on. Note that in order to use this class, it must be initialized and
 * set on the request context <b>before</b> a renderer action is called,
 * otherwise the chart cannot possible render as expected. Also note that this
 * subclass will skip all the creating and loading of tables and table beans and
 * by these means directly return what is set as table bean and that all
 * modifications of it must be handled by caller and not inside
 * {@link #createData()}.
 *
 */
public class TableBeanChartProvider extends DefaultChartProvider {

    private final TableBean<?> table;

    /**
     * The bean is returned as is on every render, so the caller must load and validate it
     * beforehand.
     */
    public TableBeanChartProvider(final TableBean<?> table) {
        this.table = table;
    }

    /**
     * Skips all loading and view setup; prepare() still looks up the configured columns in this
     * bean.
     */
    @Override
    protected TableBean<?> createData() throws TVCException {
        return table;
    }


}
