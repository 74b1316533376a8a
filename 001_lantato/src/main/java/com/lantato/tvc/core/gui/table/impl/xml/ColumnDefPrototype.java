/*
 * Collects a column's attributes while an XML table definition is parsed, then builds the
 * XMLTableColumnDef from them in createDef. The parser fills it through setters and add methods.
 * Most string setters trim blank input to null, labels and other texts accumulate per locale, and
 * user names are resolved to real names before they are stored. copy gives a new prototype holding
 * copies of the settings, user list and texts, so it can be changed on its own. createDef wraps
 * each text in an ApplicationMultilingualText bound to the settings' registered suite and calls
 * the column's initialize last.
 */
package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.def.ColumnDef;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

/**
 * A ColumnDefPrototype is used to create ColumnDefs. It is used during
 * the parsing of the XML-files and contains attribute values of a column
 * @see com.lantato.tvc.core.gui.table.def.ColumnDef
 */

public class ColumnDefPrototype {
	private static final Logger logger = Logger.getLogger(ColumnDefPrototype.class);

	private final ColumnSettingsImpl settings;
	/**
	 * Holds only real user names resolved in addUser; createDef hands this list to the column as
	 * its user list.
	 */
	private final CloneableList<String> users;
	/**
	 * Starts as true in the default constructor; setAppliesTo and setUsesBusinessObject can change
	 * it.
	 */
	private boolean usesBusinessObject;
	private final SimpleMultilingualText label;
	private final SimpleMultilingualText groupHeader, description, alt;
	private String groupHeaderBGColor;
	private String href;
	private String rangeHref;
	private String updateURL;
	private String name;
	private String expression;
	private boolean hidden;
	private String sortType;

	/**
	 * Create a default ColumnDefProrotype
	 */
	public ColumnDefPrototype() {
		super();
		// Settings, user list and all four texts are created here, so the copy constructor's copy
		// and shallowClone calls always find objects; href, expression, name and the other plain
		// strings stay null until set.
		this.usesBusinessObject = true;
		this.users = new CloneableArrayList<String>();
		this.settings = new ColumnSettingsImpl();
		this.label = new SimpleMultilingualText();
		this.groupHeader = new SimpleMultilingualText();
		this.groupHeaderBGColor = new String();
		this.alt = new SimpleMultilingualText();
		this.description = new SimpleMultilingualText();
	}

	/**
	 * Construct based on an existing ColumnDef prototype (Used by copy)
	 */
	protected ColumnDefPrototype(final ColumnDefPrototype other) {
		// Strings and booleans are assigned directly, since they are immutable; settings, users
		// and the four texts come from copy and shallowClone instead of taking the other's
		// objects.
		if (other == null) throw new IllegalArgumentException("other argument may not be null");
		this.href = other.href;
		this.rangeHref = other.rangeHref;
		this.updateURL = other.updateURL;
		this.name = other.name;
		this.expression = other.expression;
		this.hidden = other.hidden;
		this.sortType = other.sortType;
		this.usesBusinessObject = other.usesBusinessObject;
		this.settings = other.settings.copy();
		this.users = other.users.shallowClone();
		this.label = other.label.copy();
		this.groupHeader = other.groupHeader.copy();
		this.groupHeaderBGColor = other.groupHeaderBGColor;
		this.description = other.description.copy();
		this.alt = other.alt.copy();
	}

	public ColumnDefPrototype copy() {
		return new ColumnDefPrototype(this);
	}

