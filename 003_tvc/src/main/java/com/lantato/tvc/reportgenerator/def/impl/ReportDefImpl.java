/*
 * Holds the shared configuration of a report definition and leaves building the actual report to
 * subclasses through createReportInstance. The configuration covers identity, localized labels and
 * description, output format, table, filter, stylesheet, pre-process page, flags, icon, sort order
 * and a settings object. Every setter first calls ensureWriteable, so once setReadOnly has run
 * (which also freezes the settings) any further change throws IllegalStateException, and all
 * population must happen before that. createPreProcessor picks a pre-processor from the
 * "preProcessorClass" setting and falls back to the pre-process page. debug and toXML write the
 * same common fields, and debugOther and toXMLImpl let subclasses add their own content inside the
 * same element.
 */
package com.lantato.tvc.reportgenerator.def.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.def.impl.common.XML;
import com.lantato.tvc.reportgenerator.def.impl.xml.Type;
import com.lantato.tvc.reportgenerator.preprocess.DefaultPreProcessor;
import com.lantato.tvc.reportgenerator.preprocess.PreProcessor;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.util.Iterator;
import java.util.Locale;

public abstract class ReportDefImpl implements ReportDef, 
											   Comparable<ReportDefImpl>,
											   Debugger.Debuggable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ReportDefImpl.class);
	
	/**
	 * Only setReadOnly changes this flag, and only to true, so freezing is one-way.
	 */
	private boolean readOnly = false;
	protected void ensureWriteable() {
		if (readOnly) {
			throw new IllegalStateException("instance is read-only");
		}
	}
	/**
	 * Also freezes the settings object, so the read-only state covers what getSettings hands out
	 * as well.
	 */
	public void setReadOnly() {
		readOnly = true;
		settings.setReadOnly();
	}
	public boolean isReadOnly()	{
		return readOnly;
	}
	
	/* id */
	private String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		ensureWriteable();
		this.id = id;
	}
	
	/* name */
	private String name;
	/**
	 * Falls back to the id when no name was set, e.g. id "r1" with a null name gives "r1";
	 * getDisplayName, compareTo and the XML Name element all inherit this fallback.
	 */
	public String getName() {
		if (name == null) {
			return id;
		}
		return name;
	}
	public void setName(String name) {
		ensureWriteable();
		this.name = name;
	}
	
	/* display name */
	private final SimpleMultilingualText displayName = new SimpleMultilingualText();
	/**
	 * A null localized text falls back through getName to the id, but an empty string is returned
	 * as it is, unlike getDisplayedOutputFormat which also treats blank text as missing.
	 */
	public String getDisplayName(Locale locale) {
		String s = displayName.getText(locale);
		if (s == null) {
			s = getName();
		}
		return s;
	}
	public void setDisplayName(String name, Locale locale) {
		ensureWriteable();
		displayName.addText(name, locale);
	}
	
	/* description */
	private final SimpleMultilingualText description = new SimpleMultilingualText();
	public String getDescription() {
		return description.getText();
	}
	public String getDescription(Locale locale) {
		return description.getText(locale);
	}
	public void setDescription(String description) {
		ensureWriteable();
		this.description.setDefaultText(description);
	}
	public void setDescription(String description, Locale locale) {
		ensureWriteable();
		this.description.addText(description, locale);
	}
	
	/* pre-process page */
	private String preProcessPage;
	/**
	 * True only when the page value contains at least one non-whitespace character.
	 */
	public boolean getHasPreProcessPage() {
		return !StringUtils.isOnlyWhitespaceOrEmpty(preProcessPage);
	}
	public String getPreProcessPage() {
		return preProcessPage;
	}
	
	/* output format */
	private String outputFormat;
	public String getOutputFormat() {
		return outputFormat;
	}
	
	private final SimpleMultilingualText displayedOutputFormat = new SimpleMultilingualText();
	public String getDisplayedOutputFormat() {
		return getDisplayedOutputFormat(null);
	}
	/**
	 * Null, empty or whitespace-only localized text falls back to the raw outputFormat value.
	 */
	public String getDisplayedOutputFormat(Locale locale) {
		String s = this.displayedOutputFormat.getText(locale);
		if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			return this.outputFormat;
		}
		else {
			return s;
		}
	}
	
	/* table name */
	private String tableName;
	public String getTableName() {
		return tableName;
	}
	
	/* filter expression */
	private String filterExpression;
	public String getFilterExpression() {
		return filterExpression;
	}
	
	/* stylesheet */
	private String stylesheet;
	public String getStylesheet() {
		return stylesheet;
	}
	
	/* settings */
	private final ReportSettings settings = new ReportSettings();
	public ReportSettings getSettings() {
		return settings;
	}
	
	/* hidden */
	private boolean hidden;
	public boolean isHidden() {
		return hidden;
	}
	
	/* global */
	private boolean global;
	public boolean isGlobal() {
		return global;
	}

	public void setPreProcessPage(String preProcessPage) {
		ensureWriteable();
		this.preProcessPage = preProcessPage;
	}
	public void setOutputFormat(String outputFormat) {
		ensureWriteable();
		this.outputFormat = outputFormat;
	}
	public void setDisplayedOutputFormat(String displayedOutputFormat) {
		ensureWriteable();
		this.displayedOutputFormat.setDefaultText(displayedOutputFormat);
	}
	public void setDisplayedOutputFormat(String displayedOutputFormat,
	                                     Locale locale) {
		ensureWriteable();
		this.displayedOutputFormat.addText(displayedOutputFormat, locale);
	}
	public void setTableName(String tableName) {
		ensureWriteable();
		this.tableName = tableName;
	}
	public void setFilterExpression(String filterExpression) {
		ensureWriteable();
		this.filterExpression = filterExpression;
	}
	public void setStylesheet(String stylesheet) {
		ensureWriteable();
		this.stylesheet = stylesheet;
	}
	public void setHidden(boolean hidden) {
		ensureWriteable();
		this.hidden = hidden;
	}
	
	public void setGlobal(boolean global) {
		ensureWriteable();
		this.global = global;
	}
	
	private String iconSrc;
	public String getIconSrc() {
		return iconSrc;
	}
	public void setIconSrc(String iconSrc) {
		ensureWriteable();
		this.iconSrc = iconSrc;
	}
	
	/**
	 * Integer.MIN_VALUE is the value reported when setSortOrder was never called.
	 */
	private int sortOrder = Integer.MIN_VALUE;
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		ensureWriteable();
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Returns a new instance on each call. The setting is tried first; a class that cannot be
	 * loaded, is not a PreProcessor or cannot be built through its no-argument constructor only
	 * logs a warning and falls through to the page check. Returns null when neither source yields
	 * a pre-processor.
	 */
	public PreProcessor createPreProcessor() {
		String className = this.getSettings().getSetting("preProcessorClass");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(className)) {
			try {
				Class<?> clazz = Class.forName(className);
				if (PreProcessor.class.isAssignableFrom(clazz)) {
					return (PreProcessor)clazz.newInstance();
				}
				else {
					logger.warn("The class '" + className + "' is not " +
								"of type " + PreProcessor.class.getName());
				}
			} catch (Exception e) {
				logger.warn("Unable to create pre-processor:" + className, e);
			}
		}
		String page = this.getPreProcessPage();
		if (!StringUtils.isOnlyWhitespaceOrEmpty(page)) {
			return new DefaultPreProcessor(page);
		}
		return null;
	}
	/**
	 * Subclasses turn this definition into a runnable report for the given environment.
	 */
	public abstract Report createReportInstance(Environment env) throws TVCException;


	public String toString() {
		return Debugger.debug(this);
	}
	/**
	 * Final, so subclass fields can only be added through debugOther, which places them right
	 * after id and name.
	 */
	public final void debug(Debugger d) {
		d.start("ReportDefinition");
		d.add("id", this.id);
		d.add("name", this.name);
		debugOther(d);
		d.add("displayname", this.displayName);
		d.add("description", this.description);
		d.add("displayedOutputFormat", this.displayedOutputFormat);
		d.add("preProcessPage", this.preProcessPage);
		d.add("outputFormat", this.outputFormat);
		d.add("tableName", this.tableName);
		d.add("stylesheet", this.stylesheet);
		d.add("filterExpression", this.filterExpression);
		d.add("global", this.global);
		d.add("hidden", this.hidden);
		d.add("sortOrder", this.sortOrder);
		d.add("iconSrc", this.iconSrc);
		d.add("ReportSettings", this.settings);
		d.end();
	}

	protected void debugOther(Debugger d) {
	}
	
	public int compareTo(ReportDefImpl o) {
		return CompareUtils.compare(this.getName(), o.getName());
	}
	
	/**
	 * The element name comes from Type.getElementName for the concrete subclass, and the common
	 * children are written in a fixed order before the subclass content.
	 */
	public void toXML(XMLWriter w) {
		w.startElement(Type.getElementName(this));
		// The unlocalized Name element falls back to getName, and so to the id, when no default
		// display name is set.
		XML.add(w, "Name", this.displayName, this.getName());
		XML.add(w, "Description", this.description, null);
		XML.add(w, "DisplayedOutputFormat", this.displayedOutputFormat, null);
		w.startElement("Global").addText(this.isGlobal() ? "True" : "False").endElement();
		w.startElement("Hidden").addText(this.isHidden() ? "True" : "False").endElement();
		// These elements are written even when the value is null, as empty elements.
		XML.add(w, "OutputFormat", this.getOutputFormat());
		XML.add(w, "Stylesheet", this.getStylesheet());
		XML.add(w, "Table", this.getTableName());
		XML.add(w, "FilterExpression", this.getFilterExpression());
		XML.add(w, "PreProcessPage", this.getPreProcessPage());
		ReportSettings rs = this.getSettings();
		if (rs != null) {
			// A setting with several values gives one Setting element per value, all with the same
			// name attribute, e.g. "a" with values x and y gives two Setting elements named "a".
			// The Settings wrapper is written only when at least one name exists.
			Iterator<String> itr = rs.getSettingNames();
			if (itr.hasNext()) {
				w.startElement("Settings");
				while (itr.hasNext()) {
					String name = itr.next();
					String[] values = rs.getSettings(name);
					for (String value : values) {
						w.startElement("Setting")
						 .addAttribute("name", name)
						 .addText(value)
						 .endElement();
					}
				}
				w.endElement();
			}
			// Each transformer property has a single value, so it gives exactly one Property
			// element; the wrapper is again left out when there are no names.
			itr = rs.getTransformPropertyNames();
			if (itr.hasNext()) {
				w.startElement("TransformerProperties");
				while (itr.hasNext()) {
					String name = itr.next();
					String value = rs.getTransformProperty(name);
					w.startElement("Property")
					 .addAttribute("name", name)
					 .addText(value)
					 .endElement();
				}
				w.endElement();
			}
		}
		// Subclass content comes after all common children and before this element is closed.
		toXMLImpl(w);
		w.endElement();
    }
	protected void toXMLImpl(XMLWriter w) {}
	
}
