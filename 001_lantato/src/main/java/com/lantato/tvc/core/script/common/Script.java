/*
 * Runs the compiled code of a Code either as a whole through eval or by calling one function
 * through invoke. A null Code, as in EMPTY or for blank source, makes eval return null and invoke
 * report NO_SUCH_METHOD. Script errors become TVCExceptions carrying the script name and position.
 */
package com.lantato.tvc.core.script.common;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptException;

public class Script {

	public static final Script EMPTY = new Script();

	private static final Logger logger = Logger.getLogger(Script.class);

	/**
	 * Function names already found missing, so later invoke calls for them skip evaluation
	 * entirely; the Hashtable keeps concurrent invocations synchronized.
	 */
	private final Map<String, Boolean> nonExistingMethods = new Hashtable<String, Boolean>();
	private final Code code;

	private Script() {
		this(null);
	}

	public Script(Code code) {
		this.code = code;
	}

	protected CompiledScript getScript() throws TVCException {
		if (code == null) {
			return null;
		}
		return code.getCompiled();
	}

	public Collection<Script> getDependencies() {
		if (code == null) {
			return null;
		}
		return code.getDependencies();
	}

	/**
	 * Null here; subclasses that know a name override it, and it labels error messages.
	 */
	public String getName() {
		return null;
	}

	protected String getSrc() {
		if (code == null) {
			return null;
		}
		return code.getSrc();
	}

	public Object eval() throws TVCException {
		return eval((Bindings)null);
	}

	public Object eval(Bindings bindings) throws TVCException {
		CompiledScript cs = getScript();
		if (cs != null) {
			try {
				if (bindings == null) {
					return cs.eval();
				}
				return cs.eval(bindings);
			}
			catch (ScriptException e) {
				throw toTVCException(e, getName());
			}
		}
		return null;
	}

	/**
	 * A null context falls back to the engine's default context, as eval(Bindings) does with null
	 * bindings.
	 */
	public Object eval(ScriptContext context) throws TVCException {
		CompiledScript cs = getScript();
		if (cs != null) {
			try {
				if (context == null) {
					return cs.eval();
				}
				return cs.eval(context);
			}
			catch (ScriptException e) {
				throw toTVCException(e, getName());
			}			
		}
		return null;
	}

	public Object invoke(String function, Object... args)
			throws TVCException {
		// Function already known not to exist
		if (nonExistingMethods.get(function) != null) {
			return InvocationResult.NO_SUCH_METHOD;
		}
		// Get script
		CompiledScript cs = getScript();
		if (cs != null) {
			// The cast requires the engine to implement Invocable.
			Invocable invocable = (Invocable)cs.getEngine();
			try {
				// (Re)initialize the script context
				if (logger.isDebugEnabled()) {
					logger.debug("Invoking function [name=" + function + "]");
				}
				// Evaluating the whole script first defines its functions in the engine, so
				// invokeFunction can find them.
				cs.eval();
				// Call the function
				return invocable.invokeFunction(function, args);
			}
			catch (ScriptException e) {
				throw toTVCException(e, getName());
			}
			catch (NoSuchMethodException e) {
				// Remember that the function does not exist in the script code
				nonExistingMethods.put(function, Boolean.TRUE);
				if (logger.isEnabledFor(Level.WARN)) {
					logger.warn("No such method in the script [method=" + function + "]");
				}
				return InvocationResult.NO_SUCH_METHOD;
			}
		}
		return InvocationResult.NO_SUCH_METHOD;
	}

	private static TVCException toTVCException(ScriptException e, String name) {
		StringBuilder error = new StringBuilder();
		error.append(e.getMessage());
		if (name != null) {
			error.append("\n").append("Script: ").append(name);
		}
		error.append(" at ").append(e.getLineNumber()).append(":").append(e.getColumnNumber());
		return new TVCException(error.toString(), e);
	}

}