	/**
	 * Create a ColumnDef based on this prototype.
	 */
	public ColumnDef createDef(final XMLTableDef def, final int count)
			throws TVCException {
		// count is the column's position, used only in the warning and in the generated fallback
		// name.
		final XMLTableColumnDef col = new XMLTableColumnDef(def);
		col.setExpression(this.expression);
		col.setUsesBusinessObject(this.usesBusinessObject);
		col.setHref(this.href);
		col.setUpdateURL(this.updateURL);
		// When no sort type was set, SortType.parse receives null, because setSortType trims blank
		// input to null.
		col.setSortType(SortType.parse(this.sortType));
		col.setUserList(this.users);
		// All four texts are bound to the same registered suite, read from the settings at this
		// moment.
		final String rs = this.settings.getRegisteredSuite();
		col.setLabel(new ApplicationMultilingualText(rs, this.label));
		col.setAlt(new ApplicationMultilingualText(rs, this.alt));
		col.setGroupHeader(new ApplicationMultilingualText(rs, this.groupHeader));
		col.setGroupHeaderBGColor(this.groupHeaderBGColor);
		col.setDescription(new ApplicationMultilingualText(rs, this.description));
		col.setHidden(this.hidden);
		col.setRangeHref(this.rangeHref);
		String colName = this.name;
		// A missing or blank name is logged as a warning and replaced by a generated one: for
		// count 4 the column is named ".col.4".
		if (StringUtils.isOnlyWhitespaceOrEmpty(colName)) {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("!! Missing name for column [table="
						+ getText(def.getDisplayName()) + ", column="
						+ getText(col.getLabel()) + ", no=" + count + "]");
			}
			colName = new StringBuilder(7).append(".col.").append(count)
					.toString();
		}
		col.setName(colName);
		// initialize runs after all the setters above, receiving the settings as a map, so it sees
		// the column already filled in.
		col.initialize(this.settings.toMap());
		return col;
	}

	/**
	 * Null-tolerant text for log messages: a null text, or one whose getText returns null, gives
	 * "<n/a>".
	 */
	private static String getText(final MultilingualText mt) {
		String s = null;
		if (mt != null) {
			s = mt.getText();
		}
		if (s == null) {
			s = "<n/a>";
		}
		return s;
	}

	public void setName(final String name) {
		// trimToNull stores null for blank input, so createDef treats a blank name exactly like an
		// unset one.
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return this.name;
	}

	public void addUser(final String name) {
		// Blank names are ignored; a non-blank name is stored only as the real name that Naming
		// returns, and a null result drops it.
		final String s = StringUtils.trimToNull(name);
		if (s != null) {
			try {
				final String realName = Naming.getInstance().getRealName(s, s);
				if (realName != null) {
					this.users.add(realName);
				}
			}
			catch (final TVCException tvce) {
				// A resolution failure is logged at info level and the user is skipped; the
				// exception does not reach the caller.
				logger.info("Problem to resolve symbolic name for user '"
						+ name + "'", tvce);
			}
		}
	}

	public ColumnSettingsImpl getSettings() {
		return this.settings;
	}

	public void setUsesBusinessObject(final boolean usesBusinessObject) {
		this.usesBusinessObject = usesBusinessObject;
	}

	public void addLabel(final String label, final Locale locale) {
		// Texts for several locales accumulate in one SimpleMultilingualText; group header,
		// description and alt work the same way.
		this.label.addText(label, locale);
	}

	public void addGroupHeader(final String groupHeader, final Locale locale) {
		this.groupHeader.addText(groupHeader, locale);
	}

	/**
	 * Stored as given, without the trimming the other string setters apply.
	 */
	public void setGroupHeaderBGColor(final String groupHeaderBGColor) {
		this.groupHeaderBGColor = groupHeaderBGColor;
	}

	public void addDescription(final String description, final Locale locale) {
		this.description.addText(description, locale);
	}

	public void addAlt(final String alt, final Locale locale) {
		this.alt.addText(alt, locale);
	}

	public void setExpression(final String expression) {
		this.expression = StringUtils.trimToNull(expression);
	}

	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	public void setHref(final String href) {
		this.href = StringUtils.trimToNull(href);
	}

	public void setRangeHref(final String rangeHref) {
		this.rangeHref = StringUtils.trimToNull(rangeHref);
	}

	public void setSortType(final String sortType) {
		this.sortType = StringUtils.trimToNull(sortType);
	}

	public void setUpdateURL(final String updateURL) {
		this.updateURL = StringUtils.trimToNull(updateURL);
	}

	/**
	 * Matching ignores case after toLowerCase: "BusinessObject", "object" and "obj" set true,
	 * "relationship" and "rel" set false, and null or any other text leaves the current value
	 * unchanged.
	 */
	public void setAppliesTo(String appliesTo) {
		if (appliesTo != null) {
			appliesTo = appliesTo.toLowerCase();
			if ("businessobject".equals(appliesTo)) {
				this.usesBusinessObject = true;
			}
			else if ("relationship".equals(appliesTo)) {
				this.usesBusinessObject = false;
			}
			else if ("object".equals(appliesTo)) {
				this.usesBusinessObject = true;
			}
			else if ("rel".equals(appliesTo)) {
				this.usesBusinessObject = false;
			}
			else if ("obj".equals(appliesTo)) {
				this.usesBusinessObject = true;
			}
		}
	}

	@Override
	public String toString() {
		// Prints every field for log output; settings, users and texts appear through their own
		// toString.
		final StringBuilder builder = new StringBuilder();
		builder.append("ColumnDefPrototype[name=");
		builder.append(this.name);
		builder.append(", settings=");
		builder.append(this.settings);
		builder.append(", users=");
		builder.append(this.users);
		builder.append(", usesBusinessObject=");
		builder.append(this.usesBusinessObject);
		builder.append(", label=");
		builder.append(this.label);
		builder.append(", groupHeader=");
		builder.append(this.groupHeader);
		builder.append(", groupHeaderBGColor=");
		builder.append(this.groupHeaderBGColor);
		builder.append(", description=");
		builder.append(this.description);
		builder.append(", alt=");
		builder.append(this.alt);
		builder.append(", href=");
		builder.append(this.href);
		builder.append(", rangeHref=");
		builder.append(this.rangeHref);
		builder.append(", updateURL=");
		builder.append(this.updateURL);
		builder.append(",expression=");
		builder.append(this.expression);
		builder.append(", hidden=");
		builder.append(this.hidden);
		builder.append(", sortType=");
		builder.append(this.sortType);
		builder.append("]");
		return builder.toString();
	}
}
