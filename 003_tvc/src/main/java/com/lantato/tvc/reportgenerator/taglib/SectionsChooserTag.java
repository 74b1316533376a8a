/*
 * Renders a table with one checkbox row for each selectable section of an AdvancedReport. It
 * renders nothing for other reports or when no section is selectable. Each row pairs a visible
 * checkbox with a hidden input named convProps.exclude.section.<section id> whose value is true.
 * The onclick handler disables the hidden input while the box is checked, so only unchecked
 * sections submit an exclude flag. The starting state follows isDefaultSelected: checked with the
 * hidden input disabled, or unchecked with it enabled.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.AdvancedReport;
import com.lantato.tvc.reportgenerator.impl.adv.Section;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.jsp.JspException;

public class SectionsChooserTag extends UseReportTag {

	private static final long serialVersionUID = 1L;

	protected int doStartTag(Report r) throws JspException {

		if(!(r instanceof AdvancedReport))
			return SKIP_BODY;
		AdvancedReport adv = (AdvancedReport) r;

		Iterator<Section> itr = IteratorUtils.filteredIterator(adv.getSections(), new Predicate<Section>() {
			public boolean evaluate(Section s) {
				return s.isSelectable(); // only show sections that are selectable
			}
		});
		if(!itr.hasNext()) {
			return SKIP_BODY;
		}

		HtmlWriter w = HtmlWriterFactory.newWriter(pageContext.getOut());

		w.startElement("table").addAttribute("id", "sectionChooser");
		w.addAttribute("cellpadding", 1).addAttribute("cellspacing", 0);

		w.startElement("tbody");


		int i = 0;
		while (itr.hasNext()) {
			// id here is a field inherited from the superclass, not a local, so after the loop it
			// holds the last row's id. Ids are numbered by position among the selectable sections
			// only: section_0, section_1, and so on.
			id = "section_" + i;

			Section section = itr.next();

			w.startElement("tr");
			w.startElement("td");

			w.startElement("input");
			w.addAttribute("type", "hidden");
			// The "h-" prefix ties this hidden input to its checkbox, because the onclick script
			// builds the same id from this.id.
			w.addAttribute("id", "h-" + id);
			w.addAttribute("name", "convProps.exclude.section."+ section.getId());
			w.addAttribute("value", true);
			if(section.isDefaultSelected()) {
				w.addAttribute("disabled", true);
			}
			w.startElement("input");
			w.addAttribute("id", id);
			w.addAttribute("type" ,"checkbox");
			if(section.isDefaultSelected()) {
				w.addAttribute("checked");
			}
			w.addAttribute("onclick",  "document.getElementById('h-'+this.id).disabled=this.checked;", false);
			w.endElement("td").startElement("td").startElement("label");
			w.addAttribute("for", id);

			// A blank description is replaced with the localized no-label message, so every label
			// has some text.
			Locale locale = MessageUtils.getLocale(pageContext);
			String descr = section.getDescription(locale); 
			if(StringUtils.isOnlyWhitespaceOrEmpty(descr))
				descr = MessageUtils.getMessage(locale, "tvc.reportgenerator.noLabel", new Object[0]);
			w.addText(descr);
			
			w.endElement("label").endElement("td").endElement("tr");

			++i;
		}

		w.endElement("tbody").endElement("table").finish();

		return SKIP_BODY;
	}

}
