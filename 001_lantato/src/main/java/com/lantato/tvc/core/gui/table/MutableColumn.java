package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.util.i18n.MultilingualText;

/**
 * Read-write view of a column definition used while a column type is applied. Getters and setters
 * pass straight through to the owning definition, so a column type can rewrite expression, href,
 * name, label, alt and target before the definition is initialized.
 */
public interface MutableColumn
{
	/**
	 * Returns the expression for the column.
	 * 
	 * @return The expression for the column.
	 */
	public String getExpression();

	/**
	 * Returns the href URL string for the column.
	 * 
	 * @return The href URL string for the column.
	 */
	public String getHref();

	/**
	 * Returns the name of the column.
	 * 
	 * @return The name of the column.
	 */
	public String getName();

	/**
	 * Returns the label for the column. The label is what is displayed in the
	 * column header. If the method returns <code>null</code> (the default) the
	 * column name is displayed.
	 * 
	 * @return The column label.
	 */
	public MultilingualText getLabel();

	/**
	 * Returns the alt text for the column. The alt text is unused if null.
	 * Otherwise it will override the label text and provide a shortcut for the
	 * column header.
	 * 
	 * @return Returns the alt.
	 */
	public MultilingualText getAlt();

	/**
	 * Returns true if the business object is being used instead of the
	 * relationship.
	 * 
	 * @return true if the business object is being used instead of the
	 *         relationship.
	 */
	public boolean getUsesBusinessObject();

	/**
	 * Gets the column settings.
	 */
	public MutableColumnSettings getSettings();

	/**
	 * Sets the expression for the column.
	 * 
	 * @param expression The expression for the column.
	 */
	public void setExpression(String expression);

	/**
	 * Sets the href URL string for the column.
	 * 
	 * @param href The href URL string for the column.
	 */
	public void setHref(String href);

	/**
	 * Sets the name of the column.
	 * 
	 * @param name The name of the column.
	 */
	public void setName(String name);

	/**
	 * Sets the label for the column. The label is what is displayed in the
	 * column header. If the label is <code>null</code> (the default) the
	 * column name is displayed.
	 * 
	 * @param label The column label.
	 */
	public void setLabel(MultilingualText label);

	/**
	 * The alt text for the column. The alt text is unused if null. Otherwise it
	 * will override the label text and provide a shortcut for the column
	 * header.
	 * 
	 * @param alt The alt text to use.
	 */
	public void setAlt(MultilingualText alt);

	/**
	 * Sets the business object usage for the column. If true, the business
	 * object will be used instead of the relationship.
	 * 
	 * @param usesBusinessObject true if the business object is being used
	 *        instead of the relationship
	 */
	public void setUsesBusinessObject(boolean usesBusinessObject);

}
