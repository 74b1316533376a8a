/*
 * Base for column definitions whose protected fields are filled in by subclasses and then
 * finalised by one call to initialize. Initialize builds the column settings from a raw map and
 * lets a column type rewrite the definition through a mutable view. It then resolves macros in the
 * expressions and URLs and looks up the attribute named by the expression. createTableColumn
 * refuses to run until initialize has completed. It checks access through an adapter that exposes
 * the settings read-only, then leaves construction to the subclass's createColumnImpl. Both entry
 * points synchronize on the definition.
 */
package com.lantato.tvc.core.gui.table.def.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.access.AccessControllable;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.DirectoryMacroResolver;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.ColumnType;
import com.lantato.tvc.core.gui.table.MutableColumn;
import com.lantato.tvc.core.gui.table.MutableColumnSettings;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.ColumnDef;
import com.lantato.tvc.core.gui.table.def.TableDef;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractColumnDef implements ColumnDef
{
	private static final Logger logger = Logger.getLogger(AbstractColumnDef.class);

	/**
	 * Setting that allows you to suspend expression parsing.
	 */
	public static final String AVOID_EXPRESSION_PARSING = "-tvc-avoid-expression-parsing";

	protected MultilingualText label;

	protected MultilingualText alt;

	protected boolean usesBusinessObject;

	protected String expression;

	private AttributeInfo attributeInfo;

	protected boolean editable;

	protected boolean hidden;

	protected String name;

	protected String href;

	protected String rangeHref;

	protected String updateURL;

	protected SortType sortType;

	protected List<String> users;
	
	protected final TableDef def;

	protected ColumnSettings settings;

	private boolean initialized;

	public AbstractColumnDef(TableDef def)
	{
		this.def = def;
	}

	/**
	 * May run only once: a second call throws IllegalStateException. The column type is applied
	 * before any parsing, so an expression, href or name it sets is parsed and resolved like one
	 * set by the subclass.
	 */
	public final synchronized void initialize(Map<String, ? extends Object> settingsMap) throws TVCException
	{
		if (initialized) throw new IllegalStateException("Definition has already been initialized");

		// The settings object is stored in this.settings and initialized is set only at the very
		// end. If anything in between throws, the definition stays uninitialized and
		// createTableColumn keeps failing.
		ColumnSettingsImpl settings = new ColumnSettingsImpl(settingsMap);

		// Apply the column type only if one is specified
		if (settings.getColumnType() != null)
			ColumnType.apply(new MutableColumnImpl(settings, this));

		// Parsing is on by default and is switched off only when the avoid-expression-parsing
		// setting is true.
		boolean parseExpressions = !settings.getSetting(AVOID_EXPRESSION_PARSING, false);

		// Program, program HTML output, image, checkbox and separator columns never keep an
		// expression. Any other type, including an undefined one, keeps its expression and has it
		// macro-resolved unless parsing is suppressed.
		if (!settings.isColumnTypeUndefined()
				&& (settings.isColumnTypeProgram()
						|| settings.isColumnTypeProgramHTMLOutput()
						|| settings.isColumnTypeImage()
						|| settings.isColumnTypeCheckbox()
						|| settings.isColumnTypeSeparator()))
			expression = null;
		else
		{
			if (parseExpressions) expression = parse(expression);
		}

		String registeredSuite = settings.getRegisteredSuite();

		// URL macros are resolved against the registered suite even when expression parsing is
		// suppressed.
		href = DirectoryMacroResolver.parse(href, registeredSuite);
		rangeHref = DirectoryMacroResolver.parse(rangeHref, registeredSuite);
		updateURL = DirectoryMacroResolver.parse(updateURL, registeredSuite);

		String s = DirectoryMacroResolver.parse(settings.getColumnIcon(),
				registeredSuite);
		// The icon setting is replaced only when resolution returns a value, so an absent icon
		// stays absent.
		if (s != null) settings.setColumnIcon(s);

		if (parseExpressions) ensureExpressionsParsed(settings);

		// The attribute is derived from the already resolved (or nulled) expression. When lookup
		// fails or the attribute is unknown, only a warning is logged and attributeInfo stays
		// null. Then isAttributeExpression is false, getAttributeType is 0 and isMultiline is
		// false.
		String attributeName = SelectUtils.parseAttributeName(expression);
		if (attributeName != null)
		{
			try
			{
				attributeInfo = AttributeInfo.getInstance(attributeName);

				if (attributeInfo == null)
					logger.warn("The attribute: '" + attributeName
							+ "' does not exist!");
			}
			catch (TVCException t)
			{
				if (logger.isEnabledFor(Level.WARN))
					logger.warn("Unable to get attribute information [attributeName="
							+ attributeName + "]", t);
			}
		}

		String sortType = settings.getSortType();
		// A sort type already set by a subclass is kept unless the setting is present. An
		// unrecognised value parses to NATURAL.
		if (sortType != null) this.sortType = SortType.parse(sortType);

		this.settings = settings;

		this.initialized = true;
	}

	/**
	 * Resolves macros in the six access, editable, alternate OID/type and cell expressions. Null
	 * values stay null.
	 */
	public static void ensureExpressionsParsed(ColumnSettingsImpl settings)
	{
		settings.setAccessExpression(parse(settings.getAccessExpression()));
		settings.setEditableExpression(parse(settings.getEditableExpression()));
		settings.setAlternateOIDExpression(parse(settings.getAlternateOIDExpression()));
		settings.setAlternateTypeExpression(parse(settings.getAlternateTypeExpression()));
		settings.setCellShowableExpression(parse(settings.getCellShowableExpression()));
		settings.setCellEditableExpression(parse(settings.getCellEditableExpression()));
	}

	/**
	 * Null-safe wrapper, so the resolver is only called with a non-null string.
	 */
	private static String parse(String s)
	{
		return s == null ? null : SelectExpressionMacroResolver.parse(s);
	}

	public MultilingualText getLabel()
	{
		return label;
	}

	public boolean usesBusinessObject()
	{
		return usesBusinessObject;
	}

	public boolean usesRelationship()
	{
		return !usesBusinessObject;
	}

	public String getExpression()
	{
		return expression;
	}

	/**
	 * Meaningful only after initialize, which is the only place attributeInfo is assigned.
	 */
	public boolean isAttributeExpression()
	{
		return attributeInfo != null;
	}

	public String getAttribute()
	{
		return attributeInfo != null ? attributeInfo.getName() : null;
	}

	public AttributeInfo getAttributeInfo()
	{
		return attributeInfo;
	}

	public int getAttributeType()
	{
		return attributeInfo != null ? attributeInfo.getType() : 0;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public String getName()
	{
		return name;
	}

	public String getHref()
	{
		return href;
	}

	public MultilingualText getAlt()
	{
		return alt;
	}

	public String getRangeHref()
	{
		return rangeHref;
	}

	public String getUpdateURL()
	{
		return updateURL;
	}

	public SortType getSortType()
	{
		return sortType;
	}

	public TableDef getTableDef()
	{
		return def;
	}

	public List<String> getUserList()
	{
		return users;
	}

	public boolean isMultiline()
	{
		return attributeInfo != null ? attributeInfo.isMultiline() : false;
	}

	public void setExpression(String expression)
	{
		this.expression = expression;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public void setLabel(MultilingualText label)
	{
		this.label = label;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRangeHref(String rangeHref)
	{
		this.rangeHref = rangeHref;
	}

	public void setSortType(SortType sortType)
	{
		this.sortType = sortType;
	}

	public void setUpdateURL(String updateURL)
	{
		this.updateURL = updateURL;
	}

	/**
	 * Writes the same field as setUserList.
	 */
	@Deprecated
	public void setUsers(List<String> users)
	{
		this.users = users;
	}

	public void setUserList(List<String> users)
	{
		this.users = users;
	}

	public void setUsesBusinessObject(boolean usesBusinessObject)
	{
		this.usesBusinessObject = usesBusinessObject;
	}

	public void setAlt(MultilingualText alt)
	{
		this.alt = alt;
	}

	public ColumnSettings getColumnSettings()
	{
		return settings;
	}

	/**
	 * Adapter handed to AccessController that reads the column's settings on every call. Its
	 * setters throw UnsupportedOperationException, so the access check cannot change the settings.
	 */
	private static final class AccessControllableItem implements
			AccessControllable, SettingsSupport
	{
		private final AbstractColumnDef acd;

		private AccessControllableItem(AbstractColumnDef acd)
		{
			this.acd = acd;
		}

		public String[] getAccessMask()
		{
			// A comma-separated mask such as "read,modify" becomes {"read", "modify"}. A blank or
			// empty mask yields null.
			String mask = acd.getColumnSettings().getAccessMask();
			if (!StringUtils.isOnlyWhitespaceOrEmpty(mask))
				return StringUtils.split(mask, ",");
			else
				return null;
		}

		public String getAccessExpression()
		{
			return acd.getColumnSettings().getAccessExpression();
		}

		public JPOName getAccessProgram()
		{
			// A program reference is returned only when both program and function are set; either
			// one missing gives null.
			String accessProgram = acd.getColumnSettings().getAccessProgram();
			if (accessProgram != null)
			{
				String accessFunction = acd.getColumnSettings().getAccessFunction();
				if (accessFunction != null) return new JPOName(accessProgram,
						accessFunction);
			}

			return null;
		}

		public List<String> getAccessControlList()
		{
			return acd.getUserList();
		}

		public String getSetting(String name)
		{
			return acd.getColumnSettings().getSetting(name);
		}

		public String getSetting(String name, String defaultValue)
		{
			return acd.getColumnSettings().getSetting(name, defaultValue);
		}

		public int getSetting(String name, int defaultValue)
		{
			return acd.getColumnSettings().getSetting(name, defaultValue);
		}

		public boolean getSetting(String name, boolean defaultValue)
		{
			return acd.getColumnSettings().getSetting(name, defaultValue);
		}

		public Iterator<String> getSettingNames()
		{
			return acd.getColumnSettings().getSettingNames();
		}

		public Map<String, Object> getSettings()
		{
			return acd.getColumnSettings().toMap();
		}

		public void setSetting(String name, String value)
		{
			throw new UnsupportedOperationException();
		}

		public void setSetting(String name, int value)
		{
			throw new UnsupportedOperationException();
		}

		public void setSetting(String name, boolean value)
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Throws TVCException if initialize has not finished. It returns null when the current context
	 * lacks access, and AbstractTableDef.createTableColumns skips such nulls.
	 */
	public final synchronized Column createTableColumn(Table forTable,
			Environment context) throws TVCException
	{
		ensureInitialized();

		if (!AccessController.hasAccess(new AccessControllableItem(this), context))
			return null;

		return createColumnImpl(forTable, context);
	}

	private synchronized void ensureInitialized() throws TVCException
	{
		if (!initialized) throw new TVCException("Definition has not been initialized");
	}

	protected abstract Column createColumnImpl(Table forTable, Environment context)
			throws TVCException;

	/**
	 * Mutable view used only inside initialize. Property reads and writes go straight to the
	 * definition's fields, while settings go to the ColumnSettingsImpl that has not yet been
	 * published.
	 */
	private static final class MutableColumnImpl implements MutableColumn
	{
		private final ColumnSettingsImpl cs;
		private final AbstractColumnDef def;

		private MutableColumnImpl(ColumnSettingsImpl cs, AbstractColumnDef def)
		{
			this.cs = cs;
			this.def = def;
		}

		public String getExpression()
		{
			return def.getExpression();
		}

		public String getHref()
		{
			return def.getHref();
		}

		public String getName()
		{
			return def.getName();
		}

		public MultilingualText getLabel()
		{
			return def.getLabel();
		}

		public MultilingualText getAlt()
		{
			return def.getAlt();
		}

		public boolean getUsesBusinessObject()
		{
			return def.usesBusinessObject();
		}

		public MutableColumnSettings getSettings()
		{
			return cs;
		}

		public void setExpression(String expression)
		{
			def.setExpression(expression);
		}

		public void setHref(String href)
		{
			def.setHref(href);
		}

		public void setName(String name)
		{
			def.setName(name);
		}

		public void setLabel(MultilingualText label)
		{
			def.setLabel(label);
		}

		public void setAlt(MultilingualText alt)
		{
			def.setAlt(alt);
		}

		public void setUsesBusinessObject(boolean usesBusinessObject)
		{
			def.setUsesBusinessObject(usesBusinessObject);
		}
	}
}
