/*
 * Base for a data handler whose cells are non-editable HTML cells. createCell makes an empty
 * HtmlCell, and populateCell adds one HTML value to it, sets an optional sort value and passes
 * that value's buffer to the subclass's populateImpl to write into.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.html.io.HtmlBuffer;

/**
 * A handler that operates on HTML values. Use it when the best way to obtain a cell is to build 
 * HTML snippets. 
 * 
 * @deprecated
 */
@Deprecated
public abstract class HtmlHandler implements DataHandler {
    
    @Override
    public abstract void prepareEvaluation(final Column col, final EvaluationInput input);

    @Override
    public final Cell createCell(final Column col, final EvaluatedData ed) {
        return new HtmlCell(col, null);
    }

    @Override
    public final void populateCell(final Cell cell, final EvaluatedData ed) {
        // The cast requires a cell made by createCell.
        final HtmlCell htmlCell = (HtmlCell) cell;
        cell.setEditable(false);
        final HtmlCell.HtmlCellValue value = htmlCell.addHtmlValue();
        final Comparable<? super Object> sortValue = getSortValue(cell, ed);
        if (sortValue != null) {
            value.setSortValue(sortValue);
        }

        populateImpl(cell, value.getHtmlBuffer(), ed);
    }
    
    /**
     * Returning null leaves the sort value unset; subclasses override this to make the column
     * sortable.
     */
    protected Comparable<? super Object> getSortValue(final Cell cell, final EvaluatedData ed) {        
        return null;
    }
    
    protected abstract void populateImpl(final Cell cell, final HtmlBuffer buffer,
            final EvaluatedData ed);
}
