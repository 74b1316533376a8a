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
 * The ThemeManager.
 */
public class ThemeManager
{
	/** The logger */
	private static final Logger logger = Logger.getLogger(ThemeManager.class);

	/**
	 * Created lazily by getInstance; all theme loading happens in the constructor.
	 */
	private static ThemeManager manager;

	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * second check keeps a racing thread from building a second manager.
	 */
	public static ThemeManager getInstance()
	{
		if (manager == null)
		{
			synchronized (ThemeManager.class)
			{
				if (manager == null)
				{
					manager = new ThemeManager();
				}
			}
		}
		return manager;
	}

	// ///////////////////////////////////////////////////
	// Implementation
	// ///////////////////////////////////////////////////

	private final Map<String, ThemeImpl> themes;
	/**
	 * Replaced by changeTheme; may stay null when no "classic" theme exists, in which case
	 * getCurrentTheme returns the empty theme.
	 */
	private Theme currentTheme;

	/**
	 * Creates the ThemeManager, private as this class is singleton.
	 */
	private ThemeManager()
	{
		// Init map with ignore-case for keys
		themes = new TreeMap<String, ThemeImpl>(String.CASE_INSENSITIVE_ORDER);
		// Config files must be parsed into the map first so loadThemes can link base themes onto
		// entries that already hold their parsed data.
		initThemes();
		loadThemes();
	}

	/**
	 * Loads the themes.
	 */
	private void loadThemes()
	{
		// This is the default theme mapping
		loadThemesImpl("classic -> v6r2012 -> v6r2013x -> v6r2014x -> v6r2015x,classic -> classicCM");

		TVCSystem system = TVCSystem.getInstance();
		// A user chain is applied after the default chain, so it can re-parent themes the defaults
		// already linked.
		String config = system.getProperty("tvc.core.theme", TVCSystemProperties.THEME_NAME_DEFAULT);
		if (!StringUtils.isOnlyWhitespaceOrEmpty(config))
		{
			loadThemesImpl(config);
		}

		if (logger.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder();
			s.append("Following themes were identified:");
			Iterator<Map.Entry<String, ThemeImpl>> itr = themes.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry<String, ThemeImpl> e = itr.next();
				Theme base = e.getValue().getBaseTheme();
				if (base != null)
				{
					s.append(String.format("%n    %s (%s) (derived from %s)", e.getKey(),
							e.getValue().getDisplayName(Locale.ENGLISH), base.getId()));
				}
				else
				{
					s.append(String.format("%n    %s (%s)", e.getKey(), e.getValue().getDisplayName(Locale.ENGLISH)));
				}
			}
			logger.debug(s.toString());
		}

		// We now have all themes, pick the current one
		String currentName = system.getProperty("tvc.core.theme.current", "auto");
		// "auto", blank or whitespace means the theme is picked from the framework version.
		if (StringUtils.isOnlyWhitespaceOrEmpty(currentName) || "auto".equalsIgnoreCase(currentName))
		{
			// Determine the theme by the framework version
			AppInfo framework = AppInfo.getFramework();
			if (framework != null)
			{
				MxVersion ver = framework.getVersion();
				if (ver != null)
				{
					// Checks run newest first so the highest matching release wins; older or
					// unknown versions leave currentName as "auto".
					if (ver.isAfterOrEqual(MxVersion.V6R2015X))
					{
						currentName = "v6r2015x";
					}
					else if (ver.isAfterOrEqual(MxVersion.V6R2014X))
					{
						currentName = "v6r2014x";
					}
					else if (ver.isAfterOrEqual(MxVersion.V6R2013X))
					{
						currentName = "v6r2013x";
					}
					else if (ver.isAfterOrEqual(MxVersion.V6R2012))
					{
						currentName = "v6r2012";
					}
				}
			}
			// Only reached when currentName was blank to begin with; an unmatched "auto" is not
			// replaced here and falls to the "classic" lookup below.
			if (StringUtils.isOnlyWhitespaceOrEmpty(currentName))
			{
				currentName = "classic";
			}
		}

