package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.properties.SuiteStringResource;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.ComponentFactory;
import com.lantato.tvc.core.gui.menubar.ContextButton;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.gui.menubar.impl.CommandImpl;
import com.lantato.tvc.core.gui.menubar.impl.ComponentImpl;
import com.lantato.tvc.core.gui.menubar.impl.MenuBarImpl;
import com.lantato.tvc.core.gui.menubar.impl.MenuImpl;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public abstract class CategoryMenuUtils {
	/**
	 * Result of determineAvailability(). It is null until first asked, then fixed for the lifetime
	 * of the class.
	 */
	private static Boolean categoryMenuEnabled;

	private CategoryMenuUtils() {
		return;
	}

	public static Menu getCategoryMenu(HttpServletRequest request) {
		return getCategoryMenu(request, null);
	}

	/**
	 * A null objectId is taken from the request instead. The request parameter disableCategoryMenu
	 * can turn the menu off for this one call.
	 */
	public static Menu getCategoryMenu(HttpServletRequest request, String objectId) {
		if (!isCategoryMenuEnabled(request)) {
			return null;
		}

		return getCategoryMenu(request.getLocale(), RequestUtils.getParameter(request, "categoryTreeName"),
				objectId == null ? RequestUtils.getObjectId(request) : objectId);
	}

	public static Menu getCategoryMenu(Locale locale, String categoryTreeName, String objectId) {
		if (categoryTreeName == null || objectId == null) {
			return null;
		}

		final Environment env = new Environment();
		// Falls back to the current transaction's locale when no locale is given.
		env.setLocale(locale != null ? locale : TxManager.getCurrentLocale());
		env.setObjectId(objectId);
		return getCategoryMenu(categoryTreeName, env);
	}

	/**
	 * Checks only the global switch here. The tree name comes from the environment's
	 * "categoryTreeName" value.
	 */
	public static Menu getCategoryMenu(Environment env) {
		if (!isCategoryMenuEnabled() || env == null) {
			return null;
		}

		return getCategoryMenu(env.getString("categoryTreeName"), env);
	}

	public static Menu getCategoryMenu(String categoryTreeName, Environment env) {
		// Only the environment's disableCategoryMenu flag is checked here. The global switch is
		// checked by the overloads that call this one.
		if (categoryTreeName == null || env == null || env.getObjectId() == null
				|| env.getBoolean("disableCategoryMenu", false)) {
			return null;
		}

		try {
			final Menu menu = ComponentFactory.getInstance().loadMenu(categoryTreeName, env);

			final MenuImpl ret = new MenuImpl();

			String label = null;
			{
				final SuiteStringResource ssr = SuiteStringResource.getSuiteStringResource("Framework");
				if (ssr != null) {
					label = ssr.getProperty("emxFramework.UICategoryTree.Label", env.getLocale());
				}
			}
			// Used when the Framework string resource or its key is missing.
			if (label == null) {
				label = "Categories";
			}
			ret.setLabel(label);

			final CommandImpl cmd = new CommandImpl();
			// The icon is optional. If AEF is unavailable the command simply has no image, and
			// building the menu continues.
			try {
				final String type = BusinessObjectUtils.select(env.getObjectId(), "type");
				final String symbolicName = Naming.getInstance().getSymbolicNameForType(type);
				if (symbolicName != null) {
					final String smallIconURL = AEFUtils.getSmallIconURL(symbolicName);
					if (smallIconURL != null) {
						cmd.setImage(AEFUtils.makeRelativeToCommon(smallIconURL));
					}
				}
			} catch (AEFUnavailableException ignore) {
				// icon optional
			}

			// The top command's label and alt are resolved against this object, so they can show
			// object-specific text. The href is copied without macro parsing.
			final MacroParser parser = new MacroParser();
			parser.add(new BusinessObjectMacroResolver(env.getObjectId()));
			cmd.setLabel(parser.parse(menu.getLabel()));
			cmd.setAlt(parser.parse(menu.getAlt()));

			cmd.setHref(menu.getHref());
			ret.addChildComponent(cmd);

			final Iterator<Component> itr = menu.getChildComponents();
			while (itr.hasNext()) {
				Component cmp = itr.next();
				final Component copy;
				if (cmp instanceof Menu) {
					copy = new MenuImpl((Menu) cmp);
				} else {
					copy = new CommandImpl((Command) cmp);

					// When the displayIcon property is false, every direct command child gets the
					// theme's "category-menu-item" image. Nested menus keep their own image.
					if (!TVCSystem.getInstance().getBooleanProperty("tvc.core.category.menuitem.displayIcon", true)) {
						String image = ThemeManager.getInstance().getCurrentTheme().getImage("category-menu-item").getSrc();
						((CommandImpl) copy).setImage(image);
					}
				}
				ret.addChildComponent(copy);
			}

			fixMenu(ret, categoryTreeName, env.getObjectId());

			return ret;
		} catch (TVCException e) {
			return null;
		}
	}

	/**
	 * Components that are not ComponentImpl, and anything beneath them, are left unchanged.
	 */
	private static void fixMenu(Component cmp, String categoryTreeName, String objectId) {
		if (cmp instanceof ComponentImpl) {
			final ComponentImpl component = (ComponentImpl) cmp;
			component.setHref(fixHref(cmp.getHref(), categoryTreeName, objectId));
			component.setTargetLocation("detailsDisplay");
			if (component instanceof MenuImpl) {
				final MenuImpl menu = (MenuImpl) component;
				final Iterator<Component> itr = menu.getChildComponents();
				while (itr.hasNext()) {
					fixMenu(itr.next(), categoryTreeName, objectId);
				}
			}
		}
	}

	private static String fixHref(String href, String categoryTreeName, String objectId) {
		// A command without a link keeps no link rather than getting one made only of parameters.
		if (href == null || categoryTreeName == null) {
			return href;
		}

		final StringBuilder buf = new StringBuilder(href);
		URLUtils.addParam(buf, "categoryTreeName", categoryTreeName);
		URLUtils.addParam(buf, "objectId", objectId);

		return buf.toString();
	}

	/**
	 * The request parameter can only turn the menu off, never on.
	 */
	public static boolean isCategoryMenuEnabled(HttpServletRequest request) {
		if (isCategoryMenuEnabled()) {
			return !RequestUtils.getParameterAsBoolean(request, "disableCategoryMenu", false);
		}

		return false;
	}

	public static boolean isCategoryMenuEnabled() {
		if (categoryMenuEnabled == null) {
			synchronized (CategoryMenuUtils.class) {
				if (categoryMenuEnabled == null) {
					categoryMenuEnabled = determineAvailability() ? Boolean.TRUE : Boolean.FALSE;
				}
			}
		}

		return categoryMenuEnabled;
	}

	private static boolean determineAvailability() {
		// An explicit true or false value wins. Any other value, including the default
		// "auto-detect", falls through to detection.
		String value = TVCSystem.getInstance().getProperty("tvc.core.db.aef.useCategoryMenu", "auto-detect");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
			if (StringUtils.isFalseOrNo(value)) {
				return false;
			}
			if (StringUtils.isTrueOrYes(value)) {
				return true;
			}
		}

		final AppInfo aef = AppInfo.getFramework();
		if (aef != null) {
			final MxVersion aefVersion = aef.getVersion();
			// With no framework installed, or one older than V6R2012, the menu stays disabled. For
			// a newer framework it is enabled unless emxFramework.LegacyUI is true or yes. A
			// missing key or missing system properties also counts as enabled.
			if (aefVersion != null && aefVersion.isAfterOrEqual(MxVersion.V6R2012)) {
				final SystemProperties sp = SystemProperties.getSystemProperties();
				value = sp != null ? sp.getProperty("emxFramework.LegacyUI") : null;

				if (value != null) {
					return !StringUtils.isTrueOrYes(value, false);
				} else {
					return true;
				}
			}
		}

		return false;
	}

	public static MenuBar insertCategoryMenu(Environment env, MenuBar menuBar) {
		return insertMenu(menuBar, getCategoryMenu(env));
	}

	/**
	 * Builds a new bar whose menu holds the category menu first, then the old top-level items, and
	 * carries over the context buttons. A null menu returns the bar unchanged. A null bar yields a
	 * bar holding only the category menu.
	 */
	public static MenuBar insertMenu(MenuBar menuBar, Menu menu) {
		if (menu != null) {
			final MenuImpl newMenu = new MenuImpl();
			newMenu.addChildComponent(menu);

			if (menuBar == null) {
				return new MenuBarImpl(newMenu);
			}

			final Menu curr = menuBar.getMenu();
			if (curr != null) {
				final Iterator<Component> itr = curr.getChildComponents();
				while (itr.hasNext()) {
					newMenu.addChildComponent(itr.next());
				}
			}

			final MenuBarImpl ret = new MenuBarImpl(newMenu);
			final Iterator<ContextButton> citr = menuBar.getContextButtons();
			while (citr.hasNext()) {
				ret.addContextButton(citr.next());
			}

			return ret;
		} else {
			return menuBar;
		}
	}

}
