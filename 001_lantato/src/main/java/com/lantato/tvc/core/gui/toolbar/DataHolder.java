package com.lantato.tvc.core.gui.toolbar;

import java.util.Map;

/** An object that holds arbitrary key/value pair data. */
public interface DataHolder {

	/**
	 * @return The key collection for all data held by this object; may be
	 *         empty, but not null.
	 */
	Iterable<String> dataKeys();

	/** Set the data with the given key to the given value. */
	Object data(String key, Object value);

	/**
	 * @return The data with the given key for this node; null if not set or
	 *         actually set to null.
	 */
	Object data(String key);

	/**
	 * Remove the data with the given key from this node (no-op if not
	 * previously set).
	 * 
	 * @return The removed mapping, if there was one.
	 */
	Object removeData(String key);

	/** Copy data from the given instance. */
	void copyData(DataHolder source);

	/**
	 * Returns all data entries as a map, with the same keys as dataKeys.
	 */
	Map<String, Object> data();

}
