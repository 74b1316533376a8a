/*
 * Holds a raw text and resolves it against a loader context. The DefaultResolvable is built
 * lazily, once per value set. When the context does not support parameterization, the raw text is
 * returned unchanged.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.text.DefaultResolvable;
import com.lantato.tvc.core.util.text.Resolvable;

/**
 * <p>
 * A value that may contain parameters resolved against the loader context.
 * </p>
 */
public class ResolvableValue {

	private String source;
	/**
	 * Volatile so that the double-checked build in getDelegate hands other threads a fully built
	 * object.
	 */
	private volatile Resolvable delegate;

	public synchronized void set(String source) {
		this.source = source;
		// Clearing the delegate makes the next resolve rebuild it from the new text.
		this.delegate = null;
	}

	private Resolvable getDelegate() {
		if (this.delegate == null) {
			synchronized (this) {
				if (this.delegate == null) {
					this.delegate = new DefaultResolvable(this.source);
				}
			}
		}
		return this.delegate;
	}

	/**
	 * The typed variants resolve the text first and then parse it, passing the default to
	 * StringUtils along with it.
	 */
	public boolean resolve(DataLoaderContext ctx, boolean defaultValue) {
		return StringUtils.parseBoolean(resolve(ctx), defaultValue);
	}

	public int resolve(DataLoaderContext ctx, int defaultValue) {
		return StringUtils.parseInt(resolve(ctx), defaultValue);
	}

	public String resolve(DataLoaderContext ctx) {
		return ctx.isParameterizationSupported() ? getDelegate().resolve(ctx) : this.source;
	}

}
