package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.commons.collections15.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicates that must all hold; an empty list accepts everything.
 */
public class PredicateList<T> implements Predicate<T> {

	private final List<Predicate<T>> predicates = new ArrayList<Predicate<T>>();

	public void add(Predicate<T> predicate) {
		// Predicates run in the order they were added; a null is accepted here but fails in
		// evaluate.
		predicates.add(predicate);
	}

	@Override
	public boolean evaluate(T object) {
		// Stops at the first predicate that rejects the object.
		for (Predicate<T> predicate : predicates) {
			if (!predicate.evaluate(object)) {
				return false;
			}
		}
		return true;
	}
}
