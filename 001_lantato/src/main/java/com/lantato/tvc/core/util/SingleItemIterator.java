/*
 * Iterator over at most one element: next returns the held object and clears it, so hasNext is
 * then false. A null object means empty, next on an empty iterator returns null rather than
 * throwing, and setObject reloads the iterator for reuse.
 */
package com.lantato.tvc.core.util;

import java.util.Iterator;

public class SingleItemIterator<T> implements Iterator<T> {
	private T	object;
	
	public SingleItemIterator() {
		
	}
	
	public SingleItemIterator(T object) {
		this.object = object;
	}
	
	public void setObject(T object) {
		this.object = object;
	}
	
	public T next() {
		T o = object;
		object = null;
		return o;
	}
	
	public boolean hasNext() {
		return object != null;
	}
	
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
