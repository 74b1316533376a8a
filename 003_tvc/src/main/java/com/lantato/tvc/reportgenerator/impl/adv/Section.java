package com.lantato.tvc.reportgenerator.impl.adv;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;

/**
 * A section represents a part of the resulting document and also the command sent to 
 * the report engine.
 * 
 */
public abstract class Section implements Serializable, Debugger.Debuggable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Section.class);
	
	public interface ReportCtx {
		Report getReport();

		XMLWriter getWriter() throws IOException;

		Object getDataSetResult(String name) throws TVCException;
	}
	
	/**
	 * The id counter is not atomic: volatile alone does not stop two sections built at the same
	 * time from getting the same id.
	 */
	private static volatile int idCounter = 0;
	
	private final String id;
	private boolean selectable;
	private boolean defaultSelected;
	private String containerElement;
	private final SimpleMultilingualText description;
	
	public Section() {
		// Ids take the form "s-0", "s-1" and so on, and the setting exclude.section.<id> refers to
		// them.
		this.id = "s-" + idCounter++;
		this.selectable = true;
		this.defaultSelected = true;
		this.containerElement = null;
		this.description = new SimpleMultilingualText();
	}

	public Section(Section other) {
		// A copy keeps the id, so exclusion settings still match copied sections, and it shares
		// the description object rather than copying it.
		this.id = other.id;
		this.selectable = other.selectable;
		this.defaultSelected = other.defaultSelected;
		this.containerElement = other.containerElement;
		this.description = other.description;
	}

	/**
	 * Should return an instance of the concrete class, which
	 * copies settings/values from this instance.
	 * 
	 * Might return the same instance, but this is recommended
	 * to do without side-effects.
	 * 
	 */
	public abstract Section copy();

	
	
	/**
	 * This is an internal ID of the section.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Can be specified to prevent this section to be exported/used.
	 * 
	 * Default = true
	 */
	public boolean isSelectable() {
		return selectable;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	/**
	 * Specify if this section should be included by default, or not.
	 *  
	 * The default value is true.
	 */
	public boolean isDefaultSelected() {
		return defaultSelected;
	}
	
	public void setDefaultSelected(boolean defaultSelected) {
		this.defaultSelected = defaultSelected;
	}
	
	public void setDescription(Locale locale, String text) {
		description.addText(text, locale);
	}
	
	public String getDescription(Locale locale) {
		return description.getText(locale);
	}
	
	public String getContainerElement() {
		return containerElement;
	}
	
	public void setContainerElement(String containerElement) {
		this.containerElement = containerElement;
	}
	
	@Override
	public void debug(Debugger d) {
		d.add("id", getId());
		d.add("selectable", isSelectable());
		d.add("defaultSelected", isDefaultSelected());
		d.add("containerElement", getContainerElement());
		debugOther(d);
	}
	
	protected void debugOther(Debugger d) {
		
	}
	
	public void process(ReportCtx ctx) throws TVCException, IOException {
		final String id = getId();
		if (logger.isDebugEnabled()) {
			logger.debug(">>>> Start processing of section: " + id + " <<<<<");
		}
		
		if (willProcess(ctx)) {
			final String ce = getContainerElement();
			// When a container element is set, the output of processImpl is wrapped in it; the
			// element is not ended if processImpl throws.
			if (ce != null) {
				XMLWriter w = ctx.getWriter();
				w.startElement(ce);
				processImpl(ctx);
				w.endElement();
			}
			else {
				processImpl(ctx);
			}
		}
	}
	
	/**
	 * Returns TRUE if this section will be processed. 
	 */
	protected boolean willProcess(ReportCtx ctx) {
		ReportSettings s = ctx.getReport().getSettings();
		// A section is skipped when the report setting exclude.section.<id> is true; when the
		// setting is absent it defaults to false.
		if (id != null) {
			if (s.getSetting("exclude.section." + id, false)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Skipping section...");
				}
				return false;
			}
		}
		
		return true;
	}
	
	protected abstract void processImpl(ReportCtx ctx) throws TVCException, IOException;
	
}
