/*
 * Turns a list of Filter definitions into a Visuals holding active platform filters for the
 * current user. Each filter's name is encoded with its prefix and, when tracking is on, its
 * modified value. That encoded name is compared with the user's filter list, read through MQL.
 * Missing filters are copied in one privileged MQL command assembled by each Filter's
 * addCopyFilter. The class also works out the expand direction a filter list implies and turns
 * encoded names back into plain ones. The tracking flag and the empty Visuals are static, set once
 * when the class loads, and shared by every caller.
 */
package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

import matrix.db.FilterList;
import matrix.db.Visuals;

final class FilterUtils {
	private static final Logger logger = Logger.getLogger(FilterUtils.class);

	private FilterUtils() {}
	
	/**
	 * These are the only values getExpandDirection returns.
	 */
	public static final int BOTH = 0;
	public static final int FROM = 1;
	public static final int TO = 2;
	
	// Prefix used for custom filters.
	private static final String PREFIX = "[TVC.";
	
	// Cached boolean for modified status.
	private static final boolean TRACK_MODIFIED = TVCSystem.getInstance().getBooleanProperty(
			"tvc.core.filter.trackModifiedStatus", TVCSystemProperties.TRACK_FILTER_MODIFIED_STATUS_DEFAULT);
	
	/**
	 * The same instance is returned for every null or empty filter list, so a change made to it by
	 * one caller is seen by all.
	 */
	public static final Visuals EMPTY_VISUALS;
	
	static {
		// Initialize empty visual object.
		EMPTY_VISUALS = new Visuals();
	}
	
	static Visuals createVisuals(List<Filter> filterDefs) throws TVCException {
        boolean debug = logger.isDebugEnabled();
        
		if (filterDefs == null || filterDefs.isEmpty()) {
			return EMPTY_VISUALS;
		}
		else {
		    // The user's filter list is read once and is not refreshed after copying, because the
		    // encoded names alone build the result.
		    String[] availableFilters = FilterUtils.getFilters();
		    
		    if (debug) {
		        logger.debug("Available filters on user \"" + TxManager.getCurrentUser() + "\": " + StringUtils.concat(availableFilters, ", "));
		    }

			// Kept in the same order as filterDefs so that the resulting filter list keeps the
			// caller's order.
			String[] encodedNames = new String[filterDefs.size()];
			// Only created when debug logging is on, and only read inside debug guards; the two
			// checks must stay in step or a null list would be used.
			List<String> filtersToCopy = null;
			if (debug) {
			    filtersToCopy = new ArrayList<String>();
			}

		    StringBuilder copyCmd = null;
			for (int i = 0; i < filterDefs.size(); i++) {
				Filter f = filterDefs.get(i);
				// With tracking on, a change to a filter's modified value yields a new name, for
				// example "[TVC.X]A|4" instead of "[TVC.X]A|3". The new name is missing from the
				// user's list, so the filter is copied again.
				encodedNames[i] = FilterUtils.encode(f, TRACK_MODIFIED);
				
				if (!StringUtils.contains(availableFilters, encodedNames[i])) {
				    if (copyCmd == null) {
				        copyCmd = new StringBuilder();
				    }
				    if (debug) {
				        filtersToCopy.add(f.getName());
				    }
				    // Every missing filter appends its command to the one buffer, so all copies
				    // run as a single MQL call.
				    f.addCopyFilter(copyCmd, encodedNames[i]);
				}
			}
			
			// If some filters need to be copied to user
			if (copyCmd != null) {
    			if (debug) {
    			    logger.debug("Copying " + filtersToCopy.size() + " filter" + (filtersToCopy.size() > 1 ? "s" : "") + " to user [filters={" + StringUtils.concat(filtersToCopy, ", ") + "}, user=" + TxManager.getCurrentUser() + "]");
    			}
    			try {
    			    TxContext txc = TxManager.getLocalTxContext();
    			    TxType txtype = txc.getTransactionType();

    			    // A read transaction is committed before the copy. The finally block then
    			    // starts a new read transaction, so the caller gets one back even when the
    			    // copy throws.
    			    if (txtype == TxType.READ) {
                        if (debug) {
                            logger.debug("Ending read transaction before copying filters");
                        }
    			        txc.commit();
    			    }
    			    
                    try {
                        txc.doPrivileged(MQLUtils.getMQLAction(copyCmd.toString()));
                    }
                    finally {
                        if (txtype == TxType.READ) {
                            if (debug) {
                                logger.debug("Starting new read transaction after copying filters");
                            }
                            txc.start(false);
                        }
                    }
                    
                    if (debug) {
                        logger.debug("Available filters on user \"" + TxManager.getCurrentUser() + "\" after copying: " + StringUtils.concat(FilterUtils.getFilters(), ", "));
                    }
    			}
    			catch (Exception e) {
    				// Copy errors are only logged. The Visuals is still built from the encoded
    				// names, which may then not exist on the user.
    				logger.fatal("Error copying filter", e);
    			}
			}
			
			// Each encoded name, whether it was already present or just copied, becomes an active
			// filter.
			FilterList newList = new FilterList(encodedNames.length);
			matrix.db.Filter filter;
            for (String encodedName : encodedNames) {
                filter = new matrix.db.Filter(encodedName);
                filter.setActive(true);
                newList.add(filter);
            }
            Visuals v = new Visuals();
            v.setFilters(newList);
            return v;
		}
	}
	
