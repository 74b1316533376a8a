/*
 * Wraps the trimmed body of this tag in a menu bar block and hands it to the enclosing PageTag as
 * its menu content. The block is an outer div holding an inner div, and the inner div holds a
 * one-cell table only when the body has text. The height, valign and noWrap attributes shape that
 * block. All three go back to their defaults after each end tag, so one use of an instance does
 * not leak into the next. The tag fails with a JspException when no PageTag encloses it.
 */
package com.lantato.tvc.core.gui.dialog.taglib;

import com.lantato.tvc.core.html.Div;
import com.lantato.tvc.core.html.Table;
import com.lantato.tvc.core.html.Td;
import com.lantato.tvc.core.html.Tr;
import com.lantato.tvc.core.taglib.PooledBodyTagSupport;

import javax.servlet.jsp.JspException;

/**
 * Tag for grouping the contents of the menu bar. This tag must be placed
 * within a {@link PageTag}
 * 
 */
public class MenuContentTag extends PooledBodyTagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * -1 means no explicit height; only values above 2 produce height styles on the two divs.
     */
    private int height = -1;
    /**
     * When null, the cell is rendered with vertical alignment "middle".
     */
    private String valign = null;
    /**
     * Defaults to true, which adds "white-space: nowrap;" to the cell so the menu content stays on
     * one line.
     */
    private boolean noWrap = true;
    
    /**
     * Walks the ancestor chain for the nearest PageTag, so this tag only works when nested inside
     * one.
     */
    protected PageTag getPageTag() throws JspException {
        PageTag page  = (PageTag) findAncestorWithClass(this, PageTag.class); 
        if (page == null) {
            throw new JspException("Invalid use of tag. This tag must be" +
                    "surrounded buy a <page> tag");
        } else {
            return page;
        }
    }
    
    @Override
    public int _doEndTag() throws JspException {
        // Looked up before the body is read, so a missing PageTag fails before any output is
        // built.
        PageTag page = getPageTag();
        
        String html = null;
        // bodyContent is null when no body was evaluated; a whitespace-only body is treated the
        // same as none. The buffer is cleared so its text is not written to the page a second
        // time.
        if (bodyContent != null) {
            html = bodyContent.getString().trim();
            if (html.length() == 0) {
                html = null;
            }
            bodyContent.clearBody();
        }
        
        Div outer = new Div();
        outer.setIndent(false);
        outer.setId("menubarOuterDiv");
        
        Div inner = new Div();
        inner.setIndent(false);
        inner.setId("menubarInnerDiv");
        
        // The inner div is 2px shorter than the outer one; for example, height 30 gives an outer
        // div of 30px and an inner div of 28px.
        if (height > 2) {
            outer.setStyle("height: "+height+"px ! important;");
            inner.setStyle("height: "+(height-2)+"px ! important;");
        }
        
        outer.add(inner);
        
        // Without body text, only the two empty divs are passed on.
        if (html != null) {
            Table table = new Table();
            table.setIndent(false);
            table.setId("menubarTable");
            table.setCellPadding("0");
            table.setCellSpacing("0");
            inner.add(table);
            
            Tr tr = new Tr();
            table.add(tr);
            
            
            Td td = new Td();
            td.setVAlign(valign == null ? "middle" : valign);
            if (noWrap) {
                td.setStyle("white-space: nowrap;");
            }
            td.add(html);
            tr.add(td);
            
        }
        
        // Restores the defaults set at the field declarations.
        height = -1;
        valign = null;
        noWrap = true;

        // Set even when there is no body, so the page still gets the menu bar divs.
        page.setMenuContent(outer);
        
        return EVAL_PAGE;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getValign() {
        return valign;
    }

    public void setValign(String valign) {
        this.valign = valign;
    }

    public boolean isNoWrap() {
        return noWrap;
    }

    public void setNoWrap(boolean noWrap) {
        this.noWrap = noWrap;
    }
    
}
