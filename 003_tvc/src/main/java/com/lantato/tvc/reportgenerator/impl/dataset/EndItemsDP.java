/*
 * Reduces a structure from the input producer to its end items, keeping for each visible node that
 * has no children one flat row with its relationship id and object id. Input that is not a
 * StructureBean is returned unchanged, and without an input the result is null.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

public class EndItemsDP extends DataProducer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(EndItemsDP.class);
	
	public EndItemsDP() {
		
	}
	
	protected EndItemsDP(EndItemsDP other) {
		super(other);
	}
	
	@Override
	public TableBean<?> createTableBean(DataProducerContext dpCtx) throws TVCException {

		if (logger.isDebugEnabled()) {
			logger.debug("About to remove all nodes, except the leafs from the structure...");
		}
		
		TableBean<?> t = null;

		if (hasInput()) {
			t = getInput().createTableBean(dpCtx);
			// A flat table or a null input result fails this test and is returned as is.
			if (t instanceof StructureBean) {
				
				final DefaultFlatTableBean dft = dpCtx.newDefaultFlatTableBean(this);
				
				final StructureBean str = (StructureBean)t;
				Iterator<StructureBeanNode> itr = str.getNodes();
				while (itr.hasNext()) {
					StructureBeanNode node = itr.next();
					// Both tests must pass: hidden leaves are dropped, and so are visible nodes
					// that have children. For example, in root A with child B and visible leaf C
					// under B, only C becomes a row.
					if (!node.hasChildren() && node.isVisible()) {
						dft.addTableData(node.getRelationshipId(), node.getObjectId());
					}
				}
				t = dft;
			}
		}
		
		return t;
	}

	@Override
	public boolean isInputRequired() {
		return true;
	}
	
	@Override
	protected DataProducer copy() {
		return new EndItemsDP(this);
	}
}
