/*
 * Page resource that includes the client-side JavaScript for one ajax service by name. A service
 * can be given by name or by class; a class is turned into its registered name through AjaxConfig,
 * and an unregistered class is rejected. The json flag is passed to AjaxEngine when the script is
 * written. Equality and hashing use the service name and the browser flags from Resource, but not
 * json.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.xml.ajax.AjaxConfig;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Include the client-side javascript of an ajax service, written by {@link AjaxEngine} 
 */
public class AjaxService extends Resource
{
	private static final Logger logger = Logger.getLogger(AjaxService.class);
	
	private final String service;
	private final boolean json;
	
	public AjaxService(String service) {
		this(service, false);
	}
	
	public AjaxService(String service, boolean json) {
		if (service == null) {
			throw new NullPointerException();
		}
		this.service = service;
		this.json = json;
		
	}
	
	public AjaxService(Class<?> service)	{
		this(service, false);
	}
	
	public AjaxService(Class<?> service, boolean json)
	{
		if (service == null) {
			throw new NullPointerException("service can't be null");
		}
		
		// Fails at construction rather than at render time when the class has no registered name.
		String name = AjaxConfig.getInstance().getServiceName(service);
		if (name == null) {
			throw new IllegalArgumentException("The class "+service.getName()+" is not a registered (or known) ajax service");
		}
		this.service = name;
		this.json = json;
	}
	
	public String getService() {
		return service;
	}
	
	public boolean isJSON() {
		return json;
	}

	public void include(HttpServletRequest req, HtmlWriter out)
	{
		try
		{
			// An IOException is only logged, so the page continues without this service's script.
			AjaxEngine.writeClientJs(req, out, service, json);			
		}
		catch (IOException e)
		{
			logger.error("Write ajax javascript", e);
		}	
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = super.hashCode();
		// json is left out of the hash, matching equals; two instances differing only in json
		// count as the same resource, so a Resources set keeps the first.
		result = PRIME * result + ((service == null) ? 0 : service.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)	{
			return true;
		}
		// Resource.equals returns false for null, so the getClass call below never sees a null.
		if (!super.equals(obj))	{
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AjaxService other = (AjaxService) obj;
		if (service == null) {
			if (other.service != null) {
				return false;
			}
		}
		else if (!service.equals(other.service)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName()+"[service="+service+",json="+json+"]";
	}
}
