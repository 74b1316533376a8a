/*
 * Keeps one TableColumnImpl per column of a TableColumnModel in an array whose slot i holds the
 * column for model index i. Columns are built from the model's column count, or rebuilt for a new
 * model while copying each column's visibility, fixed and sort state. insert and remove replace
 * the array with a resized copy and renumber the shifted columns, so that slot and column index
 * stay equal.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;

import java.util.Arrays;
import java.util.List;

public class TableColumnImplList {

    private TableColumnModel model;
    private TableColumnImpl[] content;
    private final Table table;

    public TableColumnImplList(final TableColumnModel model, final Table table) {
        if (model == null) {
            throw new NullPointerException();
        }
        this.model = model;
        this.table = table;
        init();
    }

    /**
     * Builds a column of its own for each column of the other list, bound to the given model and
     * table, with the visible, fixed and sort state of the other column.
     */
    public TableColumnImplList(final TableColumnModel model,
                               final TableColumnImplList other,
                               final Table table) {
        if (model == null) {
            throw new NullPointerException();
        }
        this.model = model;
        this.table = table;
        // The size follows the other list rather than the new model's column count. Each new
        // column first reads the new model's state for index i, and the copied state then
        // overwrites it; settings still come from the new model.
        this.content = new TableColumnImpl[other.content.length];
        for (int i = 0; i < content.length; ++i) {
            content[i] = new TableColumnImpl(model, table, i);
            content[i].setVisible(other.content[i].isVisible());
            content[i].setFixed(other.content[i].isFixed());
            content[i].setSortMode(other.content[i].getSortMode(), other.content[i].getSortOrder());
        }
    }

    private void init() {
        final int length = model.getColumnCount();
        final TableColumnImpl[] tmp = new TableColumnImpl[length];
        for (int i = 0; i < length; ++i) {
            tmp[i] = new TableColumnImpl(model, table, i);
        }
        this.content = tmp;
    }

    /**
     * Adds count new columns at off, where off may be 0 up to the size, and off equal to the size
     * appends. The model is read for the new indices at this point. Example: with 4 columns,
     * insert(1, 2) keeps slot 0, builds columns 1 and 2, and moves old 1..3 to 3..5, renumbered 3,
     * 4, 5. A count of zero or less does nothing.
     */
    public void insert(final int off, final int count) {
        if (off > content.length) {
            throw new IndexOutOfBoundsException(off + " > " + content.length);
        }
        if (count > 0) {
            final TableColumnImpl[] oldContent = this.content;
            final int length = oldContent.length + count;
            final TableColumnImpl[] newContent = new TableColumnImpl[length];
            if (off > 0) {
                System.arraycopy(oldContent, 0, newContent, 0, off);
            }
            final int end = off + count;
            for (int i = off; i < end; ++i) {
                newContent[i] = new TableColumnImpl(model, table, i);
            }
            if (end < length) {
                // length - end equals the old size - off, the number of columns at or after off.
                System.arraycopy(oldContent, off, newContent, end, length - end);
                for (int i = end; i < length; ++i) {
                    newContent[i].setColumnIndex(i);
                }
            }
            this.content = newContent;
        }
    }

    /**
     * off must be below the size and off + count at most the size; a larger count makes array
     * creation or copying throw. Example: remove(1, 2) on 6 columns keeps slot 0 and moves old
     * 3..5 to 1..3, renumbered 1, 2, 3.
     */
    public void remove(final int off, final int count) {
        if (off >= content.length) {
            throw new IndexOutOfBoundsException(off + " >= " + content.length);
        }
        if (count > 0) {
            final TableColumnImpl[] oldContent = this.content;
            final int length = oldContent.length - count;
            final TableColumnImpl[] newContent = new TableColumnImpl[length];
            if (off > 0) {
                System.arraycopy(oldContent, 0, newContent, 0, off);
            }
            final int end = off + count;
            if (end < oldContent.length) {
                System.arraycopy(oldContent, end, newContent, off, oldContent.length - end);
                // the moved columns now start at off
                for (int i = off; i < length; ++i) {
                    newContent[i].setColumnIndex(i);
                }
            }
            this.content = newContent;
        }
    }

    /**
     * Fixed-size view backed by the current array, so set writes through. Storing a Column that is
     * not a TableColumnImpl throws ArrayStoreException, since the array's runtime type is
     * TableColumnImpl[]. A later insert or remove swaps the array, and the view then no longer
     * follows the list.
     */
    public List<Column> asList() {
        return Arrays.asList((Column[]) this.content);
    }

    /**
     * Note: this returns the internal modifiable array, not a copy
     *
     * @return all columns
     */
    public TableColumnImpl[] getColumns() {
        // insert and remove swap in a new array, so a reference taken before them keeps the old
        // columns.
        return content;
    }

    public int getSize() {
        return content.length;
    }

}
