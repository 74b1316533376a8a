/*
 * A Script built from code held in memory, with the engine picked by MIME type; having no name,
 * its includes resolve outside any namespace.
 */
package com.lantato.tvc.core.script.common;

import com.lantato.tvc.core.TVCException;

import javax.script.ScriptEngine;

public class InlineScript extends Script {

	public InlineScript(String type, String code) throws TVCException {
		this(ScriptingUtils.getScriptEngineByType(type), code);
	}

	public InlineScript(ScriptEngine engine, String code) throws TVCException {
		super(Code.create(engine, null, code));
	}

	@Override
	public String toString() {
		return "InlineScript[src=" + getSrc() + "]";
	}

}
