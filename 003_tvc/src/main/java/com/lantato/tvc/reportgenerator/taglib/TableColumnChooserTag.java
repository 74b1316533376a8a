/*
 * Renders a table with one checked checkbox for each entry of the tvc:rg:tableColumns request
 * attribute, and nothing when that list is missing or empty. Each row also has a hidden input
 * named convProps.exclude.column.<bean value> with the value true, which starts disabled. Clicking
 * the checkbox sets the hidden input's disabled state to the box's checked state, so unchecking a
 * column submits its exclude flag.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.struts.util.LabelValueBean;

import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * This tag is used to create a series of checkboxes, one for each filterable table column.
 */
public class TableColumnChooserTag extends UseReportTag {

	private static final long serialVersionUID = 1L;

	protected int doStartTag(Report r) throws JspException {
		
		@SuppressWarnings("unchecked")
		List<LabelValueBean> l = (List<LabelValueBean>) pageContext.getRequest().getAttribute("tvc:rg:tableColumns");
		if(l == null || l.isEmpty()) {
			return SKIP_BODY;
		}

		HtmlWriter w = HtmlWriterFactory.newWriter(pageContext.getOut());

		w.startElement("table").addAttribute("id", "columnSelector");
		w.addAttribute("cellpadding", 1).addAttribute("cellspacing", 0);

		w.startElement("tbody");


		Iterator<LabelValueBean> itr = l.iterator();
		int i = 0;
		String id;
		while (itr.hasNext()) {
			// Row ids follow list order (column_0, column_1, and so on) and link each label,
			// checkbox and h- prefixed hidden input.
			id = "column_" + i;

			LabelValueBean lvb = itr.next();

			w.startElement("tr");
			w.startElement("td");

			w.startElement("input");
			w.addAttribute("type", "hidden");
			w.addAttribute("id", "h-" + id);
			w.addAttribute("name", "convProps.exclude.column."+ lvb.getValue());
			w.addAttribute("value", true);
			w.addAttribute("disabled", true);
			w.startElement("input");
			w.addAttribute("id", id);
			w.addAttribute("type", "checkbox");
			w.addAttribute("checked");
			w.addAttribute("onclick",  "document.getElementById('h-'+this.id).disabled=this.checked;", false);

			w.endElement("td").startElement("td").startElement("label");

			w.addAttribute("for", id);
			w.addText(lvb.getLabel());
			w.endElement("label").endElement("td").endElement("tr");


			++i;
		}

		w.endElement("tbody").endElement("table").finish();

		return SKIP_BODY;
	}

}
