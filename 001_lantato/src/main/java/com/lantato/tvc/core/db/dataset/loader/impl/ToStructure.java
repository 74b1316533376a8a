/*
 * Turns flat input into a structure with one root per row, then optionally expands the structure,
 * whether it was converted here or came in as a structure. Each row becomes a root keyed by its
 * object id alone, or by relationship id plus object id when ignoreRelId is false. Input that is
 * neither flat nor a structure, including null, is returned unchanged.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.util.Iterator;

/**
 * <p>
 * Converts flat input into a structure and optionally expands it.
 * </p>
 */
public class ToStructure extends DataLoaderImpl {

	/**
	 * The default of -1, like any negative value, skips expansion entirely.
	 */
	private int expandDepth = -1;
	private boolean ignoreRelId;

	public void setExpandDepth(int expandDepth) {
		this.expandDepth = expandDepth;
	}

	public void setIgnoreRelId(boolean ignoreRelId) {
		this.ignoreRelId = ignoreRelId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		TableBean<? extends TableData> t = (TableBean<? extends TableData>) getInput(ctx);

		if (t instanceof FlatTableBean) {
			CompositeStructureBean str = ctx.newStructureBean();
			Iterator<? extends TableData> itr = t.getTableData();
			while (itr.hasNext()) {
				TableData data = itr.next();
				if (this.ignoreRelId) {
					str.addRoot(data.getObjectId());
				} else {
					str.addRoot(data.getRelationshipId(), data.getObjectId());
				}
			}
			// Reassigning t lets the expansion step below work on the converted structure as well
			// as on structure input.
			t = (TableBean) str;
		}

		// 0 expands fully, a positive depth expands that many levels
		if (t instanceof StructureBean) {
			StructureBean str = (StructureBean) t;
			if (expandDepth == 0) {
				str.expandFully();
			} else if (expandDepth > 0) {
				str.expand(expandDepth);
			}
		}
		return t;
	}
}
