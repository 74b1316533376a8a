package com.lantato.tvc.core.gui.toolbar;

/**
 * The <code>Visitor</code> interface specifies the contract of visitor classes
 * wishing to visit items in a toolbar hierarchy.
 * 
 */
public interface Visitor {

	/**
	 * The <code>Result</code> enum defines different result codes a
	 * <code>Visitor</code> implementation can return to guide the visit
	 * process.
	 */
	public enum Result {
		/**
		 * Continue visiting as usual.
		 */
		CONTINUE,
		/**
		 * Skip all items on the <strong>same level</strong> as the
		 * <code>Item</code> being visited. The <code>visit()</code> method will
		 * not be invoked on any new siblings in the structure during the
		 * current iteration, but will be called on other parts of the
		 * structure.
		 */
		SKIP_SIBLINGS,
		/**
		 * Skip all elements in the <strong>subtree</strong> of the visited
		 * <code>Item</code>. The <code>visit()</code> method will not be called
		 * on any descendants of the visited item.
		 */
		SKIP_SUBTREE,
		/**
		 * Terminate the visit operation. The <code>visit()</code> method will
		 * not be called on any other nodes, and the visiting process will be
		 * considered complete.
		 */
		TERMINATE;
	}
	
	/**
	 * Visit the provided <code>Item</code> and specify how the visiting process
	 * should be handled upon returning from this method.
	 * 
	 * @param item The <code>Item</code> to visit.
	 * @return A <code>Result</code> indicating how the visit process should proceed.
	 */
	Result visit(Item item);
}
