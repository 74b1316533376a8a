/*
 * Wraps another Source and post-processes each resolved value; subclasses supply only decorate,
 * while recognition and lookup stay with the wrapped source.
 */
package com.lantato.tvc.core.db.aef.macro.decorator;

import com.lantato.tvc.core.db.aef.macro.source.Source;

import java.io.Serializable;

public abstract class Decorator implements Source, Serializable {
	private static final long serialVersionUID = 1L;
	private final Source input;
	
	public Decorator(Source input) {
		this.input = input;
	}
	
	public Source getEmbeddedResolver() {
		return this.input;
	}
	
	/**
	 * With no wrapped source nothing is recognized.
	 */
	public final boolean isRecognized(String expression) {
		return (this.input != null && this.input.isRecognized(expression));
	}

	/**
	 * decorate always runs, even on null, so subclasses must accept a null value.
	 */
	public final String resolve(String expression) {
		String value = null;
		if (this.input != null)
			value = this.input.resolve(expression);
		return decorate(value);
	}
	
	public abstract String decorate(String input);
}
