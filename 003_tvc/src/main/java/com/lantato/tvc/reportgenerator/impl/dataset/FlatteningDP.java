/*
 * Turns a structure from the input producer into a flat table holding one row for each node its
 * iterator yields, with that node's relationship id and object id, unlike EndItemsDP, which keeps
 * only visible leaves. Duplicates may then be removed. Non-structural input is returned unchanged
 * with an info message, and a missing input gives null.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

public class FlatteningDP extends DataProducer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(FlatteningDP.class);
	
	public FlatteningDP() {
		
	}
	
	protected FlatteningDP(FlatteningDP other) {
		super(other);
	}
	
	@Override
	public TableBean<?> createTableBean(DataProducerContext dpCtx) throws TVCException {

		TableBean<?> t = null;
		
		if (logger.isDebugEnabled()) {
			logger.debug("About to flatten data...");
		}

		if (hasInput()) {
			t = getInput().createTableBean(dpCtx);
			if (t instanceof StructureBean) {
				StructureBean s = (StructureBean)t;
				
				DefaultFlatTableBean dft = dpCtx.newDefaultFlatTableBean(this);
				
				Iterator<StructureBeanNode> itr = s.getNodes();
				while (itr.hasNext()) {
					StructureBeanNode node = itr.next();
					// No test on children or visibility here: a root A with children B and C gives
					// three rows, A, B and C.
					dft.addTableData(node.getRelationshipId(), node.getObjectId());
				}
				
				// Duplicate removal applies only to the new flat table, not to input that was
				// passed through unchanged.
				if (isRemoveDuplicates()) {
					Util.ensureUniqueRowsOnly(dft);
				}
				t = dft;
			}
			else {
				logger.info("Flatten not applicable to non-structural data!");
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
		return new FlatteningDP(this);
	}
}
