/*
 * Holds one category mapping: its target (tree page, action or href), extra parameters, redirect
 * flag and an optional select expression for alternate OIDs. It turns these into an ActionForward
 * for a given object. Setters and addParam work only until setConfigured is called and throw
 * afterwards, so the default mapping and loaded mappings cannot be changed through them. process
 * builds the URL in a fixed order: base target, alternate OIDs, configured params, objectId, and
 * finally the copied request parameters when redirecting.
 */
package com.lantato.tvc.core.gui.category;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.struts.action.ActionForward;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ObjectMapping {

	/**
	 * Shared fallback mapping that opens the emxTree page; it is sealed in the static block, so
	 * its setters throw.
	 */
	private static ObjectMapping DEFAULT_MAPPING = new ObjectMapping();

	static {
		// Default category tree
		DEFAULT_MAPPING.setEMXTree(true);
		DEFAULT_MAPPING.setConfigured();
	}

	public static ObjectMapping getDefault() {
		return ObjectMapping.DEFAULT_MAPPING;
	}

	private boolean configured;

	private boolean emxTree;

	private String href;

	private String action;

	private String alternateOidExpression;

	private final Map<String, String[]> params = new HashMap<String, String[]>();

	private boolean redirect;

	public void setConfigured() {
		this.configured = true;
	}

	/**
	 * Called first by every setter and by addParam; throws IllegalStateException once
	 * setConfigured has run.
	 */
	private void ensureWriteable() {
		if (this.configured) {
			throw new IllegalStateException("Instance is already configured");
		}
	}

	public String getHref() {
		return this.href;
	}

	public void setHref(String href) {
		this.ensureWriteable();
		this.href = href;
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.ensureWriteable();
		this.action = action;
	}

	public boolean isEMXTree() {
		return this.emxTree;
	}

	public void setEMXTree(boolean emxTree) {
		this.ensureWriteable();
		this.emxTree = emxTree;
	}

	public boolean isRedirect() {
		return this.redirect;
	}

	public void setRedirect(boolean redirect) {
		this.ensureWriteable();
		this.redirect = redirect;
	}

	public String getAlternateOidExpression() {
		return alternateOidExpression;
	}

	public void setAlternateOidExpression(String alternateOidExpression) {
		ensureWriteable();

		// Empty input clears the expression; otherwise it is passed through
		// SelectExpressionMacroResolver.parse once, at configuration time rather than per request.
		String s = StringUtils.nullIfEmpty(alternateOidExpression);
		if (s != null) {
			s = SelectExpressionMacroResolver.parse(s);
		}

		this.alternateOidExpression = s;
	}

	public void addParam(String name, String value) {
		this.ensureWriteable();

		// Values accumulate per name. A first null value registers the name with no values, and
		// later nulls are ignored. A non-null value is appended by copying into an array one
		// longer, e.g. [a] then b gives [a, b].
		String[] current = this.params.get(name);
		if (current == null) {
			if (value == null) {
				this.params.put(name, StringUtils.EMPTY_STRING_ARRAY);
			} else {
				this.params.put(name, new String[] { value });
			}
		} else if (value != null) {
			String[] newValue = new String[current.length + 1];
			System.arraycopy(current, 0, newValue, 0, current.length);
			newValue[current.length] = value;
			this.params.put(name, newValue);
		}
	}

	public ActionForward process(HttpServletRequest request,
			HttpServletResponse response, String objectId) throws TVCException {

		// Local copy, so an absolute URL or an alternate OID expression can force a redirect
		// without changing the configured flag.
		boolean redirect = this.isRedirect();
		StringBuilder url = new StringBuilder();

		if (this.isEMXTree()) {

			try {
				url.append(AEFUtils.getTreeURL(request, null));
			} catch (AEFUnavailableException e) {
				// Fixed tree path used when the AEF tree URL cannot be obtained.
				url.append("/common/emxTree.jsp");
			}
		} else {
			String action = this.getAction();
			String href = this.getHref();

			// Action takes precedence over href; with neither set the URL starts empty and only
			// parameters are added.
			if (action != null) {
				url.append(ActionUtils.getActionURL(action));
			} else if (href != null) {
				url.append(href);
			}
		}

		if (URLUtils.isAbsolute(url.toString())) {
			// Need to redirect to external URL
			redirect = true;
		}

		//
		// Check if we should append objectId
		//
		boolean appendOid = redirect;
		// When set, this expression replaces the object's own ID with the IDs it selects from the
		// object.
		String altOidExpression = this.getAlternateOidExpression();

		if (altOidExpression != null) {
			//
			// Select the alternative OID expression.
			//
			String[] oids = StringUtils.toArray(BusinessObjectUtils.selectList(
					objectId, altOidExpression));
			// Each selected OID becomes a separate objectId value; an empty selection adds none,
			// leaving only originObjectId.
			for (String oid : oids) {
				URLUtils.addParam(url, "objectId", oid);
			}

			// Add original oid too
			URLUtils.addParam(url, "originObjectId", objectId);

			//
			// Need to redirect always.
			//
			redirect = true;
			// The original ID already travels as originObjectId, so it must not be appended again
			// as objectId.
			appendOid = false;
		}

		// Add parameters
		for (String name : this.params.keySet()) {
			// Every configured value is appended; a name registered with an empty array adds
			// nothing.
			String[] values = this.params.get(name);

			if (values != null) {
				for (String value : values) {
					URLUtils.addParam(url, name, value);
				}
			}
		}

		if (appendOid) {
			URLUtils.addParam(url, "objectId", objectId);
		}

		if (redirect) {

			//
			// Transfer all current request parameters to forward that is not
			// supersceded by configured parameters
			//
			Enumeration<?> currentNames = request.getParameterNames();

			while (currentNames.hasMoreElements()) {
				String name = (String) currentNames.nextElement();

				// objectId is never copied from the request: it was appended above or replaced by
				// the alternate OIDs.
				if (!this.params.containsKey(name) && !name.equals("objectId")) {
					// Not superceded by a configured parameter
					String[] values = request.getParameterValues(name);

					// Every value of a multi-valued parameter is copied, e.g. a=1&a=2 stays as two
					// entries.
					for (String value : values) {
						URLUtils.addParam(url, name, value);
					}
				}
			}

			// Redirects get an absolute URL built from the request; the non-redirect forward keeps
			// the relative URL.
			return new ActionForward(RequestUtils.getAbsoluteURL(request,
					url.toString()), true);
		} else {
			return new ActionForward(url.toString(), false);
		}
	}
}
