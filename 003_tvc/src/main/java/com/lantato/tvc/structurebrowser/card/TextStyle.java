package com.lantato.tvc.structurebrowser.card;

/**
 * How the text of a card row is shown.
 */
public enum TextStyle {
	/**
	 * Only two styles exist; a row's style stays null until it is set.
	 */
	NORMAL, BOLD_UNDERLINE
}
