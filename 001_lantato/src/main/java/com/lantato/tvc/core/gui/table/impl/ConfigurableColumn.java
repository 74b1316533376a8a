/*
 * A table column set up through setters and a ColumnSettingsImpl, then prepared by init. create
 * builds the column with its settings but neither adds it to a table nor calls init, so callers
 * set label, expression, href and similar fields first and call init afterwards. init lets the
 * column type rewrite those fields through a MutableColumnImpl view, resolves select and directory
 * macros, looks up attribute metadata for the final expression and parses the sort type before
 * handing on to AbstractColumn. Edit access is a three-state override on top of the inherited
 * rule.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.DirectoryMacroResolver;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.ColumnType;
import com.lantato.tvc.core.gui.table.MutableColumn;
import com.lantato.tvc.core.gui.table.MutableColumnSettings;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.def.impl.AbstractColumnDef;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

public class ConfigurableColumn extends AbstractColumn implements Cloneable {

	private static final Logger logger = Logger
			.getLogger(ConfigurableColumn.class);

	protected String label;
	protected String alt;
	protected String groupHeader;
	protected String groupHeaderBGColor;
	protected String description;
	protected boolean usesBusinessObject;
	protected String expression;
	/**
	 * Null means no override, so hasEditAccess falls back to the inherited rule; setEditAccess
	 * sets it and resetEditAccess clears it.
	 */
	protected Boolean editable;
	protected boolean hidden;
	protected String name;
	protected String href;
	protected String rangeHref;
	protected String updateURL;
	protected SortType sortType;
	protected boolean multiline;
	/**
	 * Filled by init when the expression names an attribute; otherwise null, which makes the
	 * attribute getters report no attribute.
	 */
	private AttributeInfo attributeInfo;
	private Object userObject;

	protected ConfigurableColumn(final ConfigurableTable table,
			final Environment env) throws TVCException {
		super(table, env);
	}

	public static ConfigurableColumn create(final ConfigurableTable table,
			final Environment env) throws TVCException {
		return create(table, null, env);
	}

	public static ConfigurableColumn create(final ConfigurableTable table,
			final ColumnSettings cs, final Environment env) throws TVCException {
		// A null table or environment is rejected with NullPointerException before anything is
		// built.
		if (table == null || env == null)
			throw new NullPointerException();
		final ConfigurableColumn column = new ConfigurableColumn(table, env);
		final ColumnSettingsImpl settings;
		// The column's settings object is always a new ColumnSettingsImpl, built from the given
		// settings when there are any and with defaults otherwise.
		if (cs != null)
			settings = new ColumnSettingsImpl(cs);
		else
			settings = new ColumnSettingsImpl();
		column.setColumnSettings(settings);
		return column;
	}

	public void init() throws TVCException {
		final ColumnSettingsImpl settings = (ColumnSettingsImpl) getSettings();

		// Runs first so the column type can change expression, href, name and the other fields
		// that the steps below parse.
		if (settings.getColumnType() != null)
			ColumnType.apply(new MutableColumnImpl(this, settings));

		// Program, HTML program output, image, checkbox and separator columns lose their
		// expression and so get no attribute lookup below; other columns get select macros
		// resolved in their expression.
		if (!settings.isColumnTypeUndefined()
				&& (settings.isColumnTypeProgram()
						|| settings.isColumnTypeProgramHTMLOutput()
						|| settings.isColumnTypeImage()
						|| settings.isColumnTypeCheckbox() || settings
							.isColumnTypeSeparator()))
			expression = null;
		else if (expression != null)
			expression = SelectExpressionMacroResolver.parse(expression);

		final String registeredSuite = settings.getRegisteredSuite();

		// Directory macros resolve against the registered suite taken from the settings.
		href = DirectoryMacroResolver.parse(href, registeredSuite);
		rangeHref = DirectoryMacroResolver
				.parse(rangeHref, registeredSuite);
		updateURL = DirectoryMacroResolver.parse(updateURL,
				registeredSuite);

		final String s = DirectoryMacroResolver.parse(settings
				.getColumnIcon(), registeredSuite);
		// The icon is written back only when parsing returns a value, so a null result keeps the
		// current setting.
		if (s != null)
			settings.setColumnIcon(s);

		AbstractColumnDef.ensureExpressionsParsed(settings);

		// Uses the expression after the rewrites above; a missing attribute logs a warning and
		// leaves attributeInfo null, while a TVCException is logged and skipped so init carries
		// on.
		final String attributeName = SelectUtils.parseAttributeName(expression);
		if (attributeName != null) {
			try {
				attributeInfo = AttributeInfo.getInstance(attributeName);
				if (attributeInfo == null)
				{
					logger.warn("The attribute: '" + attributeName
							+ "' does not exist!");
				}
			} catch (TVCException t) {
				if (logger.isEnabledFor(Level.WARN))
					logger.debug(
							"Unable to get attribute information [attributeName="
									+ attributeName + "]", t);
			}
		}

		// Without a sort type setting the field keeps whatever setSortType stored earlier.
		final String sortType = settings.getSortType();
		if (sortType != null)
			this.sortType = SortType.parse(sortType);
		
		// AbstractColumn.init runs last, once every field has been resolved.
		super.init();
	}

	public String getLabel() {
		return label;
	}

	public boolean usesBusinessObject() {
		return usesBusinessObject;
	}

	public boolean usesRelationship() {
		// Always the inverse of usesBusinessObject.
		return !usesBusinessObject;
	}

	public String getExpression() {
		return expression;
	}

	public boolean isAttributeExpression() {
		return attributeInfo != null;
	}

	public String getAttribute() {
		if (attributeInfo != null)
			return attributeInfo.getName();
		else
			return null;
	}

	/**
	 * Returns 0 when the expression is not an attribute.
	 */
	public int getAttributeType() {
		if (attributeInfo != null)
			return attributeInfo.getType();
		else
			return 0;
	}

	public AttributeInfo getAttributeInfo() {
		return attributeInfo;
	}

	public boolean hasEditAccess() {
		if (editable == null)
			return super.hasEditAccess();
		else
			return editable;
	}

	public void setEditAccess(final boolean editAccess) {
		editable = (editAccess ? Boolean.TRUE : Boolean.FALSE);
	}
	
	public void resetEditAccess() {
		editable = null;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getName() {
		return name;
	}

	public String getHref() {
		return href;
	}

	public String getAlt() {
		return alt;
	}

	public String getDescription() {
		return description;
	}

	public String getRangeHref() {
		return rangeHref;
	}

	public String getUpdateURL() {
		return updateURL;
	}

	public SortType getSortType() {
		return sortType;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public void setExpression(final String expression) {
		this.expression = expression;
	}

	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	public void setHref(final String href) {
		this.href = href;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setGroupHeader(final String groupHeader) {
		this.groupHeader = groupHeader;
	}

	public String getGroupHeader() {
		return groupHeader;
	}

	public void setGroupHeaderBGColor(final String groupHeaderBGColor) {
		this.groupHeaderBGColor = groupHeaderBGColor;
	}

	public String getGroupHeaderBGColor() {
		return groupHeaderBGColor;
	}

	public void setMultiline(final boolean multiline) {
		this.multiline = multiline;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setRangeHref(final String rangeHref) {
		this.rangeHref = rangeHref;
	}

	public void setSortType(final SortType sortType) {
		this.sortType = sortType;
	}

	public void setUpdateURL(final String updateURL) {
		this.updateURL = updateURL;
	}

	public void setUsesBusinessObject(final boolean usesBusinessObject) {
		this.usesBusinessObject = usesBusinessObject;
	}

	public void setAlt(final String alt) {
		this.alt = alt;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Relies on the settings being the ColumnSettingsImpl that create installs.
	 */
	public void setSetting(final String name, final String value) {
		((ColumnSettingsImpl) getSettings()).setSetting(name, value);
	}

	public void setSetting(final String name, final int value) {
		((ColumnSettingsImpl) getSettings()).setSetting(name, value);
	}

	public void setSetting(final String name, final boolean value) {
		((ColumnSettingsImpl) getSettings()).setSetting(name, value);
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(final Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * View handed to ColumnType.apply in init: reads and writes go straight to the column, and
	 * getSettings returns the column's own settings object.
	 */
	private static final class MutableColumnImpl implements MutableColumn {

		private final ConfigurableColumn cc;
		private final ColumnSettingsImpl settings;

		public MutableColumnImpl(final ConfigurableColumn cc,
				final ColumnSettingsImpl settings) {
			this.cc = cc;
			this.settings = settings;
		}

		/**
		 * Always null, so the column type cannot read the current alt or label.
		 */
		public MultilingualText getAlt() {
			return null;
		}

		public MultilingualText getLabel() {
			return null;
		}

		public String getExpression() {
			return cc.getExpression();
		}

		public String getHref() {
			return cc.getHref();
		}

		public String getName() {
			return cc.getName();
		}

		public boolean getUsesBusinessObject() {
			return cc.usesBusinessObject();
		}

		public void setAlt(final MultilingualText alt) {
			// Multilingual text is reduced to the column's locale; null leaves the alt unchanged.
			if (alt != null)
				cc.setAlt(alt.getText(cc.getLocale()));
		}

		public void setExpression(final String expression) {
			cc.setExpression(expression);
		}

		public void setHref(final String href) {
			cc.setHref(href);
		}

		public void setLabel(final MultilingualText label) {
			// As with setAlt, null leaves the label unchanged.
			if (label != null)
				cc.setLabel(label.getText(cc.getLocale()));
		}

		public void setName(final String name) {
			cc.setName(name);
		}

		public void setUsesBusinessObject(final boolean usesBusinessObject) {
			cc.setUsesBusinessObject(usesBusinessObject);
		}

		public MutableColumnSettings getSettings() {
			return settings;
		}
	}

}
