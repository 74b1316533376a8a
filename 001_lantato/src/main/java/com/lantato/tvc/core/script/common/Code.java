/*
 * Holds a script's expanded source, its engine and the scripts it included, and hands out a
 * compiled form. create expands include directives through a resolver tied to the script name, and
 * getCompiled then compiles on demand.
 */
package com.lantato.tvc.core.script.common;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.Collections;

import javax.script.CompiledScript;
import javax.script.ScriptEngine;

public class Code {

	private static final Logger logger = Logger.getLogger(Code.class);

	private final String src;
	private CompiledScript compiled;
	private final ScriptEngine engine;
	private final Collection<Script> dependencies;

	/**
	 * Non-null dependencies are wrapped read-only, so callers of getDependencies cannot alter the
	 * set gathered while parsing.
	 */
	protected Code(String src, ScriptEngine engine, Collection<Script> dependencies) {
		this.src = src;
		this.engine = engine;
		if (dependencies != null) {
			dependencies = Collections.unmodifiableCollection(dependencies);
		}
		this.dependencies = dependencies;
	}

	/**
	 * For engines whose factory gives no THREADING value, a fresh CompiledScript is built on every
	 * call; otherwise the first call compiles once under the instance lock and later calls reuse
	 * it.
	 */
	public CompiledScript getCompiled() throws TVCException {
		if (!ScriptingUtils.isThreadSafe(engine)) {
			// Cannot use compiled scripts, need to recompile
			return ScriptingUtils.compile(engine, getSrc());
		}
		if (compiled == null) {
			synchronized (this) {
				if (compiled == null) {
					compiled = ScriptingUtils.compile(engine, getSrc());
				}
			}
		}
		return compiled;
	}

	public String getSrc() {
		return src;
	}

	public Collection<Script> getDependencies() {
		return dependencies;
	}

	/**
	 * Returns null for blank code, so a Script built on it evaluates to null; a null engine falls
	 * back to the JavaScript engine.
	 */
	public static Code create(ScriptEngine engine, String name, String code) throws TVCException {
		if (StringUtils.isOnlyWhitespaceOrEmpty(code)) {
			logger.warn("No code to compile????");
			return null;
		}
		if (engine == null) {
			// Default to Java script
			engine = ScriptingUtils.getJavaScriptEngine();
		}
		DefaultDependencyResolver resolver = new DefaultDependencyResolver(name);
		String src = ScriptingUtils.parseCode(code, resolver);
		return new Code(src, engine, resolver.getDependencies());
	}

}
