/*
 * Renders only the first value of the field inside a header div and span. Nothing is written when
 * there is no value, when it is blank, or when StringUtils.isNullOrEqualToNull is true for it.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;

public class TopPanelDescriptionRenderer extends DefaultFieldCellRenderer
{
	
	public void renderFieldValues(FieldRenderContext ctx)
	{
		if (ctx.getField().getValue().hasValues())
		{
			Iterator<CellValue> itr = ctx.getField().getValue().getValues();
			// Only the first value is used; any further values are ignored.
			String description = itr.hasNext() ? itr.next().getValue() : "";
			if (!StringUtils.isBlank(description) && !StringUtils.isNullOrEqualToNull(description))
			{
				ctx.getHtmlWriter().startElement("div").addAttribute("class", "tvcHeaderContent").startElement("span").
				addAttribute("class", "tvcExtendedHeader tvcContent");
				ctx.getHtmlWriter().addText(description).endElement("span").endElement("div"); 
			}
		}
	}
	
}
