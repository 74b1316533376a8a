/*
 * Table cell holding an ImageURL; it displays the URL's file name, or an empty string when no URL
 * is set.
 */
package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.SimpleCell;

public class ImageCell extends SimpleCell<ImageURL> {

	public ImageCell(Column column) {
		super(column);
	}

	@Override
	public String getDisplayValue() {
		ImageURL url = get();
		if (url != null) {
			return url.getFileName();
		} else {
			return "";
		}
	}
}
