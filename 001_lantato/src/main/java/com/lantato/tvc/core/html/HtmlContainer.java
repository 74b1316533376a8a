/*
 * Extends HtmlComponent's single-tag rendering into an element with ordered children, written as
 * the opening tag, each child in turn, then a closing tag. Strings and character arrays are
 * wrapped in Text, and adding an HtmlFragment adds its children one by one instead of the fragment
 * itself. Nested containers receive an indent prefix that grows by two spaces per level; it is
 * used only when a container's indent flag is on. Cloning copies the attributes and clones every
 * child into a new list.
 */
package com.lantato.tvc.core.html;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public abstract class HtmlContainer extends HtmlComponent {

	/**
	 * Vector keeps insertion order, which is the output order; add does no duplicate check, so one
	 * instance can appear more than once.
	 */
	private List<HtmlProvider> children = new Vector<HtmlProvider>();

	private boolean indent;

	protected HtmlContainer(String elementName) {

		this(elementName, false);
	}

	protected HtmlContainer(String elementName,boolean indent) {

		this(elementName, null, indent);
	}

	protected HtmlContainer(String elementName,Map<String,String> properties) {

		this(elementName, properties, false);
	}

	protected HtmlContainer(String elementName,Map<String,String> properties, boolean indent) {

		super(elementName, properties);
		this.indent = indent;
	}

	public void add(char[] text) {

		children.add(new Text(text));
	}

	public void add(char[] text, int off, int len) {

		children.add(new Text(text, off, len));
	}

	/**
	 * Fragments are expanded recursively at add time, so nested fragments also dissolve into this
	 * list, and later changes to the fragment do not affect this container.
	 */
	public void add(HtmlProvider child) {

		if (child instanceof HtmlFragment) {
			HtmlFragment hf = (HtmlFragment)child;
			Iterator<HtmlProvider> itr = hf.children();
			while (itr.hasNext()) {
				add(itr.next());
			}
		} else {
			children.add(child);
		}
	}

	public void add(String text) {

		children.add(new Text(text));
	}

	public void add(StringBuffer text) {

		children.add(new Text(text));
	}

	public Iterator<HtmlProvider> children() {

		return children.iterator();
	}

	/**
	 * The new list is filled with clones, so the copy shares no child objects with the original; a
	 * CloneNotSupportedException from any child aborts the whole clone.
	 */
	public synchronized Object clone()
		throws CloneNotSupportedException {

		HtmlContainer hc = (HtmlContainer)super.clone();
		hc.children = new Vector<HtmlProvider>();
		for (int i = 0; i < children.size(); i++) {
			hc.children.add((HtmlProvider)children.get(i).clone());
		}
		return hc;
	}

	/**
	 * If you implement this method, remember to modify other getHtml(JspWriter, String) methods.
	 * All these methods must have the same behaviour.
	 */
	public void getHtml(JspWriter out)
		throws IOException {

		getHtml(out, "");
	}

	/**
	 * tab is this element's own indent, and its children get tab plus two spaces. Newlines come
	 * from println, so they use the writer's line separator rather than the \r\n of the
	 * StringBuffer version.
	 */
	public void getHtml(JspWriter out, String tab)
		throws IOException {

		if (getElementName() != null) {
			out.print("<");
			out.print(getElementName());
			printProperties(out);
			out.print(">");
		}

		if (getIndent()) {
			out.println();
		}

		Iterator<HtmlProvider> children;
		String childTab;

		childTab = tab + "  ";
		children = children();
		while (children.hasNext()) {

			HtmlProvider child = children.next();

			if (getIndent())
				out.print(childTab);

			if (child instanceof HtmlContainer) {
				((HtmlContainer)child).getHtml(out, childTab);
			}
			else {
				child.getHtml(out);
			}

			if (getIndent())
				out.println();
		}

		if (getIndent())
			out.print(tab);

		if (getElementName() != null) {
			out.print("</");
			out.print(getElementName());
			out.print(">");
		}
	}

	/**
	 * If you implement this method, remember to modify other getHtml(JspWriter, String) methods.
	 * All these methods must have the same behaviour.
	 */
	public final void getHtml(StringBuffer appendTo) {

		getHtml(appendTo, "");
	}

	/**
	 * Example with indent on at both levels, for a div holding a span that holds a child rendering
	 * as x: <div>\r\n  <span>\r\n    x\r\n  </span>\r\n</div>.
	 */
	public void getHtml(StringBuffer appendTo, String tab) {

		if (getElementName() != null) {
			appendTo.append("<");
			appendTo.append(getElementName());
			appendProperties(appendTo);
			appendTo.append(">");
			if ( getIndent() ) {
				appendTo.append("\r\n");
			}
		}

		Iterator<HtmlProvider> children;

		String childTab = tab + "  ";
		children = children();
		while (children.hasNext()) {

			HtmlProvider child = children.next();

			if (getIndent())
				appendTo.append(childTab);

			// Only container children receive the tab argument; a plain component child gets the
			// prefix in front of it but writes its own markup without inner indentation.
			if (child instanceof HtmlContainer) {
				((HtmlContainer)child).getHtml(appendTo, childTab);
			}
			else {
				child.getHtml(appendTo);
			}

			if (getIndent()) {
				appendTo.append("\r\n");
			}
		}

		if (getElementName() != null){
			if (getIndent()) {
				appendTo.append(tab);
			}
			appendTo.append("</");
			appendTo.append(getElementName());
			appendTo.append(">");
		}
	}

	public boolean getIndent() {

		return this.indent;
	}

	/**
	 * Returns null when there are no children.
	 */
	public HtmlProvider getLastChild() {

		if (hasChild()) {
			return children.get(children.size() - 1);
		}
		else {
			return null;
		}
	}

	public boolean hasChild() {

		return ((children != null) && !children.isEmpty());
	}

	/**
	 * Removes only the first matching entry; nothing happens if the child is not present.
	 */
	public void remove(HtmlProvider child) {

		children.remove(child);
	}

	public void setIndent(boolean indent) {

		this.indent = indent;
	}
}
