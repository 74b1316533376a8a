/*
 * Event whose source is the structure bean and which also carries the node it concerns.
 * getStructure casts the source back, which matches the only constructor's StructureBean argument.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.table.TableEvent;

public class StructureEvent extends TableEvent { 

	private static final long serialVersionUID = 1L;

	private final StructureBeanNode node;

	public StructureEvent(StructureBean structure, StructureBeanNode node){
		super(structure);
		this.node = node;
	}

	public StructureBean getStructure(){
		return (StructureBean)getSource();
	}

	public StructureBeanNode getNode(){
		return node;
	}
}
