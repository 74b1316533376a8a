package com.lantato.tvc.core.gui.menubar.taglib;

import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.ContextButton;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.gui.menubar.MenuBarSupport;
import com.lantato.tvc.core.gui.menubar.util.JSMenuWriter;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.taglib.PooledBodyTagSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * A tag that renders a menu bar.
 * 
 * 
 */
public class MenuBarTag extends PooledBodyTagSupport implements
		TryCatchFinally {

	private static final long serialVersionUID = 1L;

	/**
	 * Most tag settings are stored in this writer, so reset must also reset the writer to clear
	 * them between uses of a pooled tag.
	 */
	protected JSMenuWriter writer = new JSMenuWriter();

	private MenuBar menuBar;
	protected String objectName;

	// Settings delegated to the menu writer

	public void setMaxLabelChars(int maxLabelChars) {
		writer.setMaxLabelChars(maxLabelChars);
	}

	public int getMaxLabelChars() {
		return writer.getMaxLabelChars();
	}

	public void setTargetElement(String targetElement) {
		writer.setTargetElement(targetElement);
	}

	public String getTargetElement() {
		return writer.getTargetElement();
	}

	public void setTargetFrame(String targetFrame) {
		writer.setTargetFrame(targetFrame);
	}

	public String getTargetFrame() {
		return writer.getTargetFrame();
	}

	public void setRenderOnLoad(boolean renderOnLoad) {
		writer.setRenderOnLoad(renderOnLoad);
	}

	public boolean getRenderOnLoad() {
		return writer.getRenderOnLoad();
	}

	public void setActionHandler(String actionHandler) {
		writer.setActionHandler(actionHandler);
	}

	public String getActionHandler() {
		return writer.getActionHandler();
	}

	public void setMenubarJsID(String menubarJsID) {
		writer.setMenubarJsID(menubarJsID);
	}

	public String getMenubarJsID() {
		return writer.getMenubarJsID();
	}
	

	// Our own MenuBarTag-specific stuff
	
	public final MenuBar getMenuBar() {
		return menuBar;
	}

	public void setMenuBar(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * Finds the menu bar to use. The menu bar is found in priority from: <br>
	 * 1. Directly set object. <br>
	 * 2. Scoped attribute of name <code>objectName</code>
	 * 
	 * @return A <code>MenuBar</code>, or <code>null</code> if no menu bar
	 *         could be found.
	 */
	public MenuBar findMenuBar() {
		// A directly set menu bar wins over objectName, even when both are given.
		if (menuBar != null) {
			return menuBar;
		} else if (objectName != null) {
			// Searches page, request, session and application scope in that order; other attribute
			// types give null.
			Object o = pageContext.findAttribute(objectName);
			if (o instanceof MenuBar) {
				return (MenuBar) o;
			} else if (o instanceof MenuBarSupport) {
				return ((MenuBarSupport) o).getMenuBar();
			}
		}
		return null;
	}

	/**
	 * Adds the context button to this menu bar.
	 * 
	 * @param cb
	 */
	public void addContextButton(ContextButton cb) {
		writer.addContextButton(cb);
	}

	/**
	 * Adds a menu item to this menu bar. The menu item should be either a
	 * <code>Menu</code> or a <code>Command</code>.
	 * 
	 * @param component
	 *            The component to add.
	 */
	public void addMenuItem(com.lantato.tvc.core.gui.menubar.Component component) {
		writer.addMenuItem(component);
	}

	public int getMinWindowHeight() {
		return writer.getMinWindowHeight();
	}

	public void setMinWindowHeight(int minWindowHeight) {
		writer.setMinWindowHeight(minWindowHeight);
	}

	public int getMinWindowWidth() {
		return writer.getMinWindowWidth();
	}

	public void setMinWindowWidth(int minWindowWidth) {
		writer.setMinWindowWidth(minWindowWidth);
	}

	/**
	 * Called from doFinally, so state is cleared even when the tag body throws.
	 */
	protected void reset() {
		menuBar = null;
		objectName = null;
		writer.reset();
	}

	// Methods overridden/implemented

	@Override
	public int _doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Hook for subclasses to initialize the pooled writer. It is only called
	 * from the doEndTag method, if a menu can be found.
	 * <p>
	 * Default implementation does nothing.
	 * 
	 * @param request
	 *            The current request.
	 * @param writer
	 *            The writer set up for the current context.
	 */
	protected void initWriter(HttpServletRequest request, JSMenuWriter writer) {
	}

	@Override
	public int _doEndTag() throws JspException {
		// Find the menu bar to render

		MenuBar menuBar = findMenuBar();
		// When no menu bar is found nothing is rendered, and the page continues.
		if (menuBar != null) {

			HttpServletRequest request = (HttpServletRequest) pageContext
					.getRequest();

			initWriter(request, writer);

			// Determine where we should write the code
			// by looking for an enclosing MenuBarContainer
			MenuBarContainer container = (MenuBarContainer) findAncestorWithClass(
					this, MenuBarContainer.class);

			HtmlWriter w = null;
			if (container != null) {
				w = container.getMenuBarCodeWriter();
				// An enclosing container overrides the target frame and element set on this tag.
				writer.setTargetFrame(container.getTargetFrame());
				writer.setTargetElement(container.getTargetElement());
			} else {
				// No enclosing MenuBarContainer, write to the page output
				w = HtmlWriterFactory.newWriter(pageContext.getOut());
			}

			render(request, writer, w, menuBar);
		}

		return EVAL_PAGE;
	}

	protected void render(HttpServletRequest request, JSMenuWriter menuWriter,
			HtmlWriter w, MenuBar menuBar) {
		menuWriter.render(request, w, menuBar);
	}

	// From TryCatchFinally

	public void doCatch(Throwable t) throws Throwable {
		// Rethrows unchanged; cleanup happens in doFinally.
		throw t;
	}

	public void doFinally() {
		reset();
	}
}
