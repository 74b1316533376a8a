package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <OPTGROUP>...</OPTGROUP>
 */

public class OptionGroup
	extends HtmlContainer
{
	public OptionGroup() {super("OPTGROUP");}
	/**
	 * The indent flag here decides the indent of every option added through addOption.
	 */
	public OptionGroup(boolean indent) {super("OPTGROUP",indent);}
	public OptionGroup(Map<String, String> properties) {super("OPTGROUP", properties);}
	public OptionGroup(Map<String, String> properties, boolean indent) {super("OPTGROUP", properties, indent);}

	/**
	 * Add an {@link Option Option} that uses the indent setting of this group.
	 *
	 * @return The newly added option.
	 */
	public Option addOption() {
		// The new option copies this group's indent, which overrides the off default set by
		// Option.
		Option result=new Option();
		result.setIndent(getIndent());
		// The option is appended after any existing children, so insertion order is kept.
		add(result);
		return result;
	}

	// attribute methods
	public void setLabel(String value) {setProperty("LABEL", value);}
	public String getLabel() {return getProperty("LABEL");}
	public boolean hasLabel() {return hasProperty("LABEL");}
}
