/*
 * A Script read from a URL, with the engine chosen by file extension and the resource name passed
 * to Code.create so that relative includes resolve in its namespace. It exposes that name and the
 * URL's last-modified date as a ResourceSource.
 */
package com.lantato.tvc.core.script.common;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;

import java.net.URL;
import java.util.Date;

import javax.script.ScriptEngine;

public class ResourceScript extends Script implements ResourceSource {

	private final String name;
	private final Date lastModified;

	public ResourceScript(String name, URL url) throws TVCException {
		this(ScriptingUtils.getScriptEngineForName(name), name, url);
	}

	public ResourceScript(ScriptEngine engine, String name, URL url)
			throws TVCException {
		super(Code.create(engine, name, IOUtils.read(url)));
		this.name = name;
		this.lastModified = IOUtils.getLastModified(url);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Date getResourceLastModified() {
		// Returns a copy, so callers cannot change the stored date.
		return (lastModified != null ? new Date(lastModified.getTime()) : null);
	}

}
