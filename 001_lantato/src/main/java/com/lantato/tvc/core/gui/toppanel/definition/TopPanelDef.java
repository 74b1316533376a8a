package com.lantato.tvc.core.gui.toppanel.definition;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.toppanel.TopPanelTabProvider;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A top panel is basically just a list of buttons. Each button can open a popup
 * window, or act as a (semi-)classic tab. Which buttons are actually displayed
 * may depend on can-access.
 */
public class TopPanelDef {

	private static final Logger logger = Logger.getLogger(TopPanelDef.class);

	/**
	 * Tab providers are instantiated once per class name and shared through this cache, so
	 * implementations must not keep per-panel state.
	 */
	private static final Cache TAB_PROVIDERS = Cache.newNamedCache("topPanelTabProvider",
			new ObjectInstantiator(TopPanelTabProvider.class));

	private String name;

	/**
	 * Name of the tab menu. Optional.
	 */
	private String tabMenu;

	/**
	 * Name of the form for the pagetitle label. Optional.
	 */
	private String titleForm;

	/**
	 * Name of the tab provider class. Optional.
	 */
	private String tabProviderClass;

	/**
	 * Controls keep the order in which they were added, which the parser takes from the XML order.
	 */
	private final List<ControlDef> controls;

	public TopPanelDef() {
		controls = new ArrayList<ControlDef>();
	}

	/**
	 * Returns a read-only view of all the controls for this top panel.
	 */
	public List<ControlDef> getControls() {
		return Collections.unmodifiableList(controls);
	}

	/**
	 * Adds a control to this top panel definition.
	 */
	public void addControl(ControlDef control) {
		controls.add(control);
	}

	public String getTabMenu() {
		return tabMenu;
	}

	public void setTabMenu(String menu) {
		this.tabMenu = menu;
	}

	public String getTitleForm() {
		return titleForm;
	}

	public void setTitleForm(String titleForm) {
		this.titleForm = titleForm;
	}

	/**
	 * Returns the name of this top panel.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the top panel name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Class name of the tab provider, null if none.
	 */
	public String getTabProviderClass() {
		return tabProviderClass;
	}

	public void setTabProviderClass(String tabProviderClass) {
		// Empty strings become null so getTabProvider treats a blank TabProvider element as none.
		this.tabProviderClass = StringUtils.nullIfEmpty(tabProviderClass);
	}

	/**
	 * Returns an instance of {@link TopPanelTabProvider}, or null if no
	 * {@link #tabProviderClass} is set or it could not be created.
	 */
	public TopPanelTabProvider getTabProvider() {
		// A class that cannot be created is only logged, so the panel still renders without tabs
		// instead of failing.
		if (tabProviderClass != null) {
			try {
				return (TopPanelTabProvider) TAB_PROVIDERS.get(tabProviderClass);
			} catch (TVCException e) {
				// The cause is not passed to the logger, so the log shows only the class name.
				logger.warn(
						String.format("Unable to create the tab provider class '%s'",
								tabProviderClass));
			}
		}
		return null;
	}
}
