/*
 * Intersects the ids of all input tables supplied by MultiInputLoader and returns them as a flat
 * table. Object ids are compared by default, and relationship ids when useRelationshipId is set.
 * The first table's id set is narrowed in place by retainAll against each later table. An empty
 * input array yields an empty flat table.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Set;

public class Intersection extends MultiInputLoader {

    private static final Logger logger = Logger.getLogger(Intersection.class);

    /**
     * False by default, which means object ids are compared.
     */
    private boolean useRelationshipId;

    public boolean isUseRelationshipId() {
        return useRelationshipId;
    }

    public void setUseRelationshipId(final boolean useRelationshipId) {
        this.useRelationshipId = useRelationshipId;
    }

    @Override
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("About to perform a intersection operation...");
        }

        final TableBean<?>[] tableBeans = getInput(ctx);

        if (tableBeans.length > 0) {
            int before = 0;
            final boolean businessObjects = !isUseRelationshipId();

            Set<String> ids = TableUtils.getIds(tableBeans[0], businessObjects);
            // before sums the id counts of all inputs and is used only in the debug message. For
            // example, inputs with 3 and 4 ids sharing 2 log Before 7 and After 2.
            before += ids.size();

            // Now do intersection
            for (int i = 1; i < tableBeans.length; i++) {
                final Set<String> next = TableUtils.getIds(tableBeans[i], businessObjects);
                before += next.size();
                ids.retainAll(next);
            }

            // Add final result
            final FlatTableBean ret = ctx.newFlatTableBean();
            // Each result row carries only the kind of id that was compared; the other id is null.
            if (businessObjects) {
                for (final String id : ids) {
                    ret.addTableData(null, id);
                }
            } else {
                for (final String id : ids) {
                    ret.addTableData(id, null);
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Intersection operation completed. Before: %d, After: %d",
                        Integer.valueOf(before), Integer.valueOf(ret.getVisibleTableDataCount())));
            }

            return ret;
        }

        // Reached only when the input array is empty.
        return ctx.newFlatTableBean();
    }

}
