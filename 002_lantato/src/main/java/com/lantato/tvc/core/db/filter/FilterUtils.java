/*
 * Makes sure the current user owns a copy of every filter in a list and returns Visuals that
 * activate those copies by name. Each filter is encoded to a name that, when modified tracking is
 * on, carries its modified stamp; names missing from the user's filter list are copied by MQL run
 * in a privileged step, after which all encoded names are wrapped into active matrix filters.
 * decode reverses encode for listing, and getExpandDirection works out which way an expansion
 * should go from the filters' directions.
 */
package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.Direction;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.db.util.MQLCommand;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

import matrix.db.FilterList;
import matrix.db.Visuals;
import matrix.util.MatrixException;

final class FilterUtils
{
	private FilterUtils()
	{
		// Private constructor
	}
	
	/**
	 * Visuals with no filters, returned when there is nothing to apply.
	 */
	static Visuals emptyVisuals()
	{
		Visuals v = new Visuals();
		return v;
	}
	
	static Visuals createVisuals(List<Filter> filterDefs) throws TVCException
	{
		if (filterDefs == null || filterDefs.isEmpty())
		{
			return emptyVisuals();
		}
		
		String[] availableFilters = FilterUtils.getAvailableFilters();
		boolean debug = logger.isDebugEnabled();
		if (debug)
			logger.debug(String.format("Available filters for user '%s': '%s'", TxManager.getCurrentUser(), StringUtils.concat(availableFilters, "', '")));
		
		List<String> debugList = null;
		if (debug)
			debugList = new ArrayList<>();
		
		String[] encodedNames = new String[filterDefs.size()];
		List<String> commands = new ArrayList<>();
		StringBuilder copyCmd = new StringBuilder();
		Filter f;
		for (int i = 0; i < filterDefs.size(); i++)
		{
			f = filterDefs.get(i);
			// With modified tracking on, a filter whose stamp changed from 5 to 6 encodes to a new
			// name, misses the list and is copied again, so an older user copy is not reused.
			encodedNames[i] = encode(f, TRACK_MODIFIED);
			if (!StringUtils.contains(availableFilters, encodedNames[i]))
			{
				if (debug)
					debugList.add(f.getName());
				// The builder is reused for each copy command, so it is cleared before
				// addCopyFilter appends to it.
				copyCmd.setLength(0);
				f.addCopyFilter(copyCmd, encodedNames[i]);
				commands.add(copyCmd.toString());
			}
		}
		
		if (!commands.isEmpty())
		{
			if (debug)
				logger.debug(String.format("Copying %d filter%s to user %s [filters=%s]", debugList.size(), debugList.size() > 1 ? "s" : "", TxManager.getCurrentUser(), StringUtils.concat(debugList, ", ")));
			createFilters(commands);
			if (debug)
				logger.debug(String.format("Available filters on user '%s' after copying: '%s'", TxManager.getCurrentUser(), StringUtils.concat(FilterUtils.getAvailableFilters(), "', '")));
		}
		
		// Built from every encoded name, not just the copied ones, so filters the user already had
		// are activated too.
		return createVisualsForFilters(encodedNames);
	}
	
