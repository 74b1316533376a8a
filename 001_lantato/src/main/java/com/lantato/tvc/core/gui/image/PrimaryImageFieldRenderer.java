/*
 * Renders a form field whose value is an ImageCell as an img element wrapped in a link. Clicking
 * it opens the image URL in a resizable popup sized by the column's window width and height
 * settings. Optional positive width and height settings become an inline CSS style. A field
 * without an ImageURL writes nothing.
 */
package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.StringUtils;

public class PrimaryImageFieldRenderer extends DefaultFieldCellRenderer {

    @Override
    public void renderFieldValues(FieldRenderContext ctx) {
        ImageURL url = getURL(ctx.getField().getValue());
        if(url!=null){
            ColumnSettings cs = ctx.getField().getColumn().getSettings();
            HtmlWriter w = ctx.getHtmlWriter();
            // The URL is escaped as a Java string because it is placed inside a single-quoted
            // window.open argument.
            String onclick = String.format("window.open('%s','','width=%d,height=%d,resizable=yes');",
                    StringUtils.escapeJavaString(url.getURL()),
                    cs.getWindowWidth(),
                    cs.getWindowHeight());
            w.startElement("a").addAttribute("href","javascript:void(0)").addAttribute("onclick",onclick)
                .startElement("img").addAttribute("src",url.getURL()).addAttribute("border",0).addAttribute("title",url.getFileName());
                // style stays null unless a positive size is set; for example, width 120 with
                // height -1 gives "width:120px;".
                StringBuilder style = null;
                int width = cs.getSetting("width",-1);
                if(width>0){
                    style = new StringBuilder("width:").append(width).append("px;");
                }
                int height = cs.getSetting("height",-1);
                if(height>0){
                    if(style==null){
                        style = new StringBuilder();
                    }
                    style.append("height:").append(height).append("px;");
                }
                // The style attribute is added after the img attributes and before endElement("a")
                // closes the link.
                if(style!=null){
                    w.addAttribute("style",style.toString());
                }
            w.endElement("a");
        }
    }
    
    /**
     * Any other Cell type, or null, yields null, so nothing is rendered.
     */
    private ImageURL getURL(Cell value){
        if(value instanceof ImageCell){
            ImageCell c = (ImageCell)value;
            return c.get();
        }
        return null;
    }
}
