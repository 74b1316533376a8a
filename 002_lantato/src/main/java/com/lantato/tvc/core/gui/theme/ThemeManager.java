package com.lantato.tvc.core.gui.theme;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCPlugin;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.misc.AppInfo;
import com.lantato.tvc.core.gui.theme.cfg.ThemeConfigRuleSet;
import com.lantato.tvc.core.gui.theme.impl.ThemeImpl;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.digester.DigesterUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.SAXException;

/**
 * The theme manager.
 * <p>
 * Unless configured, the current theme is detected by invoking the {@link AppInfo#getFramework() AppInfo}-API. If no framework
 * (<code>AppInfo</code>) is detected the current theme is set be to the classic theme (if the <em>classic</em> theme has
 * been registered).
 */
public class ThemeManager {
	private static final Logger logger = Logger.getLogger(ThemeManager.class);

	public static ThemeManager getInstance() {
		// Double-checked lazy creation; the field is not volatile, so a second thread may observe
		// the reference before construction has finished.
		if (manager == null) {
			synchronized (ThemeManager.class) {
				if (manager == null) {
					manager = new ThemeManager();
				}
			}
		}

		return manager;
	}

	/**
	 * Includes the artifact with the given id from the current theme.
	 * 
	 * @param artifactId
	 *            The id of the artifact
	 * @param request
	 *            The request
	 * @param writer
	 *            The writer to include the artifact into
	 */
	public static void includeArtifact(String artifactId, HttpServletRequest request, HtmlWriter writer) {
		Theme t = current();
		Artifact a = t.getArtifact(artifactId);
		if (a != null)
			a.include(request, writer);
		else {
			// The guard checks the debug level but logs at warn, so a missing artifact is reported
			// only while debug logging is on.
			if (logger.isDebugEnabled())
				logger.warn(String.format("Artifact %s was not found", artifactId));
		}
	}

	/**
	 * returns the current theme
	 */
	public static Theme current() {
		return getInstance().getCurrentTheme();
	}

	private static ThemeManager manager;

	/**
	 * The themes - name of the theme is used as 'key' (case insensitive)
	 */
	private final Map<String, ThemeImpl> themes;

	private Theme currentTheme;

	private ThemeManager() {
		// Theme ids are case-insensitive, so 'Classic' and 'classic' refer to the same entry.
		themes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		// Configuration files are parsed before the chains are linked, so the ThemeImpl objects
		// they create are reused by loadThemesImpl rather than replaced.
		initThemes();
		loadThemes();
	}

	/**
	 * Registers the built-in and configured theme chains (e.g. classic -> v6r2012, separated by commas) and selects the
	 * current theme.
	 */
	private void loadThemes() {

		/**
		 * Always load built-in...
		 */
		loadThemesImpl("classic -> v6r2012 -> v6r2013x -> v6r2014x -> v6r2015x");

		TVCSystem system = TVCSystem.getInstance();
		// Configured chains are loaded after the built-in chain, so a configured chain can change
		// the base theme of a built-in id.
		String config = system.getProperty("tvc.core.theme", TVCSystemProperties.THEME_NAME_DEFAULT);
		if (!StringUtils.isOnlyWhitespaceOrEmpty(config))
			loadThemesImpl(config);

		if (logger.isDebugEnabled()) {
			StringBuilder s = new StringBuilder();
			s.append("Following themes were identified:");
			Iterator<Map.Entry<String, ThemeImpl>> itr = themes.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, ThemeImpl> e = itr.next();
				Theme base = e.getValue().getBaseTheme();
				if (base != null) {
					s.append(
							String.format("%n    %s (%s) (derived from %s)", e.getKey(), e.getValue().getDisplayName(Locale.ENGLISH), base.getId()));
				}
				else
					s.append(String.format("%n    %s (%s)", e.getKey(), e.getValue().getDisplayName(Locale.ENGLISH)));
			}
			logger.debug(s.toString());
		}

		/**
		 * Update current theme..
		 */
		String currentName = system.getProperty("tvc.core.theme.current", "auto");
		// In 'auto' mode the framework version chooses the newest matching preset; with no
		// framework or no version, the value stays 'auto'.
		if (StringUtils.isOnlyWhitespaceOrEmpty(currentName) || "auto".equalsIgnoreCase(currentName)) {
			/**
			 * Look into AppInfo (if available) to get version & match to the correct preset
			 */
			AppInfo framework = AppInfo.getFramework();
			if (framework != null) {
				MxVersion ver = framework.getVersion();
				if (ver != null) {
					if (ver.isAfterOrEqual(MxVersion.V6R2015X))
						currentName = "v6r2015x";
					else if (ver.isAfterOrEqual(MxVersion.V6R2014X))
						currentName = "v6r2014x";
					else if (ver.isAfterOrEqual(MxVersion.V6R2013X))
						currentName = "v6r2013x";
					else if (ver.isAfterOrEqual(MxVersion.V6R2012))
						currentName = "v6r2012";
				}
			}

			// This only applies when the property itself was blank; 'auto' is not blank, so it
			// falls through to the classic fallback below.
			if (StringUtils.isOnlyWhitespaceOrEmpty(currentName))
				currentName = "classic";
		}