		// Unknown names, including a leftover "auto", fall back to "classic".
		Theme t = themes.get(currentName);
		if (t == null)
		{
			t = themes.get("classic");
		}
		currentTheme = t;
	}

	/**
	 * Loads themes from the specified config string.
	 * 
	 * @param config
	 *            The configure string
	 */
	private void loadThemesImpl(String config)
	{
		// Chains are comma separated and each chain is "a -> b -> c": every theme gets the
		// previous one as its base. For example "classic -> classicCM" makes classic the base of
		// classicCM.
		String[] parts = StringUtils.split(config, ",");
		for (String part : parts)
		{
			String[] ids = StringUtils.split(part.trim(), "->");
			ThemeImpl last = null;
			for (String id : ids)
			{
				id = id.trim();
				ThemeImpl t = themes.get(id);
				if (t == null)
				{
					// Themes named only in a chain are created empty so the chain still links.
					themes.put(id, t = new ThemeImpl(id));
				}
				// The first id of each chain keeps any base it was given earlier.
				if (last != null)
				{
					t.setBaseTheme(last);
				}
				last = t;
			}
		}
	}

	/**
	 * Initializes the themes based on plugins installed and themes at classpath.
	 */
	private void initThemes()
	{
		RuleSet ruleSet = new ThemeConfigRuleSet();
		initThemesForPlugins(ruleSet);
		initThemesFromResources(ruleSet);
	}

	/**
	 * Initializes themes for the TVC Plugins.
	 * 
	 * @param ruleSet
	 *            The Ruleset to use for parsing config files
	 */
	private void initThemesForPlugins(RuleSet ruleSet)
	{
		for (TVCPlugin p : TVCPluginManager.getPlugins())
		{
			if (p instanceof ThemeProvider)
			{
				initThemeForPlugin(ruleSet, p.getDisplayName(), (ThemeProvider) p);
			}
		}
	}

	/**
	 * Inits theme descriptors available as resources in the current classloader.
	 * 
	 * @param ruleSet
	 *            The ruleset to use
	 */
	private void initThemesFromResources(RuleSet ruleSet)
	{
		ClassLoader cl = getClass().getClassLoader();
		if (cl == null)
		{
			cl = ClassLoader.getSystemClassLoader();
		}
		try
		{
			// Every TVCThemeConfig.xml on the classpath is parsed, in the order the class loader
			// returns them.
			Enumeration<URL> e = cl.getResources("TVCThemeConfig.xml");
			while (e.hasMoreElements())
			{
				URL url = e.nextElement();
				if (logger.isDebugEnabled())
				{
					logger.debug(String.format("About to parse/load theme definition from resource [url=%s]",
							url.toString()));
				}
				initTheme(ruleSet, url);
			}
		}
		catch (IOException ioe)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Unable to get resources", ioe);
			}
		}
	}

	/**
	 * Initializes theme for the specified plugin.
	 * 
	 * @param ruleSet
	 *            The RuleSet to use
	 * @param pluginName
	 *            The plugin name
	 * @param themeProvider
	 *            The plugin providing the theme config
	 */
	private void initThemeForPlugin(RuleSet ruleSet, String pluginName, ThemeProvider themeProvider)
	{
		// Any failure from one plugin is swallowed so the remaining plugins still load.
		try
		{
			URL url = themeProvider.getThemeConfigURL();
			if (url != null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(String.format("About to parse/load theme definition for plugin %s [url=%s]", pluginName,
							url.toString()));
				}
				initTheme(ruleSet, url);
			}
		}
		catch (Exception e)
		{
			// ignore
		}
	}

	/**
	 * Initializes theme from the specified URL.
	 * 
	 * @param ruleSet
	 *            The RuleSet
	 * @param url
	 *            The URL to parse
	 */
	private void initTheme(RuleSet ruleSet, URL url)
	{
		try
		{
			// Parsed themes are added into the shared case-insensitive map, so a later file can
			// overwrite or extend a theme of the same id.
			DigesterUtils.parse(themes, ruleSet, url);
		}
		catch (IOException e)
		{
			logger.error("An IO error occured during parse of theme config", e);
		}
		catch (SAXException e)
		{
			logger.error(String.format("The theme configuration were malformed [url=%s]", url.toString()), e);
		}
		catch (Exception e)
		{
			logger.error("An unexpected error occured during parse of the theme configuration, see details:", e);
		}
	}

	/**
	 * @return The current theme
	 */
	public Theme getCurrentTheme()
	{
		if (currentTheme == null)
		{
			return ThemeImpl.EMPTY_THEME;
		}
		return currentTheme;
	}

	/**
	 * Changes the current theme to the specified theme ID.
	 * 
	 * @param id
	 *            The id of the theme to activate
	 * @return True if the theme was found and the current theme was changed, else false if the value wasnt changed
	 */
	public boolean changeTheme(String id)
	{
		if (id != null)
		{
			Theme theme = themes.get(id);
			// Returns false both for unknown ids and for the theme already current; the caller
			// tells these apart.
			if (theme != null && theme != currentTheme)
			{
				if (logger.isInfoEnabled())
				{
					logger.info("Changing theme to : " + id);
				}
				currentTheme = theme;
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the theme with the specified ID.
	 * 
	 * @param id
	 *            The theme id
	 * @return The theme or null if not found
	 */
	public Theme getTheme(String id)
	{
		return themes.get(id);
	}

	/**
	 * @return All available themes
	 */
	public Theme[] getAvailableThemes()
	{
		// Ordered by id ignoring case, because of the TreeMap comparator.
		return themes.values().toArray(new Theme[themes.size()]);
	}

	// ///////////////////////////////////////////////////
	// Utils
	// ///////////////////////////////////////////////////

	/**
	 * Includes the specified artifact in the current theme.
	 * 
	 * @param artifactId
	 *            The id of the artifact to include
	 * @param request
	 *            The request
	 * @param writer
	 *            The writer
	 */
	public static void includeArtifact(String artifactId, HttpServletRequest request, HtmlWriter writer)
	{
		Theme t = current();
		Artifact a = t.getArtifact(artifactId);
		if (a != null)
		{
			a.include(request, writer);
		}
		else
		{
			// Logged at warn level but only when debug is enabled.
			if (logger.isDebugEnabled())
			{
				logger.warn(String.format("Artifact %s was not found", artifactId));
			}
		}
	}

	/**
	 * @return The current theme
	 */
	public static Theme current()
	{
		return ThemeManager.getInstance().getCurrentTheme();
	}
}
