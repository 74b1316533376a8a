/*
 * Renders the promote/demote field by turning each value the handler put in the cell into a
 * clickable icon. A click navigates to the tvcTopPanelPromoteDemote action with the panel id, form
 * id, direction and the panel's object id. That action reads the direction back as its "promote"
 * flag. A line break always closes the output.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin.promotedemote;

import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.theme.render.IconRenderer;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class PromoteDemoteRenderer extends DefaultFieldCellRenderer {
    
    @Override
    public void renderFieldValues(FieldRenderContext ctx) {
        
        HttpServletRequest request = ctx.getRequest();
        
        // With no values, for example when the user has neither access, no icons are drawn and
        // only the break below is written.
        if (ctx.getField().getValue().hasValues()) {

            Iterator<CellValue> itr = ctx.getField().getValue().getValues();

            while (itr.hasNext()) {

                CellValue v = itr.next();
                // Values are drawn in cell order, so with both accesses the handler's order puts
                // demote before promote.
                if(PromoteDemoteHandler.PROMOTE.equals(v.getValue())) {
                    String title = MessageUtils.getMessage(request, "tvc.core.label.promote");
                    renderAction(ctx, PromoteDemoteHandler.PROMOTE, title, true);
                }

                if(PromoteDemoteHandler.DEMOTE.equals(v.getValue())) {
                    String title = MessageUtils.getMessage(request, "tvc.core.label.demote");
                    renderAction(ctx, PromoteDemoteHandler.DEMOTE, title, false);
                }
            }
        }

        // Written unconditionally, so an empty field still takes up a line.
        ctx.getHtmlWriter().startElement("br");
    }
    
    private void renderAction(FieldRenderContext ctx, String iconId, String title, boolean isPromote) {

        HttpServletRequest request = ctx.getRequest();
        
        // Both lookups must find a panel and form bound to this request; their ids are needed to
        // build the URL.
        TopPanel topPanel = TopPanel.lookup(request);
        TopPanelForm form = TopPanelForm.lookup(request); 
        
        HtmlWriter writer = ctx.getHtmlWriter();
        
        StringBuilder url = new StringBuilder(128);
        url.append(ActionUtils.getActionURL(request, "tvcTopPanelPromoteDemote"));
        URLUtils.addParam(url, "panel", topPanel.getId());
        URLUtils.addParam(url, "form", form.getId());
        // Gives "true" or "false", which PromoteDemoteAction parses to choose between promote and
        // demote.
        URLUtils.addParam(url, "promote", String.valueOf(isPromote));
        URLUtils.addParam(url, "objectId", topPanel.getObjectId());
        
        // The value string itself serves as the icon id, so the icons are looked up as "promote"
        // and "demote".
        new IconRenderer(writer, iconId)
                .tooltip(title)
                .onClick(String.format("tvc.toppanel.navigate('%s');", url))
                .attribute("style", "cursor:pointer")
                .render();
    }

}