	/**
	 * Get the desired expand direction for the given filters.
	 * 
	 * @param filters A list of filters.
	 * @return Either {@link #FROM}, {@link #TO} or {@link #BOTH}.
	 */
	static int getExpandDirection(List<Filter> filters) {
		// A null or empty list means both directions.
		if (filters == null || filters.isEmpty())
			return BOTH;
		
		boolean dirTo = false;
		boolean dirFrom = false;
		
		for (int i = 0; i < filters.size(); i++) {
			Filter f = filters.get(i);
			
			// Only check relationship based filters
			if (!f.isAppliesToObject()) {
				dirFrom |= f.isFrom();
				dirTo |= f.isTo();
			}
		}
		
		// This covers both flags set and neither set. For example, one relationship filter with
		// from set plus an object filter gives dirFrom true and dirTo false, so FROM is returned.
		if (dirTo == dirFrom)
			return BOTH;
		
		if (dirTo)
			return TO;
		else
			return FROM;
	}
	
	static String[] getFilters() throws TVCException {
		return getFilters(TxManager.getCurrentUser(), false);
	}
	
	static String[] getFilters(String user) throws TVCException {
		return getFilters(user, false);
	}
	
	static String[] getFilters(String user, boolean decode) throws TVCException {
        // The user name is escaped before going into the MQL command. The output is split on CR/LF
        // delimiters into one name per entry.
        String str = MQLUtils.mql("escape list filter user \"" + MQLUtils.escapeString(user) + "\"");

        String[] filters = StringUtils.split(str, "\r\n");
        if (decode) {
            filters = decode(filters);
        }
        // Sorting runs after decoding, so decoded names come back in their own sorted order.
        StringUtils.sort(filters);
        return filters;
	}
	
	/**
	 * Example: prefix "X", name "A", modified "3" gives "[TVC.X]A|3"; a null modified gives
	 * "...A|null". A filter without a prefix is the user's own filter and keeps its plain name.
	 */
	static String encode(Filter f, boolean appendModifiedStr) throws TVCException {
		// A null prefix skips the modified suffix as well, even when appendModifiedStr is true.
		if (f.getNamePrefix() == null) {
			return f.getName();
		}
		StringBuilder buf = new StringBuilder();
		
		buf.append(PREFIX).append(f.getNamePrefix()).append("]");
		
		buf.append(f.getName());
		
		//Append modified status
		if (appendModifiedStr) {
			buf.append("|");
			
			buf.append(f.getModified());
		}
		
		return buf.toString();
	}
	
	/**
	 * Example: "[TVC.X]A|3" has its first ']' at index 6, leaving "A|3", which is then cut at the
	 * last '|' to give "A". A name without the prefix, or whose ']' is missing or last, is copied
	 * unchanged.
	 */
	static String[] decode(String[] filters) {
	    String[] dec = new String[filters.length];
		
		for (int i = 0; i < filters.length; i++) {
			int j;
			//Is this TVC filter or native filter?
			if (isTVCFilter(filters[i]) && (j = filters[i].indexOf(']')) != -1 && (j + 1 < filters[i].length())) {
				// Remove prefix and modified status
				dec[i] = filters[i].substring(j + 1);
				
				// The cut is made at the last '|', so a name holding '|' loses its tail even when
				// no modified value was appended.
				int k = dec[i].lastIndexOf('|');
				if (k != -1) {
					dec[i] = dec[i].substring(0, k);
				}
			}
			else {
				dec[i] = filters[i];
			}
		}
		return dec;
	}
	
	static boolean isTVCFilter(String filterName) {
		// Only the prefix is tested; decode does the further checks on ']' itself.
		return filterName.startsWith(PREFIX);
	}
}
