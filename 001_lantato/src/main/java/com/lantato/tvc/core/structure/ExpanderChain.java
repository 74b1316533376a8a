/*
 * Ordered list of expanders, newest first, backed by a default provider that answers when the list
 * is empty or when a walk reaches its end. Every comparison is by identity, and all public methods
 * lock on the chain.
 */
package com.lantato.tvc.core.structure;

import java.util.Iterator;
import java.util.LinkedList;

public class ExpanderChain {

	private final Default defaultProvider;

	private final LinkedList<Expander> expanders = new LinkedList<Expander>();

	public ExpanderChain(Default defaultProvider) {
		if (defaultProvider == null) {
			throw new NullPointerException();
		}
		this.defaultProvider = defaultProvider;
	}

	public synchronized Expander getFirst() {
		if (expanders.isEmpty()) {
			return defaultProvider.getDefaultExpander();
		}
		return expanders.getFirst();
	}

	/**
	 * Trace for the list [A, B]: getNext(A) returns B, getNext(B) returns the default expander,
	 * and getNext(C) returns null because C is not in the list.
	 */
	public synchronized Expander getNext(Expander expander) {
		if (expander == null) {
			throw new NullPointerException();
		}
		for (Iterator<Expander> i = expanders.iterator(); i.hasNext();) {
			if (expander == i.next()) {
				if (i.hasNext()) {
					return i.next();
				} else {
					return defaultProvider.getDefaultExpander();
				}
			}
		}
		return null;
	}

	public synchronized void add(Expander expander) {
		if (expander == null) {
			throw new NullPointerException();
		}
		// Removing first makes add a move to the front, so each expander occurs at most once.
		remove(expander);
		expanders.addFirst(expander);
	}

	public synchronized void remove(Expander expander) {
		if (expander != null) {
			for (Iterator<Expander> i = expanders.iterator(); i.hasNext();) {
				if (i.next() == expander) {
					i.remove();
				}
			}
		}
	}

	public synchronized void clear() {
		expanders.clear();
	}

	/**
	 * When the list is empty, the comparison is made against the default expander.
	 */
	public synchronized boolean isFirst(Expander expander) {
		return getFirst() == expander;
	}

	/**
	 * Returns a new array of the explicit expanders only; the default expander is not included.
	 */
	public synchronized Expander[] getExpanders() {
		return expanders.toArray(new Expander[expanders.size()]);
	}

	public synchronized void setExpanders(Expander[] x) {
		expanders.clear();
		// keeps only the first occurrence of each expander, in the given order
		for (int i = 0; i < x.length; i++) {
			boolean unique = true;
			for (int j = 0; j < i; j++) {
				if (x[j] == x[i]) {
					unique = false;
					break;
				}
			}
			if (unique) {
				expanders.add(x[i]);
			}
		}
	}

	public static interface Default {
		Expander getDefaultExpander();
	}

}
