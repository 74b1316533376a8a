package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * Row grouping elements <tbody>, <tfoot> and <thead>.
 */

public abstract class RowGroup
extends HtmlContainer
{
	/* constructors */
	protected RowGroup(String elementName) {super(elementName);}
	/**
	 * These constructors are protected so that only the TBODY, TFOOT and THEAD subclasses choose
	 * the element name.
	 */
	protected RowGroup(String elementName, boolean indent) {super(elementName, indent);}
	protected RowGroup(String elementName, Map<String, String> properties) {super(elementName, properties);}
	protected RowGroup(String elementName, Map<String, String> properties, boolean indent) {super(elementName, properties, indent);}

	/**
	 * Add a {@link Tr Tr} that uses the indent setting of this
	 * element.
	 *
	 * @return The newly added Tr.
	 */
	public Tr addRow() {
		Tr result=new Tr();
		// The new row copies this group's indent before it is added.
		result.setIndent(getIndent());
		// The row is appended after any existing children.
		add(result);
		return result;
	}
}
