/*
 * Static helpers that link the menubar model to the toolbar model and prepare toolbars for a page.
 * create walks a menubar menu and builds a MenuImpl tree, and init fills each menu and command
 * through getLabel and getURL, storing behaviour flags as item data. Other helpers gather or
 * include the resources of the toolbar and of each item its visit reaches, and move or convert
 * items between containers. addOnReadyInitializer writes the script that builds the client toolbar
 * from its JSON form.
 */
package com.lantato.tvc.core.gui.toolbar;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.util.ComponentFilter;
import com.lantato.tvc.core.gui.menubar.util.ComponentIterator;
import com.lantato.tvc.core.gui.menubar.util.ParameterProvider;
import com.lantato.tvc.core.gui.resource.Resources;
import com.lantato.tvc.core.gui.toolbar.impl.ButtonImpl;
import com.lantato.tvc.core.gui.toolbar.impl.CommandImpl;
import com.lantato.tvc.core.gui.toolbar.impl.MenuImpl;
import com.lantato.tvc.core.gui.toolbar.impl.MenuItemImpl;
import com.lantato.tvc.core.gui.toolbar.impl.Separator;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class ToolbarUtils {

	/**
	 * The class is abstract and its constructor private, so it is never instantiated.
	 */
	private ToolbarUtils() {}

	/** Include all resources for the toolbar and all components. */
	public static void includeResources(final Toolbar toolbar, final HttpServletRequest request,
		final HtmlWriter writer) {
		// The toolbar's own resources are written before any item's, so they come first in the
		// page.
		toolbar.getResources().include(request, writer);
		toolbar.visit(new Visitor() {

			@Override
			public com.lantato.tvc.core.gui.toolbar.Visitor.Result visit(Item item) {
				item.getResources().include(request, writer);
				return Result.CONTINUE;
			}
		});
	}

	/** Collect resources for the toolbar and all components. */
	public static void collectResources(final Toolbar toolbar, final Resources into) {
		// Collect toolbar resources
		into.addAll(toolbar.getResources());

		// Collect resources from all components
		toolbar.visit(new Visitor() {

			@Override
			public com.lantato.tvc.core.gui.toolbar.Visitor.Result visit(Item item) {
				Resources resources = item.getResources();
				// Items with null or empty resources add nothing.
				if (resources != null && !resources.isEmpty()) {
					into.addAll(resources);
				}
				return Result.CONTINUE;
			}
		});
	}

	public static Menu create(com.lantato.tvc.core.gui.menubar.Menu menu, HttpServletRequest req) {
		// Uses no component filter and no parameter provider.
		return create(menu, req, null, null);
	}

	public static Menu create(com.lantato.tvc.core.gui.menubar.Menu source, HttpServletRequest req,
		ComponentFilter filter, ParameterProvider params) {
		Menu menu = new MenuImpl();
		// The menu's own icon, id and label are set before its children are added.
		init(menu, source, req, params);
		Iterator<Component> itr = new ComponentIterator(source, filter);
		while (itr.hasNext()) {
			Component item = itr.next();
			if (item instanceof com.lantato.tvc.core.gui.menubar.Menu) {
				Menu subMenu = create((com.lantato.tvc.core.gui.menubar.Menu) item, req, filter,
					params);
				// A submenu left with no children after filtering is dropped, so nested empty
				// menus never appear; the top-level menu is returned even if empty.
				if (!subMenu.isEmpty()) {
					menu.add(subMenu);
				}
			} else if (item instanceof com.lantato.tvc.core.gui.menubar.Command) {
				com.lantato.tvc.core.gui.menubar.Command command =
					(com.lantato.tvc.core.gui.menubar.Command) item;
				// A separator is added as a new Separator without init, so it has no label, icon
				// or data.
				if (command.isSeparator()) {
					menu.add(new Separator());
				} else {
					MenuComponent mi = new CommandImpl();
					init(mi, command, req, params);
					menu.add(mi);
				}
			}
		}
		return menu;
	}

	private static void init(MenuComponent target, Component source, HttpServletRequest req,
		ParameterProvider params) {
		// With no request the locale falls back to English.
		Locale locale = (req != null) ? req.getLocale() : Locale.ENGLISH;

		// Icon data
		String fontIcon = source.getFontIcon();
		String imageHref = source.getImage();
		// A font icon wins over an image; when both are blank, no icon is set.
		if (StringUtils.isNotBlank(fontIcon)) {
			target.setIconClass(fontIcon);
		} else if (StringUtils.isNotBlank(imageHref)) {
			target.setIconHref(imageHref);
		}

		// Set ID (if component supports ID)
		if (source instanceof SettingsSupport) {
			SettingsSupport ss = (SettingsSupport) source;
			target.setId(ss.getSetting("id"));
		}

		// Labels etc.
		target.setTooltip(source.getAlt());
		target.setLabel(getLabel(source, locale));

		// URLs and data
		if (target instanceof Command) {
			Command c = (Command) target;
			c.setHref(getURL(source, req, params));

			// Popup window data
			if (source.getOpenPopup()) {
				target.data("openPopup", Boolean.valueOf(true));
				target.data("popupModal", Boolean.valueOf(source.isPopupModal()));
				target.data("windowWidth", Integer.valueOf(source.getWindowWidth()));
				target.data("windowHeight", Integer.valueOf(source.getWindowHeight()));
			} else {
				// Target location (default parent)
				String tgt = source.getTargetLocation();
				if (tgt == null) {
					tgt = "_parent";
				}
				boolean card = "card".equals(tgt);
				boolean sidePanel = "sidepanel".equals(tgt);
				if (card || sidePanel) {
					target.data("openCard", Boolean.valueOf(true));

					// A side panel always uses the fixed card id "non-sticky", while a card uses
					// the source's card id.
					target.data("cardID", sidePanel ? "non-sticky" : source.getCardID());
					String title = source.getCardTitle();
					if (title == null) {
						title = "auto";
					}
					target.data("cardTitle", title);

					target.data("cardLoadScript", source.getCardLoadScript());
					target.data("cardReloadable", Boolean.valueOf(source.getCardReloadable()));
					target.data("cardWidth", Integer.valueOf(source.getCardWidth()));
				} else {
					target.data("targetLocation", tgt);
				}
			}
			if (source.getShowProgress()) {
				target.data("showProgress", Boolean.valueOf(true));
				target.data("progressMessage", source.getProgressMessage());
			}

			// The confirm message is stored as returned, possibly null.
			target.data("confirmMessage", source.getConfirmMessage());

			target.data("submit", Boolean.valueOf(source.getSubmitForm()));

			// Row selection
			RowSelectType rst = source.getRowSelectType();
			// A missing row select type counts as NONE, so rowSelect is always set;
			// requireSelection is added for every type except NONE and PREVENT.
			if (rst == null) {
				rst = RowSelectType.NONE;
			}
			target.data("rowSelect", rst.toString());
			if (rst != RowSelectType.NONE && rst != RowSelectType.PREVENT) {
				target.data("requireSelection", Boolean.valueOf(true));
			}
		}
		// Let's see if we're dealing with an explorer menu
		Map<String, String[]> urlParameters = URLUtils.parseParameters(source.getHref());
		if (urlParameters.containsKey("categoryTreeName") && urlParameters.containsKey("objectId")) {
			target.data("fromCategoryMenu", Boolean.valueOf(true));
			target.data("objectId", urlParameters.get("objectId")[0]);
		}
	}

	static String getLabel(Component c, Locale locale) {
		String label = c.getLabel();
		int length = c.getMaxLabelDisplayLength();
		// The length > 0 test is implied by length > 3. Example: a maximum of 10 and a
		// 15-character label go to StringUtils.cut, while a maximum of 3 leaves the label whole.
		if (length > 0 && length > 3 && label != null && label.length() > length) {
			// Only cut if requested length > 3, and if label length is greater
			// than this
			label = StringUtils.cut(label, length);
		}
		return label;
	}

	static String getURL(Component c, HttpServletRequest req, ParameterProvider params) {
		String href = c.getHref();
		// A blank href becomes null; JavaScript and absolute hrefs are returned unchanged and get
		// no parameters.
		if (StringUtils.isOnlyWhitespaceOrEmpty(href)) {
			href = null;
		} else if (!URLUtils.isJavascript(href) && !URLUtils.isAbsolute(href)) {
			try {
				// Relative hrefs resolve through the AEF common resource URL, falling back to an
				// absolute URL on the request when AEF is unavailable.
				href = AEFUtils.getCommonResourceURL(req, href);
			} catch (AEFUnavailableException e) {
				href = RequestUtils.getAbsoluteURL(req, href);
			}
			StringBuilder url = new StringBuilder(URLUtils.encodeParams(href));
			if (params != null) {
				// The parameter provider may append to the encoded URL before it is returned.
				params.execute(req, c, url);
			}
			href = url.toString();
		}
		return href;
	}

	/** Move all elements from source to the start of target. */
	public static <Q extends ToolbarItem> void moveFirst(Container<Q> source, Container<Q> target) {
		int pos = 0;
		for (Q item : source) {
			// The counter keeps source order at the front: source [a, b] into target [x] gives [a,
			// b, x].
			target.insert(item, pos++);
		}
	}

	/** Move all elements from source to the end of target. */
	public static <Q extends ToolbarItem> void move(Container<Q> source, Container<Q> target) {
		for (Q item : source) {
			target.add(item);
		}
	}

	/** Adds the menu-item to the toolbar without creating new components. */
	public static void addMenuToToolbar(Menu source, final Container<ToolbarItem> target) {
		// Commands become new Buttons, submenus are wrapped in MenuItemImpl, separators are added
		// as the same objects, and other components are skipped.
		for (MenuComponent child : source) {
			if (child instanceof Command) {
				target.add(convert((Command) child));
			} else if (child instanceof Menu) {
				target.add(new MenuItemImpl((Menu) child));
			} else if (child instanceof Separator) {
				target.add((Separator) child);
			}

		}
	}

	public static Button convert(Command command) {
		Button button = new ButtonImpl();
		button.setHref(command.getHref());
		button.setOnClick(command.getOnClick());
		copyProps(command, button);
		return button;
	}

	public static void copyProps(Item source, Item target) {
		// A null target is ignored. A null source resets the target to enabled with no id, label,
		// tooltip or icons.
		if (target != null) {
			if (source != null) {
				// Enabled is always copied, but the other fields are copied only when non-null, so
				// existing target values survive null source fields.
				target.setEnabled(source.isEnabled());
				if (source.getId() != null) {
					target.setId(source.getId());
				}
				if (source.getLabel() != null) {
					target.setLabel(source.getLabel());
				}
				if (source.getTooltip() != null) {
					target.setTooltip(source.getTooltip());
				}
				if (source.getIconClass() != null) {
					target.setIconClass(source.getIconClass());
				}
				if (source.getIconHref() != null) {
					target.setIconHref(source.getIconHref());
				}
				target.copyData(source);
			} else {
				// Reset
				target.setEnabled(true);
				target.setId(null);
				target.setLabel(null);
				target.setTooltip(null);
				target.setIconClass(null);
				target.setIconHref(null);
			}
		}
	}

	/**
	 * Writes "$(function(){var opts=<toolbar JSON>;...new UIP.Toolbar(opts);});", so the toolbar
	 * is built once the document is ready. Nothing is written for a null toolbar, and
	 * omitScriptElement leaves out the script tags for callers already inside one.
	 */
	public static void addOnReadyInitializer(HtmlWriter w, Toolbar toolbar, String variableName,
		boolean omitScriptElement) {
		if (toolbar != null) {
			if (!omitScriptElement) {
				w.startElement("script").addAttribute("type", "text/javascript");
			}
			w.addText("$(function(){var opts=", false);
			w.addText(JSONWriter.toJSONString(toolbar), false);
			w.addText(";", false);
			// Development mode also logs the options to the browser console when one exists.
			if (TVCSystem.getInstance().isDevelopmentMode()) {
				w.addText("if (window.console){console.log('About to initialize toolbar',opts);}",
					false);
			}
			// With variableName "tb" the script ends "tb=new UIP.Toolbar(opts);", which assigns
			// the instance to that variable.
			if (variableName != null) {
				w.addText(variableName + "=", false);
			}
			w.addText("new UIP.Toolbar(opts);});", false);
			if (!omitScriptElement) {
				w.endElement("script");
			}
		}
	}
}
