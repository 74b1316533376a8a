/*
 * Toolbar made of numbered rows, each an ordered list of toolbar items, plus a container id, a
 * default button click handler and resources. Rows are created lazily by getRow, and counting and
 * lookup walk the rows in order through the items' visitor protocol. toJSON emits one object with
 * the settings and one array per non-empty row.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.resource.Resources;
import com.lantato.tvc.core.gui.toolbar.Item;
import com.lantato.tvc.core.gui.toolbar.Toolbar;
import com.lantato.tvc.core.gui.toolbar.ToolbarItem;
import com.lantato.tvc.core.gui.toolbar.ToolbarRow;
import com.lantato.tvc.core.gui.toolbar.Visitor;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of {@link Toolbar}.
 */
public class ToolbarImpl implements Toolbar {

    /**
     * Rows carry no Type annotation, and toJSON writes only their items, so a row's own item
     * fields are never serialised.
     */
    private static final class ToolbarRowImpl extends
            CompositeToolbarItem<ToolbarItem> implements ToolbarRow {
    }

    private final List<ToolbarRow> rows = new ArrayList<ToolbarRow>(3);
    private String containerId;
    private String buttonOnClick;
    private final Resources resources = new Resources();

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public void visit(Visitor visitor) {
        loop: for (ToolbarRow row : rows) {
            for (ToolbarItem item : row) {
                // Only TERMINATE or SKIP_SIBLINGS from a top-level item stops the visit, and it
                // ends the walk over all remaining rows, not just the current row.
                switch (item.accept(visitor)) {
                case TERMINATE:
                case SKIP_SIBLINGS:
                    break loop;
                default:
                    continue;
                }
            }
        }
    }

    @Override
    public String getContainerId() {
        return containerId;
    }

    @Override
    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    @Override
    public String getButtonOnClick() {
        return buttonOnClick;
    }

    @Override
    public void setButtonOnClick(String buttonOnClick) {
        this.buttonOnClick = buttonOnClick;
    }

    @Override
    public Iterator<ToolbarRow> iterator() {
        return rows.iterator();
    }

    @Override
    public ToolbarRow getFirstRow() {
        return getRow(0);
    }

    @Override
    public ToolbarRow getLastRow() {
        // An empty toolbar gets its first row created, so this never returns null.
        return rows.isEmpty() ? getRow(0) : rows.get(rows.size() - 1);
    }

    @Override
    public ToolbarRow getRow(int index) {
        if (index < 0) {
            throw new IllegalArgumentException(String.format(
                    "%d must be >= 0", index));
        }
        // Missing rows up to the index are filled in; for example with no rows, getRow(2) creates
        // three empty rows and returns the last one.
        while (index >= rows.size()) {
            rows.add(new ToolbarRowImpl());
        }
        return rows.get(index);
    }

    @Override
    public ToolbarRow removeRow(int index) {
        // Out-of-range indexes, including negative ones, yield null rather than an exception.
        if (index >= 0 && index < rows.size()) {
            return rows.remove(index);
        }
        return null;
    }

    @Override
    public boolean removeRow(ToolbarRow row) {
        return rows.remove(row);
    }

    public boolean isEmpty() {
        // True when there are no rows or every row is empty; empty rows alone do not count as
        // content.
        for (ToolbarRow row : rows) {
            if (!row.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    public int size() {
        final int[] ret = { 0 };
        visit(new Visitor() {
            @Override
            public Result visit(Item anItem) {
                // accept descends into containers, so nested children are counted as well as
                // top-level items.
                ret[0]++;
                return Result.CONTINUE;
            }
        });
        return ret[0];
    }

    @Override
    public boolean remove(ToolbarItem item) {
        for (ToolbarRow row : rows) {
            if (row.remove(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contains(final String id) {
        return findById(id) != null;
    }

    @Override
    public ToolbarItem findById(final String id) {
        if (id == null) {
            throw new IllegalArgumentException("id may not be null");
        }

        final ToolbarItem[] found = new ToolbarItem[1];

        visit(new Visitor() {
            @Override
            public Result visit(Item item) {
                // The first match in row order, searched depth-first, wins; TERMINATE stops the
                // walk at once.
                if (item instanceof ToolbarItem && id.equals(item.getId())) {
                    found[0] = (ToolbarItem) item;
                    return Result.TERMINATE;
                } else {
                    return Result.CONTINUE;
                }
            }
        });

        return found[0];
    }

    @Override
    public void toJSON(JSONWriter writer) {
        writer.object();

        String containerId = getContainerId();
        if (containerId != null) {
            // The id is prefixed with '#', so containerId "bar" is written as "#bar".
            writer.write("container", '#' + containerId);
        }

        String buttonOnClick = getButtonOnClick();
        if (buttonOnClick != null) {
            writer.write("buttonOnClick", buttonOnClick);
        }

        int counter = 0;

        for (ToolbarRow row : rows) {
            if (row.isEmpty()) {
                continue;
            }

            // Numbering skips empty rows, so with rows [empty, A] the items of A are written as
            // "itemRow1".
            writer.array("itemRow" + (++counter));
            for (ToolbarItem item : row) {
                item.toJSON(writer);
            }
            writer.end();
        }

        writer.end();
    }
}
