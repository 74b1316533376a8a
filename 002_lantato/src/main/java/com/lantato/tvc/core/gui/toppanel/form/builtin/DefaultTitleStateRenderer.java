/*
 * Renders only the state row of DefaultStateRenderer for a title area. There is no wrapper div,
 * owner or modified date, and the span class is tvcExtendedTitle. The value is read from a
 * DefaultTitleStateHandler.TitleStateCell. The private renderCurrent and renderState are called
 * from this class's own renderStatus. So the neighbouring states are plain buttons with no promote
 * or demote action, and the lifecycle URL always carries the toolbar.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultTitleStateRenderer extends DefaultStateRenderer 
{
	
//  -------------------------------------------------------------------------------------------------------------------
//  Members
//  -------------------------------------------------------------------------------------------------------------------
	
	protected static final String PROMOTE = "promote";
	/**
	 * Same key as in the parent class, repeated here because the parent's constant is private.
	 */
	private static final String STATE_KEY = "tvc.core.categoryTopPanel.label.state";
	
	/**
	 * Logs under DefaultStateRenderer's category, not this class's.
	 */
	private static final Logger logger = Logger.getLogger(DefaultStateRenderer.class); 


    private static final Collection<Resource> RESOURCES = new ArrayList<Resource>();
    static
    {
		RESOURCES.add(new ThemeArtifact("top-panel-compactform"));
    }
    
	/**
	 * Combines the list returned by DefaultStateRenderer.getHeadResources with this class's own
	 * list.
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
		// The value must be the TitleStateCell made by DefaultTitleStateHandler.createCell.
		DefaultTitleStateHandler.TitleStateCell cell = (DefaultTitleStateHandler.TitleStateCell) ctx.getField().getValue();
		
		String current = cell.getCurrent();
		String nextState = cell.getNextState();
		String previousState = cell.getPreviousState();
		
		renderStatus(ctx, current, nextState, previousState);		
	}
	
	/**
	 * Same order as the parent class: previous state, current state, next state, with blank
	 * neighbours skipped.
	 */
	public void renderStatus(FieldRenderContext ctx, String current, String nextState, String previousState)
	{
		String state = MessageUtils.getMessage(ctx.getRequest(), STATE_KEY);

		ctx.getHtmlWriter().startElement("span").addAttribute("class", "tvcExtendedTitle").addText(state + ": ");
		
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
		String objectId = ctx.getForm().getObjectId();
		
		String common = "../common";
		try {
			common = AEFUtils.getCommonURL(ctx.getRequest());
		} catch (AEFUnavailableException e) {
			logger.error(e.getMessage(), e);
		}
		
		// Built by string joining, with objectId appended as is. The toolbar is always included,
		// whatever the column settings.
		String url = common + "/emxLifecycle.jsp?toolbar=AEFLifecycleMenuToolBar&header=emxFramework.Lifecycle.LifeCyclePageHeading&export=false&mode=basic&objectId=" + objectId;
		
		ctx.getHtmlWriter().startElement("span");
		ctx.getHtmlWriter().startElement("button").addAttribute("class", "tvcStatus")
				.addAttribute("type", "button").addAttribute("onClick", String.format("javascript:tvc.popup('%s',%d,%d,%b);void(0);", StringUtils.escapeJavaString(url), 600, 600, true))
				.addText(state).endElement("button");
		ctx.getHtmlWriter().endElement("span");
		
	}
	
	/**
	 * Writes the same plain label button for a previous or a next state. It has no click action
	 * and no disabled attribute.
	 */
	private void renderState(FieldRenderContext ctx, String current, boolean promote, boolean includeFloat) 
	{
		ctx.getHtmlWriter().startElement("span");			
		ctx.getHtmlWriter().startElement("button").addAttribute("class", "tvcStatus tvcStatusNext").addAttribute("type", "button");    	    	
		ctx.getHtmlWriter().addText(current).endElement("button");
		ctx.getHtmlWriter().endElement("span");
	}
}
