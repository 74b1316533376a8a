/*
 * Turns structure data from the input loader into a flat table. It walks the structure's nodes and
 * adds one row per node with that node's relationship id and object id. Non-structure input is
 * returned unchanged with an info message, and null input is returned as null with a warning.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

/**
 * Flattens structure data into flat table format
 */
public class Flatten extends DataLoaderImpl {

    private static final Logger logger = Logger.getLogger(Flatten.class);

    @Override
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("About to flatten data...");
        }

        TableBean<?> t = getInput(ctx);

        // instanceof is false for null, so a missing input falls through to the last branch.
        if (t instanceof StructureBean) {
            final StructureBean s = (StructureBean) t;
            final FlatTableBean dft = ctx.newFlatTableBean();

            final Iterator<StructureBeanNode> itr = s.getNodes();
            while (itr.hasNext()) {
                final StructureBeanNode node = itr.next();
                dft.addTableData(node.getRelationshipId(), node.getObjectId());
            }

            // The new flat table replaces the reference that is returned; the input structure
            // itself is not changed here.
            t = dft;
        } else if (t != null) {
            logger.info("Flatten not applicable to non-structural data!");
        } else {
            logger.warn("No input available!");
        }

        return t;
    }

}
