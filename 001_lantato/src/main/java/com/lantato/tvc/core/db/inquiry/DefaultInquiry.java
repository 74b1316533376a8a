/*
 * Resolves a named inquiry definition through a shared cache named "inquiry" built over MXLoader
 * and XMLLoader, and exposes that definition's name, format, pattern and arguments. Evaluation is
 * handed to the definition, which receives this inquiry along with the environment map.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.inquiry.mx.MXLoader;
import com.lantato.tvc.core.db.inquiry.xml.XMLLoader;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;

import java.util.Enumeration;
import java.util.Map;

public class DefaultInquiry extends AbstractInquiry {
	
	/**
	 * Static, so every DefaultInquiry created by name reads from the same cached definitions.
	 */
	private static final Cache CACHE = Cache.newNamedCache("inquiry", new CacheLoader[] { new MXLoader(), new XMLLoader() });

	private final InquiryDef def;
	
	protected DefaultInquiry(final InquiryDef def) {
		if (def == null) throw new NullPointerException("No definition provided!");
		this.def = def;
	}
	
	public DefaultInquiry(final String name) throws TVCException {
		this(getDefinition(name));
	}
	
	private static InquiryDef getDefinition(final String name) throws TVCException {
		// Blank or null names are rejected here before they reach the cache, and whatever the
		// cache returns is cast to InquiryDef.
		if (StringUtils.isOnlyWhitespaceOrEmpty(name)) throw new TVCException("The inquiry name must not be empty/null!");
		return (InquiryDef)CACHE.get(name);
	}
	
	public String getName() {
		return def.getName();
	}
	
	public Format getFormat() {
		return def.getFormat();
	}
	
	public String getPattern() {
		return def.getPattern();
	}
	
	public Map<String,String> getArguments() {
		return def.getArguments();
	}
	
	protected Enumeration<String> evaluateImpl(final Map<String,String> env) throws TVCException {
		return def.evaluate(this, env);
	}
	
}
