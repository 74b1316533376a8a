package com.lantato.tvc.core.gui.toolbar;

import com.lantato.tvc.core.gui.resource.ResourceContainable;
import com.lantato.tvc.core.util.json.JSONWriteable;

/**
 * Common base for every toolbar and menu element: state, texts, icons and key/value data, written
 * out as JSON.
 */
public interface Item extends DataHolder, ResourceContainable, JSONWriteable {

	/**
	 * @return true if this item is enabled.
	 */
	boolean isEnabled();

	/**
	 * Set the enabled state.
	 */
	void setEnabled(boolean enabled);

	/**
	 * @return The unique component identifier; may be null.
	 */
	String getId();

	/**
	 * Set the component identifier. May be null.
	 */
	void setId(String id);

	/**
	 * @return The label of this menu item; may be null.
	 */
	String getLabel();

	/**
	 * Set the label for this menu item. May be null.
	 */
	void setLabel(String label);

	/**
	 * @return The tooltip for this item, may be null.
	 */
	String getTooltip();

	/**
	 * Set the tooltip for this item. May be null.
	 */
	void setTooltip(String tooltip);

	/**
	 * @return The icon class for this item, may be null.
	 */
	String getIconClass();

	/**
	 * Set the icon class for this item. May be null.
	 */
	void setIconClass(String iconClass);

	/**
	 * @return The icon url/location for this item, may be null.
	 */
	String getIconHref();

	/**
	 * Set the icon url/location for this item. May be null.
	 */
	void setIconHref(String iconHref);

	/**
	 * Accept the provided visitor. This is a component for implementing the
	 * visitor pattern. Custom logic can be added based on the concrete runtime
	 * type of the <code>Item</code> this method is implemented by.
	 * 
	 * @param visitor The <code>Visitor</code> to use for visiting this
	 *        <code>Item</code> object.
	 * @return The result indicating how the visit process should proceed.
	 */
	Visitor.Result accept(Visitor visitor);
}
