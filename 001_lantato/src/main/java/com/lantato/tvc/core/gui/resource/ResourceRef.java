package com.lantato.tvc.core.gui.resource;

import javax.servlet.http.HttpServletRequest;

/**
 * A resource included by reference to its source. The source is turned into a URL by
 * {@link ResourceUtils#getURL(HttpServletRequest, String)} when the page is written, so two
 * references to the same source count as one in {@link Resources}.
 */
public abstract class ResourceRef extends Resource
{
	private final String src;
	
	protected ResourceRef(String src) {
		// By default the resource is included for both browser kinds.
		this(src, true, true);
	}
	
	protected ResourceRef(String src, boolean msie, boolean mozilla)
	{
		super(msie, mozilla);
		// Null is refused because hashCode, equals and the URL lookup all use the source without
		// checks.
		if (src == null) {
			throw new NullPointerException("src can't be null");
		}
		this.src = src;
	}
	
	/**
	 * @return the source as given
	 */
	public String getSrc() {
		return src;
	}
	
	/**
	 * @return the URL of the source for the request
	 */
	public String getSrc(HttpServletRequest req) {
		// Computed on each call, since the URL depends on the request.
		return ResourceUtils.getURL(req, src);
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = super.hashCode();
		result = PRIME * result + src.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		// Resource.equals compares the exact class and the browser flags.
		if (!super.equals(obj)) {
			return false;
		}
		// The cast holds because super.equals has already matched the class.
		return src.equals(((ResourceRef) obj).src);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName()+"[src="+src+"]";
	}
}
