package com.lantato.tvc.core.gui.toolbar;

/**
 * Ordered collection of toolbar items; insert, add and indexOf all work on positions in this
 * order.
 */
public interface Container<T extends Item> extends Iterable<T> {

	/** @return true if this container has no items. */
	boolean isEmpty();

	/** @return The number of child items. */
	int size();

	/**
	 * @return The item at the given index.
	 * @throws IndexOutOfBoundsException If no item could be found
	 */
	T get(int index);

	/**
	 * Insert the given item at the given index. (Shifts items as necessary.)
	 * 
	 * @return The item which was inserted.
	 */
	<S extends T> S insert(S item, int index);

	/**
	 * Add the given item at the end of this container.
	 * 
	 * @return The item which was added.
	 */
	<S extends T> S add(S item);

	/**
	 * Insert the given item after the existing item passed.
	 * 
	 * @return The item which was inserted.
	 */
	<S extends T> S addAfter(T existing, S item);

	/**
	 * Insert the given item before the existing item passed.
	 * 
	 * @return The item which was inserted.
	 */
	<S extends T> S addBefore(T existing, S item);

	/** @return true if an item was removed. */
	boolean remove(Item item);

	/** @return The index of the given item, -1 if not found. */
	int indexOf(T item);
}
