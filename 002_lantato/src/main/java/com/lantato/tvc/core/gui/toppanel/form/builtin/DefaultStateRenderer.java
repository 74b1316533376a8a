/*
 * Renders a top-panel field's lifecycle data as HTML: one div holding a state row, the owner and a
 * last-modified link. renderFieldValues reads the cell, then calls renderStatus, renderOwner and
 * renderModified in that order. renderStatus writes the previous state, the current state and the
 * next state as buttons. The current state opens the lifecycle page in a popup. The neighbouring
 * states become promote or demote actions when the column settings AllowPromote and AllowDemote
 * permit it. getHeadResources adds the compact-form theme artifact to the resources the parent
 * class returns.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.gui.theme.render.IconRenderer;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DefaultStateRenderer extends DefaultFieldCellRenderer
{
	
//  -------------------------------------------------------------------------------------------------------------------
//  Members
//  -------------------------------------------------------------------------------------------------------------------
	
	private static final Logger logger = Logger.getLogger(DefaultStateRenderer.class); 
	
	/**
	 * Message keys for labels. They are looked up per request through MessageUtils, so the text
	 * follows the request's language.
	 */
	private static final String PROMOTE_KEY = "tvc.core.categoryTopPanel.label.promote";
	private static final String DEMOTE_KEY = "tvc.core.categoryTopPanel.label.demote";
	private static final String STATE_KEY = "tvc.core.categoryTopPanel.label.state";
	private static final String MODIFIED_KEY = "tvc.core.categoryTopPanel.label.modified";
	/**
	 * Column setting names read by renderCurrent and renderState. Each is passed to
	 * StringUtils.isTrue with true as the fallback argument.
	 */
	private static final String ALLOW_PROMOTE_KEY = "AllowPromote";
	private static final String ALLOW_DEMOTE_KEY = "AllowDemote";
	
	/**
	 * Icon name given to IconRenderer for the promote action.
	 */
	protected static final String PROMOTE = "promote";

    /**
     * Shared across all instances and filled once by the static block below. getHeadResources only
     * reads it.
     */
    private static final Collection<Resource> RESOURCES = new ArrayList<Resource>();
    static
    {
		RESOURCES.add(new ThemeArtifact("top-panel-compactform"));
    }
    
	/**
	 * Builds a new list on each call: the parent's resources come first, then this class's theme
	 * artifact.
	 */
	public List<Resource> getHeadResources(FieldRenderContext ctx)
	{
		List<Resource> resources = new ArrayList<Resource>();
		List<Resource> defaultResources = super.getHeadResources(ctx);
		if (!defaultResources.isEmpty())
			resources.addAll(defaultResources);
		resources.addAll(RESOURCES);
		return resources;
	}    
    
