/*
 * Lets an object render itself by calling methods on a given XMLWriter.
 */
package com.lantato.tvc.core.html.io;

public interface XMLWritable {
	public void write(XMLWriter writer);
}
