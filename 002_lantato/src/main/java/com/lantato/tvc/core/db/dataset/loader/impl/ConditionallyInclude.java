/*
 * Data loader that delegates to its input loader only when named request parameters are set or
 * unset as configured. Otherwise it returns null.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderWithInput;
import com.lantato.tvc.core.table.TableBean;

public class ConditionallyInclude implements DataLoaderWithInput {
	
	private String ifParam;
	
	private String unlessParam;
	
	/**
	 * Defaults to true, so whitespace-only values count as absent unless this is turned off.
	 */
	private boolean trimWhitespace = true;
	
	private DataLoader input;
	
	public String getIfParam() {
		return ifParam;
	}

	public void setIfParam(String ifParam) {
		this.ifParam = ifParam;
	}

	public String getUnlessParam() {
		return unlessParam;
	}

	public void setUnlessParam(String unlessParam) {
		this.unlessParam = unlessParam;
	}

	public void setTrimWhitespace(boolean trimWhitespace) {
		this.trimWhitespace = trimWhitespace;
	}

	public boolean isTrimWhitespace() {
		return trimWhitespace;
	}

	@Override
	public void setInput(DataLoader input) {
		this.input = input;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		
		// Example: with ifParam "x" and a value of "  ", trimming gives null, so ifPassed is
		// false. With trimWhitespace false, the same value passes.
		boolean ifPassed = ifParam == null || maybeTrim(ctx.getParamValue(ifParam)) != null;
		// unless is the reverse of if: it passes only when the parameter's value, trimmed if
		// trimming is on, is null.
		boolean unlessPassed = unlessParam == null || maybeTrim(ctx.getParamValue(unlessParam)) == null;
		
		// A missing input also gives null, even when both checks pass.
		if (ifPassed && unlessPassed && input != null) {
			return input.load(ctx);
		} else {
			return null;
		}
	}
	
	private String maybeTrim(String in) {
		return trimWhitespace == true ? StringUtils.trimToNull(in) : in;
	}
}
