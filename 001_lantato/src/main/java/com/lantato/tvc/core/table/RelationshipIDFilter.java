package com.lantato.tvc.core.table;

/**
 * Filters based on Relationship's id
 *
 */
public class RelationshipIDFilter implements TableDataFilter {
    private final String[] relId;

    /**
     * Constructs the filter object with these parameures
     *
     * @param relId necessary parameter for filter operation
     */
    public RelationshipIDFilter(String relId[]) {
        this.relId = relId;
    }

    @Override
    public boolean accept(TableData data) {
        // A null id array matches nothing, so every row is rejected.
        for (int i = 0; relId != null && i < relId.length; ++i) {
            // Ids are compared with equals, so a null element in the array throws rather than
            // being skipped.
            if (relId[i].equals(data.getRelationshipId()))
                return true;
        }
        return false;
    }
}
