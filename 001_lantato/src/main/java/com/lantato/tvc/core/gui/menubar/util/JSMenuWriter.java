/*
 * Turns a menu bar or a context menu into an inline script block that builds the menu on the
 * client. Setters configure a reusable writer and reset restores the defaults. render or
 * renderCtxMenu then opens a script through JSGen, declares a global menu object and an init
 * function, and walks the components, filtered through ComponentIterator. Each item property
 * becomes one JS call. Inside the generated function, cm holds the menu being filled, ms is a
 * stack of parent menus, and mi is the item just added, which addMenuItemProperties configures.
 */
package com.lantato.tvc.core.gui.menubar.util;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.ContextButton;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JSMenuWriter {

	/**
	 * Passed to every ComponentIterator this writer creates, including the nested walks into
	 * submenus; null lets the iterator accept everything.
	 */
	private ComponentFilter filter;

	/**
	 * When set, it may append to each resolved relative href in getHref; it is not consulted for
	 * blank, javascript or absolute hrefs.
	 */
	private ParameterProvider cpp;

	private String targetElement;

	/**
	 * Emitted unquoted as the argument of setTargetWindow, so it is inserted as a raw JavaScript
	 * expression.
	 */
	private String targetFrame;

	/**
	 * Fallback label limit used when a component sets none; the default -1, like any value of 3 or
	 * less, leaves labels uncut.
	 */
	private int maxLabelChars = -1;

	private boolean renderOnLoad = true;

	/**
	 * Emitted unquoted into setActionHandler, as raw JavaScript.
	 */
	private String actionHandler;

	/**
	 * Name of the generated global JS variable; render and renderCtxMenu fill in a default when it
	 * is null, and that default then stays until reset.
	 */
	private String jsID;

	private MenuBar menubar;

	/**
	 * Extra context buttons, rendered before those of the menu bar.
	 */
	private final List<ContextButton> contextButtons = new ArrayList<ContextButton>();

	/**
	 * Extra components appended after the menu's own, without passing through the filter;
	 * addMenuItem routes context buttons to contextButtons instead.
	 */
	private final List<Component> menuItems = new ArrayList<Component>();

	/**
	 * Lower bounds for popup window sizes; larger component sizes pass through unchanged.
	 */
	private int minWindowHeight = 100;

	private int minWindowWidth = 100;

	public void setFilter(final ComponentFilter filter) {
		this.filter = filter;
	}

	public void setCustomParameterProvider(final ParameterProvider cpp) {
		this.cpp = cpp;
	}

	public void setMaxLabelChars(int maxLabelChars) {
		this.maxLabelChars = maxLabelChars;
	}

	public int getMaxLabelChars() {
		return maxLabelChars;
	}

	public void setTargetElement(final String targetElement) {
		this.targetElement = targetElement;
	}

	public String getTargetElement() {
		return targetElement;
	}

	public void setTargetFrame(final String targetFrame) {
		this.targetFrame = targetFrame;
	}

	public String getTargetFrame() {
		return targetFrame;
	}

	public void setRenderOnLoad(boolean renderOnLoad) {
		this.renderOnLoad = renderOnLoad;
	}

	public boolean getRenderOnLoad() {
		return renderOnLoad;
	}

	public String getActionHandler() {
		return actionHandler;
	}

	public void setActionHandler(final String actionHandler) {
		this.actionHandler = actionHandler;
	}

	public void setMenubarJsID(final String menubarJsID) {
		this.jsID = menubarJsID;
	}

	public String getMenubarJsID() {
		return jsID;
	}

	public MenuBar getMenuBar() {
		return menubar;
	}

	public void setMenuBar(final MenuBar menubar) {
		this.menubar = menubar;
	}

	public void addContextButton(final ContextButton cb) {
		contextButtons.add(cb);
	}

	public void addMenuItem(final Component c) {
		if (c instanceof ContextButton) {
			addContextButton((ContextButton) c);
		} else {
			menuItems.add(c);
		}
	}

	public int getMinWindowHeight() {
		return minWindowHeight;
	}

	public void setMinWindowHeight(final int minWindowHeight) {
		this.minWindowHeight = minWindowHeight;
	}

	public int getMinWindowWidth() {
		return minWindowWidth;
	}

	public void setMinWindowWidth(final int minWindowWidth) {
		this.minWindowWidth = minWindowWidth;
	}

	/**
	 * Restores every field to its initial value so one instance can be reused for another render.
	 */
	public void reset() {
		cpp = null;
		filter = null;
		targetElement = null;
		targetFrame = null;
		maxLabelChars = -1;
		renderOnLoad = true;
		actionHandler = null;
		jsID = null;
		menubar = null;
		minWindowHeight = 100;
		minWindowWidth = 100;
		contextButtons.clear();
		menuItems.clear();
	}

	/**
	 * Thin writer for JavaScript text. The constructor opens a script element at once and end
	 * closes it, so each instance needs exactly one end call; the builder methods chain.
	 */
	protected static final class JSGen {

		private final HtmlWriter w;

		protected JSGen(HtmlWriter w) {
			this.w = w;
			w.startElement("script").addAttribute("type", "text/javascript").finish();
		}

		protected JSGen newFunction(final String name) {
			w.addText("function ", false);
			w.addText(name, false);
			w.addText("() {\n", false);
			return this;
		}

		protected JSGen newFunction(final String name,
		                            final String arg) {
			w.addText("function ", false);
			w.addText(name, false);
			if (arg != null) {
				w.addText("(", false);
				w.addText(arg, false);
				w.addText(") {\n", false);
			} else {
				w.addText("() {\n", false);
			}
			return this;
		}

		protected JSGen newFunction(final String name,
		                            final String[] args) {
			w.addText("function ", false);
			w.addText(name, false);
			if (args != null && args.length != 0) {
				w.addText("(", false);
				int i;
				for (i = 0; i < args.length; i++) {
					if (i > 0) {
						w.addText(",", false);
					}
					w.addText(args[i]);
				}
				w.addText(") {\n", false);
			} else {
				w.addText("() {\n", false);
			}
			return this;
		}

		protected JSGen endFunction() {
			w.addText("}\n", false);
			return this;
		}

		protected JSGen addCall(final String on,
		                        final String method) {
			w.addText(on, false).addText(".", false).addText(method, false).addText("();\n", false);
			return this;
		}

		/**
		 * Skips the whole call when the value is null or blank, so the client setter keeps its own
		 * default; otherwise emits the value as an escaped, single-quoted string.
		 */
		protected JSGen addCall(final String on,
		                        final String method,
		                        final String arg) {
			if (!StringUtils.isOnlyWhitespaceOrEmpty(arg)) {
				addCall(on, method, arg, true);
			}
			return this;
		}

		/**
		 * With asString false the text goes in raw, as a JS expression such as a variable name; a
		 * null arg yields an empty argument list.
		 */
		protected JSGen addCall(final String on,
		                        final String method,
		                        final String arg,
		                        boolean asString) {

			w.addText(on, false).addText(".", false).addText(method, false);

			w.addText("(", false);

			if (arg != null) {
				if (asString) {
					w.addText("\'", false);
					w.addText(StringUtils.escapeJavaString(arg), false);
					w.addText("\'", false);
				} else {
					w.addText(arg, false);
				}
			}

			w.addText(");\n", false);

			return this;

		}

		/**
		 * Always emitted, unlike the single-string overload, because a boolean has no empty value.
		 */
		protected JSGen addCall(final String on,
		                        final String method,
		                        final boolean arg) {

			w.addText(on, false).addText(".", false).addText(method, false);

			w.addText("(", false);

			w.addText(arg ? "true" : "false", false);

			w.addText(");\n", false);

			return this;

		}

		/**
		 * Always emitted; the number is written as its decimal text.
		 */
		protected JSGen addCall(final String on,
		                        final String method,
		                        final int arg) {

			w.addText(on, false).addText(".", false).addText(method, false);

			w.addText("(", false);

			w.addText(Integer.toString(arg), false);

			w.addText(");\n", false);

			return this;

		}

		protected JSGen addVar(final String name,
		                       final String value) {
			w.addText("var ", false);
			w.addText(name, false);
			w.addText("=", false);
			w.addText(value, false);
			w.addText(";\n", false);
			return this;
		}

		protected JSGen addAssign(final String name,
		                          final String value) {
			w.addText(name, false);
			w.addText("=", false);
			w.addText(value, false);
			w.addText(";\n", false);
			return this;
		}

		protected JSGen add(final String s) {
			w.addText(s, false);
			w.addText("\n", false);
			return this;
		}

		/**
		 * Registers the function to run on the window load event through the client-side
		 * tvc.handleEvent helper.
		 */
		public JSGen addOnLoad(final String functionName) {
			w.addText("tvc.handleEvent(window,'load',", false);
			w.addText(functionName, false);
			w.addText(");\n", false);
			return this;
		}

		protected void end() {
			w.endElement("script");
			w.finish();
		}

	}

	public void render(final HttpServletRequest request,
	                   final HtmlWriter writer) {
		render(request, writer, getMenuBar());
	}

	/**
	 * With the default id this emits var tvcMenuBar=new MenuBar(); and function init_tvcMenuBar()
	 * {...}, then the load hook if renderOnLoad is set. Menu components come first, then context
	 * buttons, so the buttons attach to the top-level menu once every push/pop pair has balanced.
	 */
	public void render(final HttpServletRequest request,
	                   final HtmlWriter writer,
	                   final MenuBar mb) {

		final JSGen sw = new JSGen(writer);

		// Written back to the field, so a later renderCtxMenu on the same instance keeps this id
		// until reset.
		if (jsID == null) {
			jsID = "tvcMenuBar";
		}

		sw.addVar(jsID, "new MenuBar()");

		final String functionName = "init_" + jsID;

		sw.newFunction(functionName);

		if (targetFrame != null) {

			sw.addCall(jsID, "setTargetWindow", targetFrame, false);

		}

		if (actionHandler != null) {

			sw.addCall(jsID, "setActionHandler", actionHandler, false);

		}

		// cm starts as the top-level menu; ms holds the parents while submenus are filled.
		sw.addVar("cm", jsID);

		sw.addVar("ms", "new Array()");

		sw.addVar("mi", "null");

		if (mb != null) {

			renderComponents(request, sw, getComponents(mb), false);

		}

		for (int i = 0; i < contextButtons.size(); i++) {

			renderContextButton(request, sw, contextButtons.get(i));

		}

		if (mb != null) {

			final Iterator<ContextButton> i = mb.getContextButtons();

			while (i.hasNext()) {
				renderContextButton(request, sw, i.next());
			}

		}

		// With a target element the menu renders into that existing node; the id is placed as
		// given inside the quoted getElementById argument.
		if (targetElement != null) {

			sw.addVar("oContainer", "document.getElementById('" + targetElement + "')");

			sw.addCall(jsID, "render", "oContainer", false);
		} else {

			// no target element: place the menu bar in its own container at the bottom of the window
			sw.add("var oContainer = document.createElement('DIV');");
			sw.add("oContainer.style.position='absolute';");
			sw.add("document.body.appendChild(oContainer);");
			sw.add("document.body.style.height='100%';");

			// Pins the container to the bottom of the window: top is the window height minus the
			// container height, e.g. 800 - 30 = 770px. Gecko browsers use innerHeight instead of
			// the body height.
			sw.add("var fnHandleResize=function() {");
			sw.add("var windowHeight=document.body.offsetHeight;");
			sw.add("if (tvc.agent.isGecko) {");
			sw.add("windowHeight=window.innerHeight;");
			sw.add("}");
			sw.add("oContainer.style.top = (windowHeight-oContainer.offsetHeight)+'px';");
			sw.add("oContainer.style.width = (document.body.offsetWidth)+'px';");
			sw.add("}");
			sw.add("tvc.handleEvent(self,'resize',fnHandleResize);");

			sw.addCall(jsID, "render", "oContainer", false);
			// Called once right after render, so the container is placed before any resize, once
			// its rendered height is known.
			sw.add("fnHandleResize();");

		}

		sw.endFunction();

		if (renderOnLoad) {
			sw.addOnLoad(functionName);
		}

		sw.end();

	}

	/**
	 * Same scaffold as render but for a ContextMenu object. It always hooks onto load regardless
	 * of renderOnLoad, adds no context buttons, and leaves out the row-select settings for its
	 * items.
	 */
	public void renderCtxMenu(final HttpServletRequest request,
	                          final HtmlWriter writer,
	                          final Menu menu) {

		final JSGen sw = new JSGen(writer);

		if (jsID == null) {
			jsID = "tvcCtxMenu";
		}

		sw.addVar(jsID, "new ContextMenu()");

		final String functionName = "init_" + jsID;

		sw.newFunction(functionName);

		if (targetFrame != null) {

			sw.addCall(jsID, "setTargetWindow", targetFrame, false);

		}

		if (actionHandler != null) {

			sw.addCall(jsID, "setActionHandler", actionHandler, false);

		}

		sw.addVar("cm", jsID);

		sw.addVar("ms", "new Array()");

		sw.addVar("mi", "null");

		if (menu != null) {

			renderComponents(request, sw, getComponents(menu), true);

		}

		sw.endFunction();

		sw.addOnLoad(functionName);

		sw.end();

	}

	protected Iterator<Component> getComponents(final MenuBar mb) {
		return getComponents(mb.getMenu());
	}

	/**
	 * Chains the filtered children of the menu with the extra menuItems, which are not filtered.
	 * Returns an empty iterator when there is neither, so callers need no null check.
	 */
	protected Iterator<Component> getComponents(final Menu menu) {

		Iterator<Component> itr = null;

		if (menu != null) {
			itr = iterator(menu);
		}

		if (!menuItems.isEmpty()) {
			if (itr == null) {
				itr = menuItems.iterator();
			} else {
				itr = IteratorUtils.chainedIterator(itr,
						menuItems.iterator());
			}
		}

		if (itr == null) {
			itr = IteratorUtils2.emptyIterator();
		}

		return itr;

	}

	/**
	 * Recurses into submenus; the generated push before and pop after each submenu keep cm
	 * pointing at the right parent on the client.
	 */
	protected void renderComponents(final HttpServletRequest request,
	                                final JSGen js,
	                                final Iterator<Component> components,
	                                final boolean onContextMenu) {

		while (components.hasNext()) {

			final Object component = components.next();

			if (component instanceof Menu) {

				final Menu menu = (Menu) component;
				// Menus with no children at all are skipped here, even if ComponentIterator
				// accepted them for their href.
				if (menu.getChildComponentCount() > 0) {

					// push the current menu, render the submenu into it, then pop back
					js.addCall("ms", "push", "cm", false);

					// The order of the generated steps matters: cm is pushed, the new submenu
					// lands in mi and gets its properties, and then it becomes cm for its
					// children.
					js.addAssign("mi", "cm.addMenu()");

					addMenuItemProperties(request, js, menu, onContextMenu);

					js.addAssign("cm", "mi");

					renderComponents(request, js, iterator(menu), onContextMenu);

					// Restores the parent, so later siblings are added to the right menu.
					js.addAssign("cm", "ms.pop()");

				}

			} else if (component instanceof Command) {

				final Command command = (Command) component;

				// Separators get no properties; every other command is added and then configured
				// through mi.
				if (command.isSeparator()) {

					js.addAssign("mi", "cm.addSeparator()");

				} else {

					js.addAssign("mi", "cm.addCommand()");

					addMenuItemProperties(request, js, command, onContextMenu);

				}

			}

		}

	}

	/**
	 * The button goes onto whatever cm is at this point, which is the top-level menu because
	 * submenu rendering always pops back.
	 */
	protected void renderContextButton(final HttpServletRequest request,
	                                   final JSGen script,
	                                   final ContextButton button) {

		script.addAssign("mi", "cm.addContextButton()");

		addMenuItemProperties(request, script, button, false);

	}

	/**
	 * Writes one setter call per property against mi, the item just added. String setters with a
	 * blank value are left out, while boolean and number setters are always written.
	 */
	protected void addMenuItemProperties(final HttpServletRequest request,
	                                     final JSGen script,
	                                     final Component c,
	                                     final boolean onContextMenu) {

		script.addCall("mi", "setId", c.getId());

		script.addCall("mi", "setLabel", getLabel(c));

		script.addCall("mi", "setIconSrc", c.getImage());

		script.addCall("mi", "setAlt", c.getAlt());

		script.addCall("mi", "setHref", getHref(request, c));

		// links into a category tree carry the object id along
		final Map<String,String[]> urlParameters = URLUtils.parseParameters((c.getHref()));
		if (urlParameters.containsKey("categoryTreeName") && urlParameters.containsKey("objectId")) {
			script.addCall("mi", "setIsFromCategoryMenu", true);
			script.addCall("mi", "setObjectId", urlParameters.get("objectId")[0]);
		}

		// Popup sizes are raised to the configured minimum: a popup 50 wide with minWindowWidth
		// 100 opens 100 wide, while one 600 wide stays 600.
		if (c.getOpenPopup()) {

			script.addCall("mi", "setOpenPopup", c.getOpenPopup());

			script.addCall("mi", "setPopupModal", c.isPopupModal());

			script.addCall("mi", "setWindowWidth", Math.max(c.getWindowWidth(), minWindowWidth));

			script.addCall("mi", "setWindowHeight", Math.max(c.getWindowHeight(), minWindowHeight));

        } else {

			// A null target becomes _parent; card and sidepanel open a card instead of navigating
			// to a location.
			String tgt = getTarget(c);

			if ("card".equals(tgt) || "sidepanel".equals(tgt)) {

				script.addCall("mi", "setOpenCard", true);

				script.addCall("mi", "setCardID", c.getCardID());

				String title = c.getCardTitle();
				// A missing card title is sent as auto.
				if (title == null) {
					title = "auto";
				}
				script.addCall("mi", "setCardTitle", title);

				script.addCall("mi", "setCardLoadScript", c.getCardLoadScript());

                script.addCall("mi", "setCardReloadable", c.getCardReloadable());

                script.addCall("mi", "setCardWidth", c.getCardWidth());

			} else {

				script.addCall("mi", "setTargetLocation", tgt);

			}

		}

		// Progress settings are emitted only when enabled, so setShowProgress is only ever called
		// with true.
		if (c.getShowProgress()) {

			script.addCall("mi", "setProgressMessage", c.getProgressMessage());

			script.addCall("mi", "setShowProgress", c.getShowProgress());

		}

		script.addCall("mi", "setConfirmMessage", c.getConfirmMessage());

		script.addCall("mi", "setSubmit", c.getSubmitForm());

		// Context menu items skip row selection; elsewhere, an item that needs a row selection
		// starts inactive.
		if (!onContextMenu) {
			script.addCall("mi", "setRowSelect", c.getRowSelectType().toString());
			if (c.getRowSelectType() != RowSelectType.NONE) {
				script.addCall("mi", "setActive", false);
			}
		}

	}

	/**
	 * The component's limit wins when positive, else the writer's is used; e.g. a component limit
	 * of 0, maxLabelChars 20 and a 30-character label give cut(label, 20). Limits of 3 or less
	 * never cut.
	 */
	protected String getLabel(final Component comp) {

		int labelLength = comp.getMaxLabelDisplayLength();
		if (labelLength <= 0) {
			labelLength = getMaxLabelChars();
		}

		String label = comp.getLabel();

		if (labelLength > 3 && label != null && label.length() > labelLength) {
			label = StringUtils.cut(label, labelLength);
		}

		return label;

	}

	protected String getTarget(final Component comp) {
		String target = comp.getTargetLocation();
		if (target == null) {
			target = "_parent";
		}
		return target;
	}

	/**
	 * Blank hrefs become null, so setHref is left out, and javascript or absolute URLs pass
	 * unchanged. Relative ones are resolved through AEFUtils, falling back to
	 * RequestUtils.getAbsoluteURL when AEF is unavailable, then parameter-encoded and handed to
	 * cpp for extra parameters.
	 */
	protected String getHref(final HttpServletRequest request,
	                         final Component comp) {

		String href = comp.getHref();

		if (StringUtils.isOnlyWhitespaceOrEmpty(href)) {

			href = null;

		} else {

			if (!URLUtils.isJavascript(href) && !URLUtils.isAbsolute(href)) {

				try {

					href = AEFUtils.getCommonResourceURL(request, href);

				} catch (final AEFUnavailableException e) {

					href = RequestUtils.getAbsoluteURL(request, href);

				}

				StringBuilder sb = new StringBuilder(URLUtils.encodeParams(href));

				if (cpp != null) {

					cpp.execute(request, comp, sb);

				}

				href = sb.toString();

			}

		}

		return href;

	}

	/**
	 * Single place where the filter is attached; both the top-level walk and the submenu walks go
	 * through it.
	 */
	protected ComponentIterator iterator(final Menu menu) {
		return new ComponentIterator(menu, filter);
	}

}
