/*
 * Helpers for picking script engines, compiling source and expanding include directives. parseCode
 * inlines the source of each included script in place of its directive, compile turns the result
 * into a CompiledScript on a Compilable engine, and isThreadSafe decides whether that compiled
 * form may be reused.
 */
package com.lantato.tvc.core.script.common;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.log4j.Logger;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public abstract class ScriptingUtils {

	private static final Logger logger = Logger.getLogger(ScriptingUtils.class);

	private ScriptingUtils() {}

	public static CompiledScript compile(ScriptEngine engine, String src) throws TVCException {
		try {
			// t0 stays 0 when debug logging is off, which skips the timing log below.
			final long t0 = (logger.isDebugEnabled() ? System.currentTimeMillis() : 0);
			CompiledScript ret = ScriptingUtils.getCompiler(engine).compile(src);
			if (t0 > 0) {
				logger.debug(String.format("Script compiled [time=%d ms., size=%d]", System.currentTimeMillis() - t0, src.length()));
			}
			return ret;
		}
		catch (ScriptException e) {
			logger.warn(String.format("Unable to compile script [reason=%s]", e.getMessage()));
			throw new TVCException(e);
		}
	}

	public static ScriptEngine getJavaScriptEngine() {
		return getScriptEngineByType("text/javascript");
	}

	/**
	 * With no engine, falls back to the engine registered for text/javascript; validate then
	 * rejects a missing or non-compilable engine.
	 */
	public static Compilable getCompiler(ScriptEngine engine) throws TVCException {
		if (engine == null) {
			if (logger.isInfoEnabled()) {
				logger.info("Will try to load the JavaScript engine...");
			}
			ScriptEngineManager mgr = new ScriptEngineManager();
			engine = mgr.getEngineByMimeType("text/javascript");
		}
		return validate(engine);
	}

	private static Compilable validate(ScriptEngine engine) throws TVCException {
		if (engine == null) {
			throw new TVCException("No script engine available");
		}
		ScriptEngineFactory fac = engine.getFactory();
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Script engine details: name=%s, version=%s, language=%s, lang-version=%s",
					fac.getEngineName(),
					fac.getEngineVersion(),
					fac.getLanguageName(),
					fac.getLanguageVersion()));
		}
		if (!(engine instanceof Compilable)) {
			throw new TVCException(String.format("Engine does not support pre-compiling scripts [engine=%s, version=%s]",
					engine.getFactory().getEngineName(), engine.getFactory().getEngineVersion()));
		}
		return (Compilable)engine;
	}

	/**
	 * Reports true whenever the factory gives any THREADING value, and false when the value is
	 * null or the engine is missing.
	 */
	public static boolean isThreadSafe(ScriptEngine engine) {
		String threading = (engine != null ? (String)engine.getFactory().getParameter("THREADING") : null);
		/*
			A null value, or no engine at all, means the engine is not thread-safe, so a missing
			engine is reported by compile as a TVCException; otherwise the value is
			"MULTITHREADED", "THREAD-ISOLATED" or "STATELESS".
			MULTITHREADED: Implementation is completely thread-safe
			THREAD-ISOLATED: Internal state of engine is not shared with other engines
			STATELESS: Script execution does not alter the state of the engine
		 */
		return (threading != null);
	}

	public static ScriptEngine getScriptEngineByType(String mimeType) {
		if (mimeType != null) {
			ScriptEngineManager mgr = new ScriptEngineManager();
			return mgr.getEngineByMimeType(mimeType);
		}
		return null;
	}

	/**
	 * Uses the text after the last dot, so "lib/x.js" asks for extension "js"; a name without a
	 * dot gives null.
	 */
	public static ScriptEngine getScriptEngineForName(String name) {
		if (name != null) {
			ScriptEngineManager mgr = new ScriptEngineManager();
			int dot = name.lastIndexOf('.');
			if (dot != -1) {
				String extension = name.substring(dot + 1);
				return mgr.getEngineByExtension(extension);
			}
		}
		return null;
	}

	/**
	 * Copies code through, replacing each include directive with the resolved script's source.
	 * Example: for `#include "lib.js";foo();` the directive and its semicolon are replaced by the
	 * source of lib.js, leaving foo(); after it. Unresolved names are logged and empty names are
	 * skipped, and neither adds anything.
	 */
	public static String parseCode(String code, DependencyResolver resolver) {
		StringBuilder src = new StringBuilder(code.length());
		StringBuilder dependency = new StringBuilder();
		char[] ch = code.toCharArray();
		int len = ch.length;
		for (int i = 0; i < len; i++) {
			// Skip "#include " plus the opening quote character
			if (i + 10 < len && nextIs(ch, i, '#', 'i', 'n', 'c', 'l', 'u', 'd', 'e', ' ')) {
				i += 10;
				dependency.setLength(0);
				boolean escapeNext = false;
				// ch[i - 1] is either ' or ", whichever, use it as a quote character
				final char quot = ch[i - 1];
				while (i < len) {
					if (escapeNext) {
						escapeNext = false;
					}
					else if (ch[i] == '\\') {
						escapeNext = true;
						i++;
						continue;
					}
					else if (ch[i] == quot) {
						// Leaves i on the closing quote; if none appears, the name runs to the end
						// of the code.
						break;
					}
					dependency.append(ch[i]);
					i++;
				}
				if (dependency.length() > 0) {
					if (resolver != null) {
						Script dep = resolver.resolve(dependency.toString());
						if (dep == null) {
							logger.error(String.format("Unable to resolve dependency %s", dependency));
						}
						else {
							// The included script's source was expanded when it was built, so its
							// own includes are already inlined here.
							String depSrc =  dep.getSrc();
							if (depSrc != null) {
								src.append(depSrc);
							}
						}
					}
					else {
						logger.warn("No resolver provided! Unable to resolve dependency: " + dependency.toString());
					}
				}
				// Swallow the ending semi-colon too
				if (i + 1 < len && ch[i + 1] == ';') {
					// The loop's i++ then resumes after the semicolon, or just after the quote
					// when there is none.
					i++;
				}
			}
			else {
				src.append(ch[i]);
			}
		}
		return src.toString();
	}

	/**
	 * The strict bound means a match needs at least one more character after the matched run.
	 */
	private static boolean nextIs(char[] ch, int start, char ... chars) {
		final int count = chars.length;
		if (start + count < ch.length) {
			char c;
			for (int i = 0; i < count; i++) {
				c = ch[start + i]; // Matches the given character or its upper-case form
				if (c != chars[i] && c != Character.toUpperCase(chars[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
