/*
 * Serializable snapshot of a node's ancestry, kept as rows of relationship id and object id. Rows
 * run leaf first: index 0 is the node itself and the last row is the root. Every operation builds
 * a new path from a new array instead of changing rows.
 */
package com.lantato.tvc.core.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreePath implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final Row[] rows;
	
	private TreePath(Row[] rows){
		this.rows = rows;
	}

	/**
	 * Walks getParent until null. A node b under a, which is under root, gives rows [b, a, root]
	 * and size 3.
	 */
	public TreePath(StructureBeanNode node){
		List<StructureBeanNodeRow> l = new ArrayList<StructureBeanNodeRow>();
		for (StructureBeanNode n = node; n != null; n = n.getParent()){
			l.add(new StructureBeanNodeRow(n));
		}
		this.rows = l.toArray(new StructureBeanNodeRow[l.size()]);
	}
	
	/**
	 * An empty path throws ArrayIndexOutOfBoundsException here; getParentPath produces one from a
	 * one-row path.
	 */
	public Row getRow(){
		return rows[0];
	}
	
	public Row getParent(){
		return getParent(1);
	}
	
	/**
	 * i counts steps up from the node: 0 is the node and 1 its parent. Out-of-range values give
	 * null.
	 */
	public Row getParent(int i){
		return i >= 0 && i < rows.length ? rows[i] : null;
	}
	
	public int getSize(){
		return rows.length;
	}

	/**
	 * A one-row path yields an empty path, not null. Null comes only from an already empty path.
	 */
	public TreePath getParentPath(){
		if (rows.length > 0){
			Row[] r = new Row[rows.length - 1];
			System.arraycopy(rows, 1, r, 0, r.length);
			return new TreePath(r);
		}
		return null;
	}
	
	public TreePath pathByAddingChild(Row child){
		if (child == null){
			throw new NullPointerException();
		}
		Row[] r = new Row[rows.length + 1];
		System.arraycopy(rows, 0, r, 1, rows.length);
		// The child goes at index 0, which is the leaf end of this leaf-first order.
		r[0] = child;
		return new TreePath(r);
	}
	
	// Inner classes
	
	public interface Row extends Serializable {
		
		public String getRelationshipId();
		
		public String getObjectId();
	}
	
	public static class StructureBeanNodeRow implements Row {
		
		private static final long serialVersionUID = 1L;
		
		private final String relationshipId;
		private final String objectId;
		
		/**
		 * Only the two ids are kept, so the path stays serializable without holding the nodes
		 * themselves.
		 */
		public StructureBeanNodeRow(StructureBeanNode node){
			this.relationshipId = node.getRelationshipId();
			this.objectId = node.getObjectId();
		}

		public String getObjectId() {
			return objectId;
		}

		public String getRelationshipId() {
			return relationshipId;
		}
	}
}
