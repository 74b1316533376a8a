package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderWithInput;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * Base class for data loaders taking an optional nested input loader.
 *
 */
public abstract class DataLoaderImpl implements DataLoaderWithInput {

	private static final Logger logger = Logger.getLogger(DataLoaderImpl.class);

	private DataLoader input;

	@Override
	public void setInput(DataLoader input) {
		this.input = input;
	}

	protected boolean getHasInput() {
		return input != null;
	}

	/**
	 * With no nested loader this falls back to the context's default input, which may hold no
	 * rows; the result can still be null if the nested loader returns null.
	 */
	protected TableBean<?> getInput(DataLoaderContext ctx) throws TVCException {
		TableBean<?> ret;

		if (input != null) {
			ret = input.load(ctx);
		} else {
			ret = ctx.getDefaultInput();
		}

		if (logger.isDebugEnabled()) logger.debug(String.format("Loaded data [size=%d]", ret != null ? ret.getVisibleTableDataCount() : -1));
		return ret;
	}

	/**
	 * Parse a string expression by resolving select expression macros.
	 * 
	 * @param expression   The query expression (e.g. where expression)
	 * @return The parsed expression; or <code>null</code> if the expression is empty or only whitespace.
	 */
	public static String parseExpression(String expression) {
		// The expression is trimmed before macro resolution, and blank input gives null rather
		// than an empty string.
		if (StringUtils.isOnlyWhitespaceOrEmpty(expression)) return null;
		return SelectExpressionMacroResolver.parse(expression.trim());
	}

	/**
	 * Get object ids from the provided table bean.
	 * 
	 * @param t  The table bean
	 * @return An array containing the object ids from <code>t</code>; or <code>null</code> if <code>t</code> is <code>null</code>.
	 */
	public static String[] getObjectIds(TableBean<?> t) {
		if (t == null) return null;
		return TableUtils.getObjectIds(t);
	}

	/**
	 * Get relationship ids from the provided table bean.
	 * 
	 * @param t  The table bean
	 * @return An array containing the relationship ids from <code>t</code>; or <code>null</code> if <code>t</code> is <code>null</code>.
	 */
	public static String[] getRelationshipIds(TableBean<?> t) {
		if (t == null) return null;
		return TableUtils.getRelationshipIds(t);
	}
}
