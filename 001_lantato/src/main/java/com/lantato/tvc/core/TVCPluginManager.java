/*
 * Loads, holds and tears down the application's plugins as one static registry. init builds the
 * list in a fixed order: built-in components first, then recognized plugins, custom plugin class
 * names, and names found in META-INF resources. After that it checks that component versions match
 * and that the license is valid. The readers copy the array reference under the class lock and
 * then iterate outside it, which works because init and destroy replace the array whole rather
 * than changing it. A thread local lets the plugin being initialized find itself through
 * currentPlugin.
 */
package com.lantato.tvc.core;

import com.lantato.ipp.License;
import com.lantato.ipp.Software;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public final class TVCPluginManager {
	
	// Prevent instantiation of this class
	private TVCPluginManager() {}
	
	private static final Logger system = TVCLogManager.getSystemLogger();

	/**
	 * Null before init and after destroy. Otherwise it holds licensed components first, in load
	 * order, followed by the other plugins.
	 */
	private static TVCPlugin[] plugins;
	/**
	 * Components whose isLicenseValid returned false; they are never initialized and are only
	 * reported by verifyComponentLicenses.
	 */
	private static TVCComponent[] unlicensed;
	
	/**
	 * Tried in this order by init; create is called with logging off, so a class absent from the
	 * classpath is skipped without a message.
	 */
	private static String[] defaultPluginClassNames = {
		"com.lantato.tvc.core.TVCCore",
		"com.lantato.tvc.gridbrowser.TVCGridBrowser",
		"com.lantato.tvc.graphicreporting.TVCGraphicReporting",
		"com.lantato.tvc.personalbrowser.TVCPersonalBrowser",
		"com.lantato.tvc.reportgenerator.TVCReportGenerator",
		"com.lantato.tvc.structurebrowser.TVCStructureBrowser",
		"com.lantato.tvc.mcadoptimizer.TVCMCADOptimizer",
		"com.lantato.tvc.xbom.TVCXBOM",
		"com.lantato.tvc.office.TVCOffice",
		"com.lantato.tvc.ecomgmt.TVCECOManagement",
		"com.lantato.tvc.wiki.TVCWiki",
		"com.lantato.tvc.mobile.TVCMobile",
		"com.lantato.tvc.collaboration.TVCCollaboration",
		"com.lantato.tvc.search.TVCSearch"
	};
	
	/**
	 * When this plugin is loaded alongside exactly one licensed component and no unlicensed ones,
	 * init skips the license check.
	 */
	private static final String ENOVIA_RPT_PLUGIN = "com.lantato.tvc.reportgenerator.ENOVIAReportGenerator";
	private static final String CONFIG_MANAGER_PLUGIN = "com.lantato.tvc.cm.Plugin";
	private static final String CORE_JAVA6_PLUGIN = "com.lantato.tvc.core.java6.Plugin";
	private static final String SB_JAVA6_PLUGIN = "com.lantato.tvc.structurebrowser.java6.Plugin";
	private static final String OFFICE_SB_PLUGIN = "com.lantato.tvc.office.Plugin";
	private static final String TVX_PLUGIN = "com.lantato.tvx.Plugin";
	private static final String EXALEAD_PLUGIN = "com.lantato.tvc.core.exalead.ExaleadPlugin";
	
	/**
	 * Loaded before custom and META-INF plugins with logging off, so a missing one is skipped
	 * silently, and its name wins over any later plugin with the same name.
	 */
	private static String[] recognizedPluginClassNames = {
		ENOVIA_RPT_PLUGIN,
		CONFIG_MANAGER_PLUGIN,
		CORE_JAVA6_PLUGIN,
		SB_JAVA6_PLUGIN,
		OFFICE_SB_PLUGIN,
		EXALEAD_PLUGIN,
		TVX_PLUGIN
	};

	/**
	 * An internal thread local used to store the currently initializing
	 * plugin so that currentPlugin() can return it during init().
	 */
	private static final ThreadLocal<TVCPlugin> currentPluginTL = new ThreadLocal<TVCPlugin>();
	
	/**
	 * Non-null only on the thread running init, between setting the plugin and the finally block
	 * that clears it.
	 */
	static TVCPlugin currentPlugin() {
		return currentPluginTL.get();
	}

	/**
	 * Returns a copy so callers cannot reorder or replace registry entries; before init it returns
	 * an empty array rather than null.
	 */
	public static TVCPlugin[] getPlugins() {
		TVCPlugin[] tmp;
		synchronized (TVCPluginManager.class) {
			tmp = plugins; 
		}
		if(tmp == null)
			return new TVCPlugin[0];
        TVCPlugin[] copy = new TVCPlugin[tmp.length];
        System.arraycopy(tmp, 0, copy, 0, tmp.length);
		return copy;
	}

	/**
	 * Keeps only TVCComponent entries, in registry order; all of them come before the plain
	 * plugins.
	 */
	public static final TVCComponent[] getComponents() {
		TVCPlugin[] tmp;
		synchronized (TVCPluginManager.class) {
			tmp = plugins; 
		}
		if(tmp == null)
			return new TVCComponent[0];
		Collection<TVCComponent> c = new ArrayList<TVCComponent>(tmp.length);
		for (TVCPlugin element : tmp) {
			if(element instanceof TVCComponent)
				c.add((TVCComponent)element);
		}
		return c.toArray(new TVCComponent[c.size()]);
	}

	/**
	 * Returns the first entry whose getName equals the argument; init admits one plugin per name,
	 * so there is at most one match. Null before init or when nothing matches.
	 */
	public static TVCPlugin getPlugin(String name) {
		TVCPlugin[] tmp;
		synchronized (TVCPluginManager.class) {
			tmp = plugins; 
		}
		if(tmp == null)
			return null;
		for (TVCPlugin element : tmp) {
			if(element.getName().equals(name)) 
				return element;
		}
		return null;
	}

	/**
	 * Also null when a plugin with that name exists but is not a TVCComponent.
	 */
	public static final TVCComponent getComponent(String name) {
		TVCPlugin p = getPlugin(name);
		if(p instanceof TVCComponent)
			return (TVCComponent)p;
		return null;
	}

	public static boolean isPluginInstalled(String name) {
		return getPlugin(name) != null;
	}
	
	/**
	 * Initializes installed components and plugins.
	 */
	static synchronized void init(String[] pluginClassNames) {
		// Names of every plugin accepted so far; used both to drop duplicates and to check plugin
		// dependencies.
		Set<String> names = new HashSet<String>();
		List<TVCPlugin> pluginList = new ArrayList<TVCPlugin>();
		List<TVCComponent> unlicensedList = new ArrayList<TVCComponent>();
		
		// Load components
		
		if (system.isInfoEnabled())
			system.info("About to load components...");

		for (int i = 0; i < defaultPluginClassNames.length; i++) {
			TVCComponent comp = (TVCComponent)create(defaultPluginClassNames[i], false);
			if(comp != null) {
				// Set before isLicenseValid and init so the component can reach itself through
				// currentPlugin; the finally block clears it even when continue leaves the
				// iteration.
				currentPluginTL.set(comp);
				try {
					if(comp.isLicenseValid()) {
						// A second component with an already-loaded name is skipped, so the first
						// one in defaultPluginClassNames wins.
						if(names.contains(comp.getName())) {
							system.info(String.format("    The component/plugin with name '%s' has already been loaded!", comp.getName()));
							continue;
						}
						if (system.isInfoEnabled())
							system.info(String.format("    Loading component: %-22s [%s]", comp.getDisplayName(), comp.getVersionString()));
						try {
							comp.init();
						} catch (NoClassDefFoundError ncdfe) {
							system.error(String.format("    Could not load component '%s' since it is dependent upon a class that is not available in the application [%s]", comp.getName(), ncdfe.getMessage()));
							continue;
						} catch(Throwable th) {
							system.error("    Error initializing component " + comp.getName(), th);
							continue;
						}
						// The name is recorded only after init succeeds, so plugins depending on a
						// failed component are excluded later.
						names.add(comp.getName());
						pluginList.add(comp);
					} else {
						unlicensedList.add(comp);
					}
				} finally {
					currentPluginTL.set(null);
				}
			}
		}
		// Lets the summary below count plain plugins: with 3 components and 5 entries in total,
		// pluginCount is 2.
		int componentCount = pluginList.size();

		if (system.isInfoEnabled())
			system.info("About to load plugins...");
		
		// Load any automatic plug-ins
		loadOtherPlugins(recognizedPluginClassNames, names, pluginList, false);
		
		// Load any custom plug-ins
		loadOtherPlugins(pluginClassNames, names, pluginList, true);

		// Load any plug-ins from META-INF files
		loadOtherPlugins(autoFindPlugins(), names, pluginList, true);

		// Both arrays are published only after every source is loaded, so readers see null until
		// init has finished.
		plugins = pluginList.toArray(new TVCPlugin[pluginList.size()]);
		unlicensed = unlicensedList.toArray(new TVCComponent[unlicensedList.size()]);

		if (system.isInfoEnabled()) {
			int pluginCount = pluginList.size() - componentCount;
			if(pluginCount == 0)
				system.info("No plugins were loaded!");
			else if(pluginCount == 1)
				system.info("One plugin was loaded");
			else
				system.info(pluginCount + " plugins were loaded");
		}

		// A version mismatch only logs a warning; init carries on either way.
		validateComponentVersions();

		// ENOVIA report generator with a single component only? Skip validation of license
		if(isPluginLoaded(pluginList, ENOVIA_RPT_PLUGIN)
		&& componentCount == 1
		&& unlicensedList.isEmpty()) {
			// For example, the ENOVIA report plugin with only core licensed and nothing unlicensed
			// returns here without reading the license.
			return;
		}

		// The registry is already published at this point, so plugins remain loaded when this
		// error is thrown.
		if(!verifyComponentLicenses()) {
			throw new TVCSystemInitializer.TVCLicenseError("License for TVC has expired");
		}
	}
	
	/**
	 * Collects plugin class names from every META-INF/com.lantato.tvc.Plugin resource. Each line
	 * is either "className" or "className:dependsOn", and '#' starts a comment line. An unreadable
	 * resource is skipped, and a failed lookup returns an empty array.
	 */
	private static String[] autoFindPlugins() {
		// A null loader means the bootstrap loader, which cannot be asked for resources here, so
		// the system loader is used instead.
		ClassLoader cl = TVCPlugin.class.getClassLoader();
		if(cl == null)
			cl = ClassLoader.getSystemClassLoader();
		List<String> classNames = new LinkedList<String>();
		Enumeration<URL> e;
		try {
			e = cl.getResources("META-INF/com.lantato.tvc.Plugin");
			while(e.hasMoreElements()) {
				URL url = e.nextElement();
				try {
					String content = IOUtils.read(url);
					if(StringUtils.isOnlyWhitespaceOrEmpty(content))
						continue;
					// Splitting on both CR and LF handles either line ending; the empty tokens
					// between them are dropped.
					StringTokenizer st = new StringTokenizer(content, "\r\n");
					while(st.hasMoreTokens()) {
						String token = st.nextToken();
						if(StringUtils.isOnlyWhitespaceOrEmpty(token))
							continue;
						token = token.trim();
						if(token.startsWith("#"))
							continue;
						int colon = token.indexOf(':');
						String className = colon == -1 ? token : StringUtils.nullIfEmpty(token.substring(0, colon).trim());
						String dependsOn = colon == -1 ? null : StringUtils.nullIfEmpty(token.substring(colon+1).trim());
						if(!StringUtils.isJavaClassName(className))
							continue;
						// Places the dependency ahead of the class. For example, with [A, B] the
						// line "B:C" finds no C, finds B at index 1, and inserts C there, giving
						// [A, C, B]; B is not added again.
						if(dependsOn != null) {
							int dependsOnIndex = classNames.indexOf(dependsOn);
							if(dependsOnIndex == -1)
								dependsOnIndex = classNames.indexOf(className);
							if(dependsOnIndex == -1)
								classNames.add(dependsOn);
							else
								classNames.add(dependsOnIndex, dependsOn);
						}
						if(!classNames.contains(className)) {
							classNames.add(className);
						}						
					}
				} catch(Exception e1) {
					// Ignore this and move on to next!
				}
			}
		} catch (Exception e2) {
			// Ignore this and move on with empty list
		}
		// Order matters because loadOtherPlugins checks each plugin's dependencies only against
		// names loaded before it.
		return classNames.toArray(new String[classNames.size()]);
	}

	private static boolean isPluginLoaded(List<TVCPlugin> pluginList, String pluginClassName) {
		for(TVCPlugin plugin : pluginList) {
			// Compares the exact runtime class name, so a subclass of the named class does not
			// count.
			if(plugin.getClass().getName().equals(pluginClassName))
				return true;
		}
		return false;
	}

	private static void loadOtherPlugins(String[] pluginClassNames, Set<String> names, List<TVCPlugin> pluginList, boolean logError) {
		if((pluginClassNames == null) || (pluginClassNames.length == 0))
			return;

		// The label lets the dependency loop abandon the whole plugin, not just the current
		// dependency.
		nextPlugin:
		for(String pluginClassName: pluginClassNames) {
			TVCPlugin plugin = create(pluginClassName, logError);
			if(plugin == null)
				continue;
			// Built-in components are loaded only from defaultPluginClassNames; any other source
			// offering a TVCComponent is refused.
			if(plugin instanceof TVCComponent) {
				// Show error to the user
				system.error(String.format("    Load failed: %s (Custom plugins can't subclass TVCComponent)", pluginClassName));
				continue;
			}
			// Skips silently, so across sources the earliest wins: recognized, then custom, then
			// META-INF.
			if(names.contains(plugin.getName()))
				continue; // Already added
			// Dependencies are plugin names as returned by getName, not class names, and must
			// already be in names, that is, loaded earlier.
			TVCPluginDependencies dependencies = plugin.getClass().getAnnotation(TVCPluginDependencies.class);
			String[] deps = dependencies != null ? dependencies.value() : null;
			if((deps != null) && (deps.length > 0)) {
				// Check that all dependent names exists. If not, don't load this plugin.
				for(String dep: deps) {
					if(!names.contains(dep)) {
						system.info(String.format("    Excluding plugin with name '%s' since it is dependent on %s, which is not available.", plugin.getName(), dep));
						continue nextPlugin;
					}
				}
			}
			currentPluginTL.set(plugin);
			try {
				// Only lifecycle plugins get init; a failing init drops the plugin, and the
				// failure is logged only when logError is true.
				if(plugin instanceof TVCPluginWithLifecycle) {
					try {
						((TVCPluginWithLifecycle)plugin).init();
					} catch (NoClassDefFoundError ncdfe) {
						if(logError) {
							system.error(String.format("    Could not load plugin class '%s' since it is dependent upon a class that is not available in the application [%s]", pluginClassName, ncdfe.getMessage()));
						}
						continue;
					} catch(Throwable th) {
						if(logError) {
							system.error(String.format("    Failed to load plugin %s (the %s.init() method threw an error; will disable this plugin for now. Please correct this error.)", plugin.getDisplayName(), plugin.getClass().getName()), th);
						}
						continue;
					}
				}
				if (system.isInfoEnabled())
					system.info(String.format("    Loaded plugin : %s (%s)", plugin.getDisplayName(), plugin.getName()));
				names.add(plugin.getName());
				pluginList.add(plugin);
			} finally {
				currentPluginTL.set(null);
			}
		}
	}

	/**
	 * Destroys plugins in load order; an Exception from one plugin is logged and the loop
	 * continues with the next.
	 */
	static synchronized void destroy() {
		if(plugins == null)
			return;
		for (TVCPlugin plugin: plugins) {
			if(plugin instanceof TVCPluginWithLifecycle) {
				try {
					((TVCPluginWithLifecycle)plugin).destroy();
				}
				catch(Exception ex) {
					system.error("Error destroying component", ex);
				}
			}
		}
		// With both fields null the readers return empty results, and init can run again.
		plugins = null;
		unlicensed = null;
	}

	/**
	 * Returns null for every failure (missing class, wrong type, failed constructor); logError
	 * only decides whether the reason is logged.
	 */
	private static TVCPlugin create(String className, boolean logError) {
		Class<?> c;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			if(logError) {
				system.error("    Error loading plugin class: " + className);
			}
			return null;
		} catch (Throwable e) {
			if(logError) {
				// Catching Throwable also covers errors raised while loading or statically
				// initializing the class.
				system.error(String.format("    Problem to load plugin class '%s' [message=%s]", className, e.getMessage()));
			}
			return null;
		}
		// Checked before instantiation, so no instance of a non-plugin class is ever created.
		if(!TVCPlugin.class.isAssignableFrom(c)) {
			if(logError) {
				system.error(String.format("    Plugin class '%s' doesn't implement TVCPlugin interface", className));
			}
			return null;
		}
		try {
			// Requires an accessible no-argument constructor; exceptions it throws are handled by
			// the catches below.
			return (TVCPlugin)c.newInstance();
		} catch (NoClassDefFoundError ncdfe) {
			if(logError) {
				system.error(String.format("    Could not load plugin class '%s' since it is dependent upon a class that is not available in the application [%s]", className, ncdfe.getMessage()));
			}
			return null;
		} catch(Throwable th) {
			if(logError) {
				system.error("    Error instantiating plugin: " + className, th);
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------

    private static volatile License license;

	/**
	 * Returns the lantato license installed in the application.
	 */
    static final License getLicense() {
    	// Double-checked locking on the volatile field means only one lookup result is stored. If
    	// both lookups yield null, the field stays null and the next call tries again.
    	if(license == null) {
    		synchronized (TVCPluginManager.class) {
    			if(license == null) {
    				License found = null;
    				ClassLoader cl = TVCPluginManager.class.getClassLoader();
    				if(cl != null) {
        				try {
        					// Tries lantato.license from this class's loader first.
        					// NoSuchMethodError covers a License class without get(URL).
        					found = License.get(cl.getResource("lantato.license"));
        				} catch(NoSuchMethodError e) {
        					// Fall back to the default license lookup below
        				}
    				}
    				// Reached when the loader is null, the resource lookup returned null, or
    				// get(URL) is missing.
    				if(found == null)
    					found = License.get();
    				license = found;
    			}
    		}
    	}
        return license;
    }
	
	/**
	 * Returns true only when a license exists, it includes "tvc", and a loaded component is named
	 * "core". Unlicensed components are reported at fatal level but do not change the result
	 * themselves.
	 */
	private static final boolean verifyComponentLicenses() {
		boolean coreIsValid = false;

    	License lic = getLicense();

    	if(lic == null) {
    		system.error("The license were NOT found!\n" +
    				"    Please verify that your license file is\n" +
    				"    available within the application classpath\n" +
    				"    such as under the /WEB-INF/classes folder!");
    		return false;
    	}

    	Software sw = lic.getSoftware("tvc");

    	if(sw == null) {
    		system.error("Your license does not include TVC!");
    		return false;
    	}

    	system.info("License info");

    	if(lic.getLicensee() != null)
    		system.info("    Issued to  : " + lic.getLicensee().getName());

    	system.info("    Version    : " + sw.getVersionString());
    	system.info("    Components :");
        TVCComponent[] components = getComponents();
        for (TVCComponent component : components) {
        	// Core counts only if it is among the loaded components; an unlicensed core sits in
        	// the unlicensed array and leaves the result false.
        	if(component.getName().equals("core"))
        		coreIsValid = true;
           	if (system.isInfoEnabled()) {
                StringBuilder msg = new StringBuilder();
                msg.append("        ");
                msg.append(String.format("%-22s [%s]", component.getDisplayName(), component.getLicenseType()));
                Date validTo = component.getLicenseExpiracyDate();
                if(validTo != null) { // Expiring license? Display note
                	int days = component.getLicenseExpiresIn();
                	// A note is shown from 1 to 29 days: 1 gives "1 day", 29 gives "29 days", and
                	// 30 or more shows nothing.
                	if(days > 0 && days < 30) {
	                	msg.append(" (NOTE: The license will expire in ").append(days).append(" day");
	                	if(days > 1)
	                		msg.append("s");
	                	msg.append(")");
                	}
                }
                system.info(msg.toString());
           	}
		}

        TVCComponent[] tmp;
        synchronized (TVCPluginManager.class) {
        	tmp = unlicensed;
        }
		if(tmp != null && tmp.length > 0) {
			for (TVCComponent element : tmp) {
				// The absolute value is printed as an age; a value of Integer.MAX_VALUE prints no
				// age.
				int days = Math.abs(element.getLicenseExpiresIn());
   				StringBuilder msg = new StringBuilder();
   				msg.append(String.format("!!! License is NOT valid for: %s [%s]", element.getDisplayName(), element.getVersionString()));
   				if(days > 0 && days != Integer.MAX_VALUE) {
   					msg.append(" The license expired ").append(days).append(" day");
   					if(days > 1)
   						msg.append("s");
   					msg.append(" ago");
   				}
   				msg.append(" !!!");
   				system.fatal(msg.toString());
			}
		}

		return coreIsValid;
	}

	/**
	 * Compares every version string with the first component's. For example, 1.0, 1.0, 1.1 gives
	 * false and logs all three; no components gives true.
	 */
	private static boolean validateComponentVersions() {
		TVCComponent[] components = getComponents();
		StringBuilder componentDetails = new StringBuilder();
		String versionStr = null;
		boolean identicalVersion = true;
		for (TVCComponent component: components) {
			String ver = component.getVersionString();
			// The detail list covers every component, not only those that differ, so the warning
			// shows the full picture.
			componentDetails.append("\n# ").append(component.getDisplayName()).append(" (").append(ver).append(")");
			if(versionStr == null)
				versionStr = ver;
			else if(!versionStr.equals(ver))
				identicalVersion = false;
		}
		if(!identicalVersion) {
			system.error("\n" + 
					"#\n" +
					"# WARNING: The versions of the installed TVC \n" + 
					"# components does not match! This may cause \n" +
					"# the components to misfunction or not \n" +
					"# function at all. Please make sure that all\n" +
					"# components are of the same version and \n" +
					"# remove any old TVC jar-files from the \n" +
					"# classpath.\n" +
					"#" + componentDetails.toString() + "\n#"
			);
		}
		return identicalVersion;
	}
	
}