		Theme t = themes.get(currentName);

		// An unknown name also falls back to 'classic'; if that is missing too, currentTheme stays
		// null and getCurrentTheme returns EMPTY_THEME.
		if (t == null) /* fallback */
			t = themes.get("classic");

		this.currentTheme = t;
	}

	private void loadThemesImpl(String config) {
		// Example: "a -> b, c -> d" gives two chains; b is based on a and d on c, and a and c have
		// no base.
		String[] parts = StringUtils.split(config, ",");

		for (String part : parts) {
			String[] ids = StringUtils.split(part.trim(), "->");

			ThemeImpl last = null;
			for (String id : ids) {
				id = id.trim();
				ThemeImpl t = themes.get(id);
				if (t == null)
					themes.put(id, t = new ThemeImpl(id));
				// The first id of every chain keeps any base it was given earlier.
				if (last != null)
					t.setBaseTheme(last);
				last = t;
			}
		}
	}

	private void initThemes() {
		RuleSet ruleSet = new ThemeConfigRuleSet();

		// Plugin configurations are parsed before classpath resources, so resources are applied on
		// top of whatever the plugins defined.
		initThemesForPlugins(ruleSet);

		initThemesFromResources(ruleSet);

	}

	private void initThemesForPlugins(RuleSet ruleSet) {
		for (TVCPlugin plugin : TVCPluginManager.getPlugins()) {
			if (plugin instanceof ThemeProvider) {
				initThemeForPlugin(ruleSet, plugin.getDisplayName(), (ThemeProvider) plugin);
			}
		}
	}

	private void initThemesFromResources(RuleSet ruleSet) {
		ClassLoader cl = getClass().getClassLoader();
		if (cl == null) {
			cl = ClassLoader.getSystemClassLoader();
		}

		try {
			// Every TVCThemeConfig.xml visible to the class loader is parsed, in the order the
			// enumeration returns them.
			Enumeration<URL> e = cl.getResources("TVCThemeConfig.xml");
			while (e.hasMoreElements()) {
				URL url = e.nextElement();

				if (logger.isDebugEnabled()) {
					logger.debug(String.format("About to parse/load theme definition from resource [url=%s]", url.toString()));
				}

				initTheme(ruleSet, url);

			}

		}
		catch (IOException ioe) {
			/**
			 * No logging as error - we just ignore this config...
			 */
			if (logger.isDebugEnabled()) {
				logger.debug("Unable to get resources", ioe);
			}
		}
	}

	private void initThemeForPlugin(RuleSet ruleSet, String pluginName, ThemeProvider themeProvider) {
		// Any failure from a provider is swallowed, so one faulty plugin cannot stop theme
		// loading.
		try {
			URL url = themeProvider.getThemeConfigURL();
			if (url != null) {
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("About to parse/load theme definition for plugin %s [url=%s]", pluginName, url.toString()));
				}

				initTheme(ruleSet, url);
			}
		}
		catch (Exception e) {
			// ignore..
		}
	}

	private void initTheme(RuleSet ruleSet, URL url) {
		try {
			// Parsing fills the shared themes map directly; each error is logged, and loading
			// continues with the next URL.
			DigesterUtils.parse(themes, ruleSet, url);
		}
		catch (IOException e) {
			logger.error("An IO error occured during parse of theme config", e);
		}
		catch (SAXException e) {
			logger.error(String.format("The theme configuration were malformed [url=%s]", url.toString()), e);
		}
		catch (Exception e) {
			logger.error("An unexpected error occured during parse of the theme configuration, see details:", e);
		}
	}

	public Theme getCurrentTheme() {
		if (currentTheme == null)
			return ThemeImpl.EMPTY_THEME;

		return currentTheme;
	}

	/**
	 * Changes the theme to a new theme with the name provided (as long as the theme is not currently selected and the theme is
	 * known).
	 * 
	 * @param id
	 *            The name of the theme
	 * @return {@code true} if the theme was changed, {@code false} no changed were made
	 */
	public boolean changeTheme(String id) {
		if (id != null) {
			Theme theme = themes.get(id);
			// Compared by identity, so re-selecting the current theme returns false; the change
			// applies to the whole JVM, not to one user.
			if (theme != null && theme != currentTheme) {
				if (logger.isInfoEnabled()) {
					logger.info("Changing theme to : " + id);
				}
				this.currentTheme = theme;
				return true;
			}
		}

		return false;
	}

	public Theme getTheme(String id) {
		return themes.get(id);
	}

	public Theme[] getAvailableThemes() {
		// Returns a new array ordered by case-insensitive theme id.
		return themes.values().toArray(new Theme[themes.size()]);
	}

}
