package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for accessing the FCS URLs.
 */
public final class FileServer {

	/**
	 * The map is built once, when the class is first loaded, and cannot be modified afterwards, so
	 * URLs configured later are not seen until the class is loaded again.
	 */
	private static final Map<String, String> URLS = Collections.unmodifiableMap(initURLs());

	/**
	 * Returns the URL for the given FCS location.
	 * 
	 * @param location
	 *            The FCS location to return URL for.
	 * @return The configured FCS URL for this FCS location, or null.
	 */
	public static String getURL(String location) {
		return URLS.get(location);
	}

	private static Map<String, String> initURLs() {
		try {
			// Runs the listing with privileged access; any transaction failure leaves an empty
			// map, so getURL then returns null for every location.
			return TxManager.doPrivileged(new TxAction<Map<String, String>>() {
				@Override
				public Map<String, String> run() throws Exception {
					Map<String, String> urls = new HashMap<String, String>();
					list("location", urls);
					// Stores are listed after locations, so a store with the same name as a
					// location replaces the location's URL.
					list("store", urls);
					return urls;
				}
			});
		} catch (TxException e) {
			return Collections.emptyMap();
		}
	}

	private static void list(String type, Map<String, String> urls) throws TVCException {
		// Each output line has the form "name|url"; entries with no URL text after the separator
		// are skipped.
		String list = MQLUtils.mql(String.format("list %s * select name fcsurl dump |", type));
		if (!StringUtils.isOnlyWhitespaceOrEmpty(list)) {
			for (String item : list.split("\n")) {
				int i = item.indexOf('|');
				if (i != -1) {
					String name = item.substring(0, i);
					String url = item.substring(i + 1).trim();
					if (url.length() > 0) urls.put(name, url);
				}
			}
		}
	}
}
