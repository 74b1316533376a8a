/*
 * Static helpers that turn column setting strings into handler objects and decide whether a column
 * may be edited. Data handlers and plain range handlers come from two named caches keyed by the
 * given name. Range handler specs prefixed "dataset:" or "inquiry:" instead build a new loader
 * that lists object ids and resolves a display macro for each id. updateRangeValues pulls values
 * from a column's range handler, optionally sorts them and returns them read-only. checkAccess
 * passes the column's editable mask, expression and program settings to AccessController through a
 * local adapter that records whether any rule was supplied.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.access.AccessControllable;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroParserUtils;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.inquiry.ListResult;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Abstract with a private constructor, so it cannot be created or subclassed outside this file;
 * every public member is static.
 */
public abstract class ColumnUtils {
	static final Logger logger = Logger.getLogger(ColumnUtils.class);
	/**
	 * Lookups use the handler name as key; a failing lookup surfaces as an exception, which the
	 * getters below turn into null.
	 */
	private static final Cache DATA_HANDLER_CACHE = Cache.newNamedCache("dataHandler", new ObjectInstantiator(DataHandler.class));
	private static final Cache RANGE_HANDLER_CACHE = Cache.newNamedCache("cellRenderer", new ObjectInstantiator(RangeHandler.class));
	
	private ColumnUtils()
	{
	}

	public static DataHandler getDataHandler(final String name)
	{
		// A null name yields null without touching the cache, and any cache exception is logged
		// and also yields null, so callers must handle null in both cases.
		if (name != null)
		{
			try
			{
				return (DataHandler) DATA_HANDLER_CACHE.get(name);
			}
			catch (Exception e)
			{
				logger.error("Unable to get data handler: " + name);
				return null;
			}
		}
		else
			return null;
	}
	
	public static RangeHandler getRangeHandler(final String name)
	{
		// The prefix picks the source: "java:com.x.Foo" drops the five-character prefix and looks
		// up "com.x.Foo" in the cache; "dataset:" and "inquiry:" specs are split by
		// getNameAndMacro into a new, uncached loader; any other string is used unchanged as the
		// cache key.
		if (name == null)
			return null;
		else if (name.startsWith("java:"))
			return getRangeHandlerInstance(name.substring(5));
		else if (name.startsWith("dataset:"))
		{
			final String[] spec = getNameAndMacro(name);
			return new DataSetRangeHandler(spec[0], spec[1]);
		}
		else if (name.startsWith("inquiry:"))
		{
			final String[] spec = getNameAndMacro(name);
			return new InquiryRangeHandler(spec[0], spec[1]);
		}
		else
			return getRangeHandlerInstance(name);
	}

	public static boolean checkAccess(final ColumnSettings settings, final Environment env) throws TVCException
	{
		// An editable setting grants access at once, skipping every access rule below.
		if (settings.isEditable())
			return true;
		// Adapter that exposes the column's edit rules to AccessController; each getter that hands
		// back a rule also sets allowEdit.
		final class Item implements AccessControllable
		{
			private boolean allowEdit = false;
			
			public boolean getAllowEdit()
			{
				return allowEdit;
			}

			public String[] getAccessMask()
			{
				final String mask = settings.getEditableMask();
				if (!StringUtils.isOnlyWhitespaceOrEmpty(mask))
				{
					allowEdit = true;
					return StringUtils.split(mask, ",");
				}
				return null;
			}

			public String getAccessExpression()
			{
				final String expression = settings.getEditableExpression();
				if (!StringUtils.isOnlyWhitespaceOrEmpty(expression))
				{
					allowEdit = true;
					return expression;
				}
				return null;
			}

			public JPOName getAccessProgram()
			{
				final String accessProgram = settings.getEditableProgram();
				// Both program and function must be set; a program alone gives no rule and leaves
				// allowEdit as it was.
				if (accessProgram != null)
				{
					final String accessFunction = settings.getEditableFunction();
					if (accessFunction != null)
					{
						allowEdit = true;
						return new JPOName(accessProgram, accessFunction);
					}
				}
				return null;
			}

			public List<String> getAccessControlList()
			{
				return null;
			}
		}
		final Item item = new Item();
		// allowEdit is read only after hasAccess has run, since only the getter calls can set it;
		// with no mask, expression or program configured the result is false even when hasAccess
		// returns true.
		return AccessController.hasAccess(item, env) && item.getAllowEdit();
	}
	