	private static void createFilters(final List<String> commands)
	{
		try
		{
			final TxContext txc = TxManager.getLocalTxContext();
			final TxType txtype = txc.getTransactionType();
			
			// A read transaction is committed before the copy and a new read transaction is
			// started in the finally block, so the caller gets a read transaction back even when
			// the copy throws.
			if (txtype == TxType.READ)
			{
				if (logger.isDebugEnabled())
					logger.debug("Ending read transaction before copying filters");
				txc.commit();
			}
			
			try
			{
				txc.doPrivileged(new TxExecAction()
				{
					@Override
					public void exec() throws Exception
					{
						// When several commands may run in one call they are sent as one
						// ';'-joined string, otherwise one call per command.
						if (MQLUtils.isAllowMultipleMQLCommandExecution())
						{
							MQLUtils.mql(StringUtils.concat(commands, ";"));
						}
						else
						{
							for (String command : commands)
								MQLUtils.mql(command);
						}
					}
				});
			}
			finally
			{
				if (txtype == TxType.READ)
				{
					if (logger.isDebugEnabled())
						logger.debug("Starting new read transaction after copying filters");
					txc.start(false);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are logged, not rethrown, so createVisuals still goes on to return Visuals
			// for the encoded names.
			logger.fatal("Error copying filter", e);
		}
	}
	
	private static Visuals createVisualsForFilters(String[] encodedNames) throws TVCException
	{
		FilterList newList = new FilterList(encodedNames.length);
		for (String encodedName : encodedNames)
		{
			matrix.db.Filter filter = new matrix.db.Filter(encodedName);
			filter.setActive(true);
			newList.addElement(filter);
		}
		Visuals v = new Visuals();
		v.setFilters(newList);
		return v;
	}
	
	private static matrix.db.Filter updateFilter(matrix.db.Filter filter, boolean activate) throws TVCException
	{
		try
		{
			filter.open(TxManager.getLocalTxContext().getContext(), true);
		}
		catch (MatrixException me)
		{
			throw new TVCException(me);
		}
		finally
		{
			try
			{
				filter.close(TxManager.getLocalTxContext().getContext());
			}
			catch (MatrixException me)
			{
				throw new TVCException(me);
			}
		}
		
		if (activate)
			filter.setActive(true);
		
		return filter;
	}
	
	public static Direction getExpandDirection(List<Filter> filters)
	{
		if (filters == null || filters.isEmpty())
			return Direction.BOTH;
		
		boolean dirTo = false;
		boolean dirFrom = false;
		
		for (Filter f : filters)
		{
			// Filters that apply to objects do not count toward the direction.
			if (!f.isAppliesToObject())
			{
				dirFrom |= f.isFrom();
				dirTo |= f.isTo();
			}
		}
		
		// Equal flags mean both directions or none were asked for: one from-only filter gives
		// FROM, a from filter plus a to filter give BOTH, and only object filters give BOTH.
		if (dirTo == dirFrom)
		{
			return Direction.BOTH;
		}
		else if (dirTo)
		{
			return Direction.TO;
		}
		return Direction.FROM;
		
	}
	
	static String[] getAvailableFilters() throws TVCException
	{
		return getAvailableFilters(TxManager.getCurrentUser(), false, true);
	}
	
	static String[] getAvailableFilters(String user) throws TVCException
	{
		return getAvailableFilters(user, false, true);
	}
	
	/**
	 * The MQL output holds one filter name per line; the shorter overloads ask for raw encoded
	 * names, sorted.
	 */
	static String[] getAvailableFilters(String user, boolean decode, boolean sort) throws TVCException
	{
		String[] filters = StringUtils.split(GET_FILTERS.execute(user), "\r\n");
		if (decode)
			filters = decode(filters);
		if (sort)
			StringUtils.sort(filters);
		return filters;
	}
	
	/**
	 * Produces PREFIX + name prefix + "]" + name, then "|" + modified stamp when asked, e.g.
	 * prefix "x", name "F", stamp 5 gives "[TVC.x]F|5". A filter without a prefix is the user's own
	 * filter and keeps its plain name.
	 */
	static String encode(Filter f, boolean appendModifiedStr) throws TVCException
	{
		if (f.getNamePrefix() == null)
			return f.getName();
		StringBuilder buf = new StringBuilder();
		buf.append(PREFIX);
		buf.append(StringUtils.trimToEmpty(f.getNamePrefix()));
		buf.append("]");
		buf.append(f.getName());
		if (appendModifiedStr)
		{
			buf.append("|");
			buf.append(f.getModified());
		}
		return buf.toString();
	}
	
	static String[] decode(String[] filters)
	{
		int bracket;
		int pipe;
		
		String[] decoded = new String[filters.length];
		for (int i = 0; i < filters.length; i++)
		{
			// Example: "[TVC.x]F|5" loses everything through the first ']' and then its last '|'
			// part, giving "F"; a name without the prefix, or one that ends at its ']', is kept as
			// is.
			if (isTVCFilter(filters[i]))
			{
				bracket = filters[i].indexOf(']');
				
				if (bracket != -1 && ((bracket + 1) < filters[i].length()))
				{
					decoded[i] = filters[i].substring(bracket + 1);
					
					pipe = decoded[i].lastIndexOf('|');
					if (pipe != -1)
					{
						decoded[i] = decoded[i].substring(0, pipe);
					}
					continue;
				}
			}
			decoded[i] = filters[i];
		}
		return decoded;
	}
	
	static boolean isTVCFilter(String filterName)
	{
		return filterName.startsWith(PREFIX);
	}
	
	private static final Logger logger = Logger.getLogger(FilterUtils.class);
	/**
	 * Read once when the class loads, so changing the property afterwards does not change how
	 * names are encoded.
	 */
	private static final boolean TRACK_MODIFIED = TVCSystem.getInstance().getBooleanProperty("tvc.core.filter.trackModifiedStatus", TVCSystemProperties.TRACK_FILTER_MODIFIED_STATUS_DEFAULT);
	private static final String PREFIX = "[TVC.";
	private static final MQLCommand GET_FILTERS = new MQLCommand("escape list filter user ?");
}
