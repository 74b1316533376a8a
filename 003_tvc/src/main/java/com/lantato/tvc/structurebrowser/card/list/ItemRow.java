/*
 * Holds one line of a list item's text and the style it is shown in; both stay null until set.
 */
package com.lantato.tvc.structurebrowser.card.list;

import com.lantato.tvc.structurebrowser.card.TextStyle;

/**
 * One line of text of a list item.
 */
public class ItemRow {

	private String text;
	private TextStyle style;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setStyle(TextStyle style) {
		this.style = style;
	}

	public TextStyle getStyle() {
		return style;
	}
}