	private static String[] getNameAndMacro(final String spec)
	{
		// Example: "inquiry:MyQuery|$<name>" gives name "MyQuery" and macro "$<name>". lastIndexOf
		// splits at the last bar, so "a|b|c" after the prefix gives name "a|b" and macro "c"; with
		// no bar the macro is null.
		final int colon = spec.indexOf(':');
		String name = spec.substring(colon + 1);
		String displayMacro = null;
		final int separator = name.lastIndexOf('|');
		if (separator != -1)
		{
			displayMacro = name.substring(separator + 1);
			name = name.substring(0, separator);
		}
		return new String[] { name, displayMacro };
	}
	
	private static RangeHandler getRangeHandlerInstance(final String className)
	{
		try
		{
			return (RangeHandler)RANGE_HANDLER_CACHE.get(className);
		}
		catch (Exception e)
		{
			logger.error("Unable to get range handler: " + className);
			return null;
		}
	}
	
	public static RendererFinder createRendererFinder(final Column column)
	{
		final String cellRendererClass = column.getSettings().getCellRendererClass();
		if (cellRendererClass != null)
		{
			// Class names may be separated by any mix of spaces, commas, tabs and line breaks; a
			// null setting still produces a finder, built with null.
			final String[] classNames = StringUtils.split(cellRendererClass, " ,\n\t\r");
			return new RendererFinder(classNames);
		}
		else
			return new RendererFinder(null);
	}

	/**
	 * Lists the object ids returned by evaluating the named inquiry in the given environment; the
	 * column argument is not used.
	 */
	private static class InquiryRangeHandler extends ObjectLoader
	{
		private final String name;

		protected InquiryRangeHandler(final String name, final String displayMacro)
		{
			super(displayMacro);
			this.name = name;
		}

		@Override
		protected String[] getObjectIds(final Environment env, final Column column) throws TVCException
		{
			final Inquiry inquiry = new DefaultInquiry(name);
			final ListResult result = inquiry.evaluateList(env);
			return result.getObjectId();
		}
	}

	private static class DataSetRangeHandler extends ObjectLoader
	{
		private final String name;

		protected DataSetRangeHandler(final String name, final String displayMacro)
		{
			super(displayMacro);
			this.name = name;
		}

		@Override
		protected String[] getObjectIds(final Environment env, final Column column) throws TVCException
		{
			// Loads the named data set with the environment's request map and extracts its object
			// ids.
			return TableUtils.getObjectIds(DataSetFactory.getInstance().get(name).load(env, env.getRequestMap()));
		}
	}

	/**
	 * Shared base for the dataset and inquiry handlers: subclasses supply object ids, and this
	 * class pairs each id with a display text built from the macro.
	 */
	private static abstract class ObjectLoader implements RangeHandler
	{
		private final String displayMacro;

		protected ObjectLoader(final String displayMacro)
		{
			// A null, empty or whitespace-only macro falls back to "$<name>".
			this.displayMacro = (StringUtils.isOnlyWhitespaceOrEmpty(displayMacro) ? "$<name>" : displayMacro);
		}

		public List<RangeValue> getRangeValues(final Environment env, final Column column) throws TVCException
		{
			final List<RangeValue> ranges = new ArrayList<RangeValue>();
			// A blank first entry is always added, so the list is never empty even when no ids are
			// found.
			ranges.add(new StringRangeValue("", ""));

			final String[] sa = getObjectIds(env, column);
			// getDisplayValues
			if (sa != null && sa.length > 0)
			{
				final String[] sa2 = getDisplayValues(sa, env.getLocale());
				// Display values are used only when there is exactly one per id; a null result or
				// a length mismatch leaves just the blank entry.
				if (sa2 != null && sa2.length == sa.length)
				{
					for (int i = 0; i < sa.length; i++)
					{
						ranges.add(new StringRangeValue(sa[i], sa2[i]));
					}
				}
			}
			return ranges;
		}

		private String[] getDisplayValues(final String[] objectIds, final Locale locale) throws TVCException
		{
			return BusinessObjectMacroParserUtils.resolveMacros(objectIds, displayMacro, locale);
		}

		protected abstract String[] getObjectIds(final Environment env, final Column column) throws TVCException;
	}	
		
	public static List<RangeValue> updateRangeValues(final Column c, final Environment env) throws TVCException {
		// The column's range handler must be non-null. The handler's own list is sorted in place,
		// only when it has entries and the settings ask for it, before being wrapped read-only; a
		// null result becomes an immutable empty list.
		List<RangeValue> newRangeValues = c.getRangeHandler().getRangeValues(env, c);

		if (newRangeValues == null) {
			newRangeValues = Collections.emptyList();
		} else {
			if (!newRangeValues.isEmpty() && c.getSettings().isSortRangeValues()) {
				Collections.sort(newRangeValues);
			}
			newRangeValues = Collections.unmodifiableList(newRangeValues);
		}
		
		return newRangeValues;
	}	
}