//  -------------------------------------------------------------------------------------------------------------------
//  Public API
//  -------------------------------------------------------------------------------------------------------------------
	
	public void renderFieldValues(FieldRenderContext ctx)
	{
		// The field value must be a DefaultStateHandler.StateCell, or this cast throws
		// ClassCastException.
		DefaultStateHandler.StateCell cell = (DefaultStateHandler.StateCell) ctx.getField().getValue();
		
		String current = cell.getCurrent();
		String nextState = cell.getNextState();
		String previousState = cell.getPreviousState();
		String owner = cell.getOwner();
		String modified = cell.getModified();

		// Opens the wrapper div that holds the state row, owner and modified date. It is closed
		// only after all three are written.
		ctx.getHtmlWriter().startElement("div").addAttribute("class", "tvcHeaderContent status").addAttribute("id", "tvcHeaderDetails");
		
		renderStatus(ctx, current, nextState, previousState);

		renderOwner(ctx, owner);	
		renderModified(ctx, modified);
		
		
		ctx.getHtmlWriter().endElement("div"); 
	}
	
	/**
	 * Writes the label, then up to three buttons in lifecycle order. For example, with the states
	 * A, B, C and current state B, this writes A (demote), B (current) and C (promote). A blank
	 * previous or next state is skipped, so a first or last state shows only two buttons.
	 */
	public void renderStatus(FieldRenderContext ctx, String current, String nextState, String previousState)
	{
		String state = MessageUtils.getMessage(ctx.getRequest(), STATE_KEY);

		ctx.getHtmlWriter().startElement("span").addAttribute("class", "tvcExtendedHeader state").addText(state + ": ");
		
		if (StringUtils.isNotBlank(previousState))
		{
			renderState(ctx, previousState, false, true);
		}
		
		renderCurrent(ctx, current, StringUtils.isNotBlank(nextState));
		
		if (StringUtils.isNotBlank(nextState))
		{
			renderState(ctx, nextState, true, false);
		}
		
		ctx.getHtmlWriter().endElement("span");		
	}
	
	private void renderCurrent(FieldRenderContext ctx, String state, boolean includeFloat)
	{
		boolean allowPromote = StringUtils.isTrue(ctx.getField().getColumn().getSettings().getSetting(ALLOW_PROMOTE_KEY), true);
		boolean allowDemote = StringUtils.isTrue(ctx.getField().getColumn().getSettings().getSetting(ALLOW_DEMOTE_KEY), true);
		String objectId = ctx.getForm().getObjectId();
		
		// Fallback path used when AEF is unavailable. The error is logged and rendering goes on
		// with this relative path.
		String common = "../common";
		try {
			common = AEFUtils.getCommonURL(ctx.getRequest());
		} catch (AEFUnavailableException e) {
			logger.error(e.getMessage(), e);
		}
		StringBuilder url = new StringBuilder(common);
		url.append("/emxLifecycle.jsp");
		URLUtils.addParam(url, "header", "emxFramework.Lifecycle.LifeCyclePageHeading");
		URLUtils.addParam(url, "export", "false");
		URLUtils.addParam(url, "mode", "basic");
		URLUtils.addParam(url, "objectId", objectId);
		// The lifecycle toolbar is requested only when both promote and demote are allowed. If
		// either setting is false, the popup opens without it.
		if (allowPromote && allowDemote) 
		{
			URLUtils.addParam(url, "toolbar", "AEFLifecycleMenuToolBar");
		} 
		
		ctx.getHtmlWriter().startElement("span");
		// The URL is escaped before it goes into the single-quoted JavaScript literal, so quote
		// characters in it cannot end the string early. The popup is 600 by 600 and is passed
		// true.
		ctx.getHtmlWriter().startElement("button").addAttribute("class", "tvcStatus")
				.addAttribute("type", "button").addAttribute("onClick", String.format("tvc.popup('%s',%d,%d,%b);void(0);", StringUtils.escapeJavaString(url.toString()), 600, 600, true))
				.addText(state).endElement("button");
		ctx.getHtmlWriter().endElement("span");
		
	}
	
	/**
	 * promote is true for the next state and false for the previous one. The button's start tag
	 * stays open until addText, so the onClick or disabled attribute must be added before the
	 * label.
	 */
	private void renderState(FieldRenderContext ctx, String current, boolean promote, boolean includeFloat) 
	{

		boolean allowPromote = StringUtils.isTrue(ctx.getField().getColumn().getSettings().getSetting(ALLOW_PROMOTE_KEY), true);
		boolean allowDemote = StringUtils.isTrue(ctx.getField().getColumn().getSettings().getSetting(ALLOW_DEMOTE_KEY), true);

		ctx.getHtmlWriter().startElement("span");
			
		ctx.getHtmlWriter().startElement("button").addAttribute("class", "tvcStatus tvcStatusNext").addAttribute("type", "button");    	
		
    	// With AllowPromote=false and AllowDemote left unset, the next-state button is disabled
    	// and the previous-state button still demotes.
    	if ((allowPromote && promote) || (allowDemote && !promote)) 
    	{
    		renderStateAction(ctx, promote);
    	}
    	else
    	{
    		ctx.getHtmlWriter().addAttribute("disabled");
    	}
    	
		ctx.getHtmlWriter().addText(current).endElement("button");
		ctx.getHtmlWriter().endElement("span");
	}
	
	/**
	 * Adds to the open button an onClick that navigates the top panel to the
	 * tvcTopPanelPromoteDemote action. It passes the panel id, form id, direction, the top panel's
	 * object id and compactMode. It then writes the matching icon, with its localized tooltip,
	 * inside the button.
	 */
	private void renderStateAction(FieldRenderContext ctx, boolean promote) 
	{
		HttpServletRequest request = ctx.getRequest();
		TopPanel topPanel = TopPanel.lookup(request);
		TopPanelForm form = ctx.getForm();
		
    	String promoteTitle= MessageUtils.getMessage(request, PROMOTE_KEY);
    	String demoteTitle = MessageUtils.getMessage(request, DEMOTE_KEY);
    	
    	HtmlWriter writer = ctx.getHtmlWriter();
    	
		StringBuilder url = new StringBuilder();
		url.append(ActionUtils.getActionURL(request, "tvcTopPanelPromoteDemote"));
		URLUtils.addParam(url, "panel", topPanel.getId());
		URLUtils.addParam(url, "form", form.getId());
		URLUtils.addParam(url, "promote", String.valueOf(promote));
		URLUtils.addParam(url, "objectId", topPanel.getObjectId());
        URLUtils.addParam(url, "compactMode", "true");
		
    	ctx.getHtmlWriter().addAttribute("onClick", String.format("tvc.toppanel.navigate('%s');", url));
    	
    	if (promote) 
    	{
    		new IconRenderer(writer, PROMOTE).tooltip(promoteTitle).render();
    	} 
    	else 
    	{
    		new IconRenderer(writer, "demote").tooltip(demoteTitle).render();
    	}
	}

	/**
	 * Writes the owner after a literal label, not a message-bundle one.
	 */
	private void renderOwner(FieldRenderContext ctx, String owner) 
	{
		ctx.getHtmlWriter().startElement("span").addAttribute("class", "tvcExtendedHeader").addText(
				"Owner : " + owner).endElement("span");		
	}

	/**
	 * The modified value becomes a link that opens the object's history, in portal mode, in a 600
	 * by 600 popup. The object id comes from the context's top panel.
	 */
	private void renderModified(FieldRenderContext ctx, String modified) 
	{
		StringBuilder href = new StringBuilder();
		String modifiedLabel = MessageUtils.getMessage(ctx.getRequest(), MODIFIED_KEY);

		href.append(ActionUtils.getActionURL(ctx.getRequest(), "/showHistory"));
		URLUtils.addParam(href, "objectId", ctx.getTopPanel().getObjectId());
		URLUtils.addParam(href, "portalMode", "true");
		
		ctx.getHtmlWriter().startElement("span").addAttribute("class", "tvcExtendedHeader").addText(
				modifiedLabel + " : ");		
		ctx.getHtmlWriter().startElement("a").addAttribute("onClick",String.format("tvc.popup('%s',%d,%d,%b);void(0);", StringUtils.escapeJavaString(href.toString()), 600, 600, true)).
												addText(modified).endElement("a");
		ctx.getHtmlWriter().endElement("span");
		

	}

}
