package com.lantato.tvc.core.html;

/**
 * Do not use. This is not a HTML tag.
 * HtmlFragment is used as a marker that you want a set 
 * of elements.
 */
public class HtmlFragment extends HtmlContainer {

	public HtmlFragment() {
	    super(null);
    }
}
