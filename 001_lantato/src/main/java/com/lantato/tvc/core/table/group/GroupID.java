/*
 * Identifies a group by a required id string, with an optional display label and an optional
 * attached cell value. Equality, hashing and toString rest on the id alone. groupCompare orders
 * two groups either by size first, or by cell value and then label first.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.util.CompareUtils;

/**
 * A Group ID. Group IDs are unique internally, but the label
 * may potentially be duplicated.
 */
public class GroupID {

    private final String id;
    private final String label;
    private CellValue cellValue;
    
    public GroupID(final String id) {
        this(id, null);
    }

    public GroupID(final String id, final String label) {
        // The id is rejected when null because equals, hashCode and toString all dereference it.
        if (id == null) throw new NullPointerException();
        this.id = id;
        this.label = label;
    }

    public void setCellValue(final CellValue cellValue) {
        this.cellValue = cellValue;
    }
    
    public CellValue getCellValue() {
        return cellValue;
    }
    
    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean hasLabel() {
        return label != null;
    }
    
    public String getLabelOrId() {
        return hasLabel() ? label : id;
    }
    
    @Override
    public boolean equals(final Object o) {
        // Exact class comparison means a subclass with the same id is never equal. Label and cell
        // value are ignored, so two IDs with the same id but different labels are equal.
        return (o != null &&
                this.getClass() == o.getClass() && 
                ((GroupID)o).id.equals(this.id));
    }
    
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
    
    public int groupCompare(
            final int size, final GroupID other, final int otherSize,
            final boolean sortBySize) {
        // Both IDs must be of exactly the same class, otherwise IllegalArgumentException.
        if (this.getClass() != other.getClass()) {
            throw new IllegalArgumentException();
        }
        if (sortBySize) {
            // Larger groups sort first: a size of 10 against another of 4 gives -6, so this group
            // comes before the other; equal sizes fall back to label-or-id.
            int x = otherSize - size;
            if (x == 0) {
                x = CompareUtils.compare(getLabelOrId(), other.getLabelOrId());
            }
            return x;
        } else {
            // When either side has a cell value, the cell value comparison alone decides, and
            // label and size are not consulted.
            if (this.cellValue != null || other.cellValue != null) {
                return CompareUtils.compare(this.cellValue, other.getCellValue());
            }
            int x = CompareUtils.compare(getLabelOrId(), other.getLabelOrId());
            if (x == 0) {
                // Groups with equal labels are ordered larger first.
                x = otherSize - size;
            }
            return x;
        }
        
    }
    
}
