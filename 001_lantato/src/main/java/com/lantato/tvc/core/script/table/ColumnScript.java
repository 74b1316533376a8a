/*
 * Resolves the script attached to a table column, either by name from the shared ScriptCache or by
 * building an inline script from code and caching it per column in a map the caller supplies.
 * Lookups read the map under its lock and, on a miss, recheck and create inside a second locked
 * block, so one column gets one created script. Columns whose code is blank or whose script cannot
 * be created are cached as Script.EMPTY so the work is not repeated, and both getScript methods
 * turn that marker into null.
 */
package com.lantato.tvc.core.script.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.script.common.InlineScript;
import com.lantato.tvc.core.script.common.Script;
import com.lantato.tvc.core.script.common.ScriptCache;
import com.lantato.tvc.core.script.common.ScriptingUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;

import javax.script.ScriptEngine;

public abstract class ColumnScript {

	private static final Logger logger = Logger.getLogger(ColumnScript.class);

	/**
	 * A named script setting takes precedence and bypasses the per-column map entirely; the code
	 * and type settings are read only when the name is blank.
	 */
	public static Script getScript(Column column, Map<Column, Script> cache, String scriptSetting, String codeSetting, String scriptTypeSetting) {

		String name = column.getSettings().getSetting(scriptSetting);
		if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
			return ScriptCache.getScript(name);
		}

		Script script;
		synchronized (cache) {
			script = cache.get(column);
		}
		if (script == null) {
			synchronized (cache) {
				script = cache.get(column);
				if (script == null) {
					ColumnSettings settings = column.getSettings();
					String code = settings.getSetting(codeSetting);
					String type = settings.getSetting(scriptTypeSetting);
					script = createScript(column, cache, null, type, code);
				}
			}
		}
		return script == Script.EMPTY ? null : script;
	}

	public static Script getScript(Column column, Map<Column, Script> cache, ScriptEngine engine, String code) {

		Script script;
		synchronized (cache) {
			script = cache.get(column);
		}
		if (script == null) {
			synchronized (cache) {
				script = cache.get(column);
				if (script == null) {
					script = createScript(column, cache, engine, null, code);
				}
			}
		}
		return script == Script.EMPTY ? null : script;
	}

	private static Script createScript(Column column, Map<Column, Script> cache, ScriptEngine engine, String type, String code) {

		// Starts as the EMPTY marker so that blank code or a failed creation is still stored in
		// the cache.
		Script script = Script.EMPTY;
		if (StringUtils.isNotBlank(code)) {

			if (logger.isDebugEnabled()) {
				final String info = (engine == null ? ", type=" + (type != null ? type : "not defined") : "");
				logger.debug("Creating new inline script [col=" + column.getName() + info + "]");
			}

			try {
				if (engine == null) {
					engine = ScriptingUtils.getScriptEngineByType(type);
				}
				script = new InlineScript(engine, code);
			} catch (TVCException ex) {
				logger.warn("Unable to create script", ex);
			}
		}
		cache.put(column, script);

		if (logger.isDebugEnabled()) {
			logger.debug("Storing script in cache [sizeNow=" + cache.size() + "]");
		}

		return script;
	}
}
