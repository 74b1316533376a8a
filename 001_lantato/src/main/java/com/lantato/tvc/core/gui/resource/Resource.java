/*
 * Base for every includable page resource. It holds two flags saying whether the resource targets
 * Internet Explorer and Mozilla browsers, and subclasses write their markup in include. Equality
 * and hashing depend only on the exact class and these two flags, so subclasses add their own
 * fields on top.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

public abstract class Resource 
{		
	private final boolean internetExplorer;
	private final boolean mozilla;
	
	/**
	 * By default a resource applies to both browser families.
	 */
	protected Resource() {
		this(true, true);
	}
	
	protected Resource(boolean msie, boolean mozilla)
	{
		this.internetExplorer = msie;
		this.mozilla = mozilla;
	}
	
	public boolean isInternetExplorer() {
		return internetExplorer;
	}
	
	public boolean isMozilla() {
		return mozilla;
	}
	
	public boolean isCrossBrowser() {
		return mozilla && internetExplorer;
	}
	
	public abstract void include(HttpServletRequest req, HtmlWriter out);

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = PRIME * result + (internetExplorer ? 1231 : 1237);
		result = PRIME * result + (mozilla ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so instances of two different subclasses are never equal even
		// with identical flags.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Resource other = (Resource) obj;
		if (internetExplorer != other.internetExplorer) {
			return false;
		}
		if (mozilla != other.mozilla) {
			return false;
		}
		return true;
	}
	
}
