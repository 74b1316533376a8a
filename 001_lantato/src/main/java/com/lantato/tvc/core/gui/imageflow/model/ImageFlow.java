/*
 * Holds one image flow built from a definition and an environment, with an id taken from the clock
 * and a height that defaults to 100 percent. bind puts the flow into the request and into the
 * session under its id, and in JS mode also loads its images into the request. lookup finds the
 * flow first in the request, then in the session through the id request parameter. unbind removes
 * the session entry. Images come from the definition's finder, fetched on first use and then
 * cached.
 */
package com.lantato.tvc.core.gui.imageflow.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.imageflow.definition.ImageFlowDef;
import com.lantato.tvc.core.gui.util.Unit;
import com.lantato.tvc.core.gui.util.Value;
import com.lantato.tvc.log4j.Logger;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ImageFlow {

	// Constants

	private static final Logger logger = Logger.getLogger(ImageFlow.class);

	/**
	 * Request attribute name for this object
	 */
	private static final String IMAGEFLOW = ".imageflow";
	/**
	 * Request attribute that holds the image array when bind runs in JS mode.
	 */
	private static final String IMAGES = IMAGEFLOW + ".images";

	// Fields

	private final String id;
	private final ImageFlowDef definition;
	private final Environment environment;
	private Image[] images;
	private Value height;

	// Constructor

	public ImageFlow(ImageFlowDef definition, Environment environment) {
		this.definition = definition;
		this.environment = environment;
		// The id is also the session attribute name used by bind and unbind, and it is what lookup
		// expects in the id request parameter.
		this.id = "imageflow:" + System.nanoTime();
		this.height = definition.getHeight();
		if (height == null) {
			height = new Value(Unit.PERCENT, new BigDecimal(100));
		}
	}

	// Getters

	public String getId() {
		return id;
	}

	public Mode getMode(HttpServletRequest request) {
		// A missing definition or an unset mode falls back to Mode.getDefault().
		Mode mode = (definition != null) ? definition.getMode() : null;
		if (mode == null) {
			mode = Mode.getDefault();
		}
		return mode;
	}

	public ImageFlowDef getDefinition() {
		return definition;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Value getHeight() {
		return height;
	}

	public Image[] getImages() throws TVCException {
		// A non-null result from the finder is cached. A null is not cached, so the finder runs
		// again on the next call, while callers get an empty array instead of null.
		if (images == null) {
			images = definition.getImageFinder().getImages(environment);
		}
		return (images == null) ? new Image[0] : images;
	}

	// Methods

	public void bind(HttpServletRequest request) {
		request.setAttribute(IMAGEFLOW, this);
		request.getSession().setAttribute(getId(), this);
		// Only JS mode preloads the images into the request. If the finder fails, the error is
		// logged and the flow stays bound without images.
		if (getMode(request) == Mode.JS) {
			try {
				request.setAttribute(IMAGES, getImages());
			} catch (TVCException e) {
				logger.error(e, e);
			}
		}
	}

	public void unbind(HttpServletRequest request) {
		request.getSession().removeAttribute(getId());
	}

	// Static utility methods

	public static ImageFlow lookup(PageContext pageContext) {
		return lookup((HttpServletRequest)pageContext.getRequest());
	}

	public static ImageFlow lookup(HttpServletRequest request) {
		ImageFlow imageFlow = (ImageFlow)request.getAttribute(IMAGEFLOW);
		// When the flow was bound in an earlier request, it is read from the session, with the id
		// parameter as the key.
		if (imageFlow == null) {
			String name = request.getParameter("id");
			if (name != null) {
				imageFlow = (ImageFlow)request.getSession().getAttribute(name);
			}
		}
		return imageFlow;
	}

}
