package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.menubar.impl.ComponentImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

/**
 * Rule that builds the URL of a component from a URL element and its Param
 * children.
 *
 */
public class URLRule extends Rule {
	
	// Objects of this class are reusable but not thread-safe.

	private StringBuffer url;

	@Override
	public void begin(String ns, String n, Attributes attributes) throws Exception {
		if ("URL".equals(n)) {
			url = new StringBuffer();

			String href = attributes.getValue("href");

			// Priority is href, then action, then js; when none is given the URL stays empty but
			// is still set on end.
			if (!StringUtils.isOnlyWhitespaceOrEmpty(href)) {

				// Explicitly stated URL takes highest priority
				url.append(href);

			} else {
				String action = attributes.getValue("action");

				if (!StringUtils.isOnlyWhitespaceOrEmpty(action)) {

					// There is an action attribute, compose URL depending on
					// it
					url.append("${TVC_ACTION}");
					// Ensures exactly one slash between the action prefix and the action path,
					// e.g. "foo.jsp" becomes "${TVC_ACTION}/foo.jsp".
					if (!action.startsWith("/")) {
						url.append('/');
					}
					url.append(action);

				} else {
					String js = attributes.getValue("js");

					if (!StringUtils.isOnlyWhitespaceOrEmpty(js)) {

						// Set link to call the given javascript
						url.append("javascript:");
						url.append(js);
					}
				}
			}

			// Each of these attributes is applied only when present, to whichever of ComponentImpl
			// or ComponentDef is on top of the stack.
			String submit = attributes.getValue("submit");
			if (submit != null) {
				Object top = digester.peek();

				if (top instanceof ComponentImpl) {
					((ComponentImpl) top).setSubmitForm(StringUtils
							.isTrue(submit));
				} else if (top instanceof ComponentDef) {
					((ComponentDef) top).setSubmitForm(StringUtils
							.isTrue(submit));
				}
			}

			String submitOID = attributes.getValue("submitOID");
			if (submitOID != null) {
				Object top = digester.peek();

				if (top instanceof ComponentImpl) {
					((ComponentImpl) top).setSubmitOID(StringUtils
							.isTrue(submitOID));
				} else if (top instanceof ComponentDef) {
					((ComponentDef) top).setSubmitOID(StringUtils
							.isTrue(submitOID));
				}
			}

			String submitParentOID = attributes.getValue("submitParentOID");
			if (submitParentOID != null) {
				Object top = digester.peek();

				if (top instanceof ComponentImpl) {
					((ComponentImpl) top).setSubmitParentOID(StringUtils
							.isTrue(submitParentOID));
				} else if (top instanceof ComponentDef) {
					((ComponentDef) top).setSubmitParentOID(StringUtils
							.isTrue(submitParentOID));
				}
			}

			String target = attributes.getValue("target");
			if (target != null) {
				Object top = digester.peek();

				if (top instanceof ComponentImpl) {
					((ComponentImpl) top).setTargetLocation(target);
				} else if (top instanceof ComponentDef) {
					((ComponentDef) top).setTargetLocation(target);
				}
			}

		} else if ("Param".equals(n)) {
			String name = attributes.getValue("name");
			String value = attributes.getValue("value");

			// Params with a blank name or no value attribute are skipped; an empty value is still
			// appended.
			if (!StringUtils.isOnlyWhitespaceOrEmpty(name) && value != null) {
				// We have a value and a name, add to URL
				addParam(url, name, value);
			}
		}
	}

	/**
	 * Uses '?' for the first parameter and '&' once any '?' already exists, e.g. "a.jsp" then x=1,
	 * y=2 gives "a.jsp?x=1&y=2". Names and values are appended without encoding.
	 */
	private static void addParam(StringBuffer url, String name, String value) {

		// Check already appended parameters
		char c = '?';
		for (int i = 0; i < url.length(); i++) {
			if (url.charAt(i) == c) {
				// We've seen that character before, use '&' instead
				c = '&';
				break;
			}
		}

		url.append(c).append(name).append("=").append(value);
	}

	@Override
	public void end(String ns, String n) throws Exception {
		// Param elements must appear inside a URL element, since url is null outside one.
		if ("URL".equals(n)) {
			Object top = digester.peek();

			if (top instanceof ComponentImpl) {
				((ComponentImpl) top).setHref(url.toString());
			} else if (top instanceof ComponentDef) {
				((ComponentDef) top).setHref(url.toString());
			}

			// Reset for possible reuse
			url = null;
		}
	}

}
