package com.lantato.tvc.core.table;

/**
 * Filters based on object's id
 *
 */
public class ObjectIDFilter implements TableDataFilter {
    private final String[] objectId;

    /**
     * Constucts the filter and filters based on Object's id
     *
     * @param objectId necessary parameter for filter operation
     */
    public ObjectIDFilter(String objectId[]) {
        this.objectId = objectId;
    }

    @Override
    public boolean accept(TableData data) {
        // A null id array matches nothing, so every row is rejected.
        for (int i = 0; objectId != null && i < objectId.length; ++i) {
            // Ids are compared with equals, so a null element in the array throws rather than
            // being skipped.
            if (objectId[i].equals(data.getObjectId()))
                return true;
        }
        return false;
    }
}
