package com.lantato.tvc.core.gui.menubar.taglib;

import com.lantato.tvc.commons.digester.CallMethodRule;
import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.ObjectCreateRule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.commons.digester.SetNextRule;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.gui.menubar.impl.CommandImpl;
import com.lantato.tvc.core.gui.menubar.impl.MenuBarImpl;
import com.lantato.tvc.core.gui.menubar.impl.MenuImpl;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.CreateCommandRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.CreateContextButtonRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.CreateMenuRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.RowSelectTypeRule;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;

import org.xml.sax.SAXException;

/**
 * Special variant of the MenuBarTag that allows for the MenuBar structure to be
 * specified as an inline XML body.
 * <p>
 * The XML has a root node of type MenuBar.
 *
 *
 */
public class InlineXmlMenuBarTag extends MenuBarTag {

	private static final Logger logger = Logger
			.getLogger(InlineXmlMenuBarTag.class);
	private static final long serialVersionUID = 1L;

	@Override
	public int _doStartTag() throws JspException {
		// Buffers the body so the inline XML can be read at the end tag rather than written to the
		// page.
		return BodyTag.EVAL_BODY_BUFFERED;
	}

	@Override
	public int _doEndTag() throws JspException {
		try {
			// With no body, any menu bar set earlier is kept and the base class renders as usual.
			if (bodyContent == null) {
				logger.warn("No body-content");
			} else {
				Reader reader = bodyContent.getReader();
				MenuBar mb = createMenuBar(reader);
				// If the XML yields no MenuBar element, any existing menu bar is left unchanged.
				if (mb != null) {
					setMenuBar(mb);
				}
			}
		} catch (IOException e) {
			throw new JspException("Failed to parse menubar", e);
		} catch (SAXException e) {
			throw new JspException("Failed to parse menubar", e);
		} finally {
			// Clears the buffered XML in all cases so it is never written to the page output.
			if (bodyContent != null) {
				bodyContent.clearBody();
			}
		}

		// Rendering is left to the base class once the parsed menu bar has been set.
		return super._doEndTag();
	}

	private MenuBar createMenuBar(Reader reader) throws IOException,
			SAXException {
		Digester digester = new Digester();

		// Create a list that will store the result, it's pushed as the initial
		// element so that references to add() work as intended.
		List<MenuBar> list = new ArrayList<MenuBar>(1);
		// The list sits at the bottom of the stack, so the SetNextRule on MenuBar calls list.add
		// with the created menu bar.
		digester.push(list);

		// We'll use an anonymous inner class for the rules
		RuleSet ruleSet = new RuleSet() {

			public String getNamespaceURI() {
				return null;
			}

			public void addRuleInstances(Digester digester) {

				// Create MenuBar and make sure add() is called on list
				digester.addRule("MenuBar", new ObjectCreateRule(
						MenuBarImpl.class));
				// The parameter type is Object because the target is a List.
				digester.addRule("MenuBar", new SetNextRule("add",
						"java.lang.Object"));

				// Create menu rule that positions the object correctly
				digester.addRule("*/Menu", new CreateMenuRule(MenuImpl.class));

				// Create the command/button elements by passing type
				digester.addRule("*/Command", new CreateCommandRule(
						CommandImpl.class));
				digester.addRule("*/ContextButton",
						new CreateContextButtonRule());

				// The typical MenuBarContent properties
				digester.addRule("*/Href", new CallMethodRule("setHref", 0));
				digester.addRule("*/Image", new CallMethodRule("setImage", 0));

				// Parameter types used to convert element text to primitives for the setters
				// below.
				Class<?>[] booleanArg = { boolean.class };
				Class<?>[] intArg = { int.class };

				digester.addRule("*/TargetLocation", new CallMethodRule(
						"setTargetLocation", 0));
				digester.addRule("*/OpenPopup", new CallMethodRule(
						"setOpenPopup", 0, booleanArg));
				digester.addRule("*/SubmitForm", new CallMethodRule(
						"setSubmitForm", 0, booleanArg));
				digester.addRule("*/SubmitOID", new CallMethodRule(
						"setSubmitOID", 0, booleanArg));
				digester.addRule("*/SubmitParentOID", new CallMethodRule(
						"setSubmitParentOID", 0, booleanArg));

				digester.addRule("*/WindowHeight", new CallMethodRule(
						"setWindowHeight", 0, intArg));
				digester.addRule("*/WindowWidth", new CallMethodRule(
						"setWindowWidth", 0, intArg));

				digester.addRule("*/Separator", new CallMethodRule(
						"setSeparator", 0, booleanArg));

				// Properties only for menus
				digester.addRule("*/CardID", new CallMethodRule("setCardID", 0));
				digester.addRule("*/CardReloadable", new CallMethodRule(
						"setCardReloadable", 0));
				digester.addRule("*/CardLoadScript", new CallMethodRule(
						"setCardLoadScript", 0));
				digester.addRule("*/CardWidth", new CallMethodRule(
						"setCardWidth", 0, intArg));
				digester.addRule("*/CardTitle", new CallMethodRule(
						"setCardTitle", 0));

				// Properties on all MCTs
				digester
						.addRule("*/Label", new CallMethodRule("setLabel",
								0));
				digester.addRule("*/Alt", new CallMethodRule("setAlt", 0));
				digester.addRule("*/ConfirmMessage", new CallMethodRule(
						"setConfirmMessage", 0));

				// Settings
				digester.addRule("*/RowSelectType", new RowSelectTypeRule());
			}

		};

		// Rules are registered before parsing; the same Digester is not reused across calls.
		digester.addRuleSet(ruleSet);

		digester.parse(reader);

		// Now, we just extract the first element that the list contains
		if (list.isEmpty()) {
			logger.warn("No MenuBar created");
			return null;
		} else {
			// Only the first MenuBar is returned; any further MenuBar elements are ignored.
			return list.get(0);
		}
	}
}
