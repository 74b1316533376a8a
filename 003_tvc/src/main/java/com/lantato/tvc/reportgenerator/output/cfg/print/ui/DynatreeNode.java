/*
 * Holds the display properties of one tree node and exposes each through a getter whose JSON
 * property annotation fixes the key it is serialized under. Nodes nest through the children
 * collection, which is never null after construction.
 */
package com.lantato.tvc.reportgenerator.output.cfg.print.ui;

import com.lantato.tvc.core.util.json.JSONObject;
import com.lantato.tvc.core.util.json.JSONProperty;

import java.util.Collection;
import java.util.Collections;

@JSONObject
public final class DynatreeNode {
	private final String title;
	private final boolean isFolder;
	private final boolean hideCheckbox;
	private final boolean noLink;
	private final String tooltip;
	private final String icon;
	private Collection<DynatreeNode> children;

	/**
	 * Package-private, so nodes are built inside this package, for example by DynatreeNodeFactory.
	 * The given children collection is stored by reference, not copied.
	 */
	DynatreeNode(String title, boolean isFolder, boolean hideCheckbox, boolean noLink, String tooltip, String icon, Collection<DynatreeNode> children) {
		this.title = title;
		this.isFolder = isFolder;
		this.hideCheckbox = hideCheckbox;
		this.noLink = noLink;
		this.tooltip = tooltip;
		this.icon = icon;

		// Leaf nodes pass null here. Swapping it for the immutable empty list means getChildren
		// never returns null, so callers can iterate without a check.
		if (children == null) {
			this.children = Collections.emptyList();
		} else {
			this.children = children;
		}
	}

	@JSONProperty(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONProperty(name = "isFolder")
	public boolean isFolder() {
		return isFolder;
	}

	@JSONProperty(name = "hideCheckbox")
	public boolean isHideCheckbox() {
		return hideCheckbox;
	}

	@JSONProperty(name = "noLink")
	public boolean isNoLink() {
		return noLink;
	}

	@JSONProperty(name = "tooltip")
	public String getTooltip() {
		return tooltip;
	}

	@JSONProperty(name = "icon")
	public String getIcon() {
		return icon;
	}

	@JSONProperty(name = "children")
	public Collection<DynatreeNode> getChildren() {
		return children;
	}
}
