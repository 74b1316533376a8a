package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.SessionUtils;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import matrix.db.Context;

/**
 * This tag will wrap the content of its tag with a context
 * It will either use the context given to the tag or a cloned
 * version of the context stored in the http session.
 */
public class UseContextTag extends TagSupport implements TryCatchFinally {

	private static final Logger logger = Logger.getLogger(UseContextTag.class);

	private static final long serialVersionUID = 1L;

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Takes the given context, or else a clone of the session context, so the body never works on
	 * the session's own instance. The field is cleared so the instance holds no context after
	 * start.
	 */
	private Context getAndRelease() throws JspException {
		Context c = getContext();
		if (c == null) {
			c = SessionUtils.getAttribute(pageContext.getSession(), Context.class);
			if (c != null) {
				try {
					c = ContextUtils.cloneContext(c);
				} catch (TVCException e) {
					throw new JspException(e);
				}
			}
		}
		context = null;
		return c;
	}

	@Override
	public int doStartTag() throws JspException {
		// Context must be set
		Context c = getAndRelease();
		if (c == null) {
			throw new JspException("Context was null!");
		}

		// Every successful wrap is paired with the release in doFinally, which the container calls
		// even when the body throws.
		TxManager.wrap(c);
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Rethrows after logging so errors in the body still reach the page.
	 */
	public void doCatch(Throwable t) throws Throwable {
		if (logger.isDebugEnabled()) {
			logger.debug("An exception was thrown inside the body of the context tag", t);
		}
		throw t;
	}

	public void doFinally() {
		TxManager.release();
	}
}
