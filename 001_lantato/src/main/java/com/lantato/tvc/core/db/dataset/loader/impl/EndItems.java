/*
 * Flattens a structure input into its visible leaf rows, dropping roots and any node with
 * children, and keeps each leaf's relationship and object id. An input that is not a structure
 * passes through untouched, and the number of dropped nodes is logged.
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
 * Discard branch data by only retaining leaf items in the data set.
 *
 */
public class EndItems extends DataLoaderImpl {

	private static final Logger logger = Logger.getLogger(EndItems.class);
	
	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) logger.debug("About to remove all nodes, except the leafs from the structure...");
		
		int removed = 0;
		
		TableBean<?> t = getInput(ctx);
		if (t instanceof StructureBean) {
			FlatTableBean dft = ctx.newFlatTableBean();
			StructureBean str = (StructureBean) t;
			Iterator<StructureBeanNode> itr = str.getNodes();
			while (itr.hasNext()) {
				StructureBeanNode node = itr.next();
				// Nodes without a parent are dropped even when they have no children. Example:
				// root R with child A (which has child A1) and child B keeps A1 and B, counting R
				// and A as removed.
				if (node.getParent() == null) {
					removed++;
					continue;
				}
				if (node.hasChildren()) {
					removed++;
					continue;
				}
				// Hidden leaves are also dropped and counted.
				if (!node.isVisible()) {
					removed++;
					continue;
				}
				dft.addTableData(node.getRelationshipId(), node.getObjectId());
			}
			t = dft;
		}
		
		if (logger.isDebugEnabled()) logger.debug(String.format("Removed %d row%s", removed, removed > 1 ? "s" : ""));
		return t;
	}

}
