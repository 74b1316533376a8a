package com.lantato.tvc.core.io;

/**
 * A writer that appends to a <code>StringBuilder</code>; see
 * {@link com.lantato.tvc.commons.io.output.StringBuilderWriter}.
 */
public class StringBuilderWriter extends com.lantato.tvc.commons.io.output.StringBuilderWriter {

	private static final long serialVersionUID = 1L;

	/**
	 * Only passes the builder on; all writing is done by the base class.
	 */
	public StringBuilderWriter(StringBuilder builder) {
		super(builder);
	}
}
