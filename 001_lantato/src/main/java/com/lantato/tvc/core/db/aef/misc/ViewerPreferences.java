/*
 * Decides which viewer program opens a file format for a given user. A named cache "viewer" maps
 * installed viewer program names to Viewer objects listing the formats they support. A second
 * cache "viewerPrefs" maps person names to UserViewerPreferences, which hold each person's
 * format-to-viewer choices read from person properties. getPreferredViewer fetches the user's
 * entry, which uses the user's choice for formats that a system property marks as needing one, and
 * otherwise the format's first supported viewer. DEFAULT_VIEWER fills every gap, and the format
 * and extension lists from system properties are read once into static fields.
 */
package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.db.model.FormatInfo;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.core.util.cache.loader.PrivilegedWrapper;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class ViewerPreferences {
	
	private static final Logger logger = Logger.getLogger(ViewerPreferences.class);
	
	/**
	 * Only names in the installed-viewer set can be loaded; that set is built on the first canLoad
	 * call and again after the cache is cleared.
	 */
	private static Cache viewerCache = Cache.newNamedCache("viewer", new PrivilegedWrapper(new CacheLoader() {
		private final Set<String> viewers = new HashSet<String>();
		// Starts true and is set back to true by cacheWasCleared, so the next canLoad runs
		// loadImpl.
		private boolean loadNeeded = true;
		
		@Override
		public void cacheWasCleared(Cache cache) {
			loadNeeded = true;
		}
		
		@Override
		public boolean canLoad(Object key) {
			return ensureViewersLoaded().contains(key);
		}
		
		private Set<String> ensureViewersLoaded() {
			if (loadNeeded) {
				synchronized (viewers) {
					// Checked again under the lock so that concurrent callers run loadImpl only
					// once per clear.
					if (loadNeeded) {
						loadImpl();
						loadNeeded = false;
					}
				}
			}
			
			return viewers;
		}
		
		private void loadImpl() {
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("About to find all currently installed viewer");
				}
				
				// Uses two sources: if the registration program exists (the list command prints
				// something non-blank), its installedViewer properties are parsed. Otherwise the
				// set is the union of viewers supported by every format.
				String program = "emxViewerRegistration";
				if (! StringUtils.isOnlyWhitespaceOrEmpty(MQLUtils.mql("list program " + program))) {
					
					//property[installedViewer].to = program example -type web
					String cmd = "escape print program emxViewerRegistration select property[installedViewer].to";
					// Each output line is trimmed, and only lines with the prefix count. For
					// example, "property[installedViewer].to = program MyViewer" adds "MyViewer".
					String[] res = StringUtils.split(MQLUtils.mql(cmd), "\r\n");
					String prefix="property[installedViewer].to = program ";
					for(String re : res) {
						String line = re.trim();
						if(line.startsWith(prefix)) {
							viewers.add(line.substring(prefix.length()).trim());
						}
					}
					
				} else {
					for (Iterator<String> formats = FormatInfo.getAllFormatNames().iterator(); formats.hasNext();) {
						FormatInfo formatInfo = FormatInfo.getInstance(formats.next());
						viewers.addAll(formatInfo.getSupportedViewerNames());
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Found " + viewers.size() + " viewer" + (viewers.size() > 1 ? "s" : "") + "\n'" + StringUtils.concat(viewers, "'\n'") + "'");
				}
			} catch (TVCException t) {
				logger.warn("A problem occured while printing viewer information on formats", t);
			}
		}
		
		@Override
		public boolean isObsolete(Object key, Object value) {
			// Entries never expire; only clearing the cache refreshes them.
			return false;
		}
		
		@Override
		public Object load(Object key) throws TVCException {
			String viewerName = (String) key; 
			
			if (logger.isDebugEnabled()) {
				logger.debug("About to load information about viewer: " + viewerName);
			}
			
			// Parses lines of the form "supportedViewer on format F to program X". For
			// "supportedViewer on format PDF to program Acro", the prefix is 26 characters and "to
			// program Acro" starts at 30. substring(26, 29) therefore gives "PDF", dropping the
			// space before "to".
			String[] properties = StringUtils.split(MQLUtils.mql("escape list property to program \"" + MQLUtils.escapeString(viewerName) + "\""), "\r\n");
			String startsWith = "supportedViewer on format ";
			String endsWith = "to program " + viewerName;
			
			Viewer v = new Viewer(viewerName);
			for (int j = 0; j < properties.length; j++) {
				if (properties[j].startsWith(startsWith)) {
					int end = properties[j].indexOf(endsWith);
					if (end != -1) {
						String format = properties[j].substring(startsWith.length(), end-1);
						v.addFormat(format);
						
						if (logger.isDebugEnabled()) {
							logger.debug("Adding supported format for viewer [format=" + format + ", viewer=" + viewerName + "]");
						}
					} 
				}
			}
			
			return v;
		}
		
		@Override
		public void fill(CacheRef cache) throws TVCException {
		}
	}));

	/**
	 * Keyed by person name. canLoad is false when the person does not exist or the check throws;
	 * entries never expire, and clearing needs no extra work here.
	 */
	private static Cache userPreferencesCache = Cache.newNamedCache("viewerPrefs", new CacheLoader() {
		
		@Override
		public void cacheWasCleared(Cache cache) {
			
		}
		
		@Override
		public boolean canLoad(Object key) {
			try {
				return PersonInfo.exists((String) key);
			} catch (TVCException e) {
				return false;
			}
		}
		
		@Override
		public void fill(CacheRef cache) throws TVCException {
		}
		
		@Override
		public boolean isObsolete(Object key, Object value) {
			return false;
		}
		
		@Override
		public Object load(Object key) throws TVCException {
			return new UserViewerPreferences((String) key);
		}
	});

	/**
	 * Both stay null until first use and are then filled once under the class lock.
	 */
	private static Collection<String> formatsWithViewerPreferenceSetting = null;
	private static Collection<String> canFileHaveViewerSetting = null;
	
	/**
	 * Fallback viewer named "Default", with no formats, tip or URL.
	 */
	public static final Viewer DEFAULT_VIEWER = new Viewer();
	
	public static boolean formatNeedsPreferredViewer(String format) throws TVCException {
		return formatsWithViewerPreferenceList().contains(format);
	}
	
	/**
	 * Reads the eServiceFramework property and, if it is missing, the emxFramework one. Each
	 * comma-separated entry is trimmed and translated through Naming, and blank results are
	 * dropped.
	 */
	private static Collection<String> formatsWithViewerPreferenceList() throws TVCException {
		if (formatsWithViewerPreferenceSetting == null) {
			synchronized (ViewerPreferences.class) {
				if (formatsWithViewerPreferenceSetting == null) {
					Collection<String> l = new HashSet<String>();
					
					SystemProperties sp = SystemProperties.getSystemProperties();

					String propertyValue = sp.getProperty("eServiceFramework.FormatsWithViewerPreference");
					if (propertyValue == null) {
						propertyValue = sp.getProperty("emxFramework.FormatsWithViewerPreference");
					}
					
					if (! StringUtils.isOnlyWhitespaceOrEmpty(propertyValue)) {
						String[] values = StringUtils.split(propertyValue, ",");
						Naming n = Naming.getInstance();
						for (String rawValue : values) {
							String format;
							String value = rawValue.trim();
							
							/*
							 * Try to find the formats real name. If the translation fails,
							 * the original value is kept as a format in the list
							 */
							
							format = n.getRealName(value, value);
							if (! StringUtils.isOnlyWhitespaceOrEmpty(format)) {
								l.add(format);
							}
						}
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("These formats needs viewer preference set by user:\n" + StringUtils.concat(l, "\n"));
					}

					formatsWithViewerPreferenceSetting = l;
				}
			}
		}
		
		return formatsWithViewerPreferenceSetting;
	}

	/**
	 * Compares the text after the last dot, in lower case, against the configured extensions.
	 * "Report.PDF" checks "pdf", "a.tar.gz" checks "gz", and a null name or one without a dot
	 * gives false.
	 */
	public static boolean canFileHaveViewer(String fileName) {
		int i = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (i != -1) {
			String suffix = fileName.substring(i+1).toLowerCase();

			Collection<String> suffices = canFileHaveViewerList();

			return suffices.contains(suffix);
		} else {
			return false;
		}
	}

	/**
	 * Returns a list of file extensions were a viewer can be invoked.
	 * 
	 * @return A collection of extensions, always in lower case
	 */
	private static Collection<String> canFileHaveViewerList() {
		if (canFileHaveViewerSetting == null) {
			synchronized (ViewerPreferences.class) {
				if (canFileHaveViewerSetting == null) {

					SystemProperties sp = SystemProperties.getSystemProperties();
					
					String viewerExtensions = sp.getProperty("emxFramework.ViewerExtensions");

					Collection<String> c = new HashSet<String>();
					if (! StringUtils.isOnlyWhitespaceOrEmpty(viewerExtensions)) {
						String[] extensions = StringUtils.split(viewerExtensions, ",");
						for (String extension : extensions) {
							// Trimmed and lower-cased so that the lookup in canFileHaveViewer
							// ignores case and surrounding spaces.
							c.add(extension.trim().toLowerCase());
						}
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("These file (extensions) can have a viewer:\n" + StringUtils.concat(c, "\n"));
					}
					
					canFileHaveViewerSetting = c;
				}
			}
		}
		
		return canFileHaveViewerSetting;
	}
	
	public static Viewer getPreferredViewer(String format) throws TVCException {
		return getPreferredViewer(format, TxManager.getCurrentUser());
	}
	
	public static Viewer getPreferredViewer(String format, String user) throws TVCException {
		// A blank format returns DEFAULT_VIEWER without looking up the user.
		if (StringUtils.isOnlyWhitespaceOrEmpty(format)) {
			logger.warn("Format is null?");
			return DEFAULT_VIEWER;
		}

		UserViewerPreferences uvp = (UserViewerPreferences) userPreferencesCache.get(user);
		// Null when the cache could not load the user, for example an unknown person.
		if (uvp == null) {
			return DEFAULT_VIEWER;
		}

		return uvp.getPreferedViewer(format);
	}
	
	/**
	 * Remembers, per user, the viewer name chosen for each format. A missing property is stored as
	 * "", so the person property is queried at most once per format.
	 */
	private static class UserViewerPreferences {
		private final String userName;
		private final Map<String, String> formatViewerPreference = new HashMap<String, String>();

		private UserViewerPreferences(String userName) {
			this.userName = userName;
		}
		
		private Viewer getPreferedViewer(String format) throws TVCException {
			String viewerName = (String) formatViewerPreference.get(format);
			if (viewerName == null) {
				// Checked again under this object's lock so that concurrent callers query the
				// property only once.
				synchronized (this) {
					viewerName = (String) formatViewerPreference.get(format);
					if (viewerName == null) {
						if (logger.isDebugEnabled()) {
							logger.debug("About to load user viewer-preferences [userName=" + userName + ", format=" + format + "]");
						}
						// Property name is the format plus "-ViewerPreference", for example
						// "PDF-ViewerPreference".
						String propertyName=format+"-ViewerPreference";
						PropertyUtils.Property property = PropertyUtils.printPropertyOn("person", userName, propertyName);
						if (property != null) {
							viewerName = property.getValue();
						}

						if (viewerName != null) {
							formatViewerPreference.put(format,viewerName);
						} else {
							formatViewerPreference.put(format,"");
						}
					}
				}
			}
			
			Viewer preferredViewer = null;
			
			// The chosen name is looked up in viewerCache only if non-blank, and the result can
			// still be null when the name is not an installed viewer.
			if (! StringUtils.isOnlyWhitespaceOrEmpty(viewerName)) {
				preferredViewer = (Viewer) viewerCache.get(viewerName);
			}

			Viewer viewer = null;

			// Formats that need a preference use only the user's choice. All other formats ignore
			// it and take the first name the format's supported-viewer iterator yields, since the
			// loop breaks after one pass.
			if (formatNeedsPreferredViewer(format)) {
				if (preferredViewer != null) {
					viewer = preferredViewer;
				}
			} else {
				FormatInfo fi = FormatInfo.getInstance(format);
				for (Iterator<String> viewerNames = fi.getSupportedViewerNames().iterator(); viewerNames.hasNext();) {
					viewer = (Viewer) viewerCache.get((String) viewerNames.next());
					break;
				}
			}
			
			if (viewer == null) {
				viewer = DEFAULT_VIEWER;
			}
			
			return viewer;
		}
	}
	
	/**
	 * Equality and hash code depend on the name alone, so two Viewers with different format sets
	 * are equal.
	 */
	public static class Viewer {
		private final String name;
		private final Set<String> formats = new HashSet<String>();
		private String tip;
		private String viewerURL;
		
		private Viewer() {
			this.name = "Default";
		}
		
		/**
		 * A null name is rejected before any MQL runs. The tip comes from the program's viewerTip
		 * property and is left null when blank or when the query fails.
		 */
		Viewer(String name) {
			if (name == null) {
				throw new NullPointerException();
			}
			
			try {
				String tip = MQLUtils.mql("escape pri program \"" + MQLUtils.escapeString(name) + "\" select property[viewerTip].value dump");
				if (! StringUtils.isOnlyWhitespaceOrEmpty(tip)) {
					setTip(tip);
				}
				
				
			} catch (TVCException e) {
				// the tip is optional
			}
			
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		void addFormat(String format) {
			formats.add(format);
		}
		
		public String getViewerURL() {
			return viewerURL;
		}
		
		void setViewerURL(String viewerURL) {
			this.viewerURL = viewerURL;
		}
		
		public String getTip() {
			return tip;
		}
		
		void setTip(String tip) {
			this.tip = tip;
		}
		
		public boolean isFormatSupported(String format) {
			return formats.contains(format);
		}
		
		@Override
		public int hashCode() {
			return name.hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			return o instanceof Viewer && ((Viewer) o).name.equals(this.name);
		}
	}
}
