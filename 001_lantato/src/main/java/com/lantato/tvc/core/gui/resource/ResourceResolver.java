/*
 * Lets a resource prepare itself from the current request and response. Util.resolve calls resolve
 * on each element that implements the interface, then returns a new list holding every element in
 * the original order.
 */
package com.lantato.tvc.core.gui.resource;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResourceResolver
{
	public void resolve(HttpServletRequest request, HttpServletResponse response);
	
	public static class Util
	{
		public static <T extends Resource> Collection<T> resolve(Collection<T> resources, HttpServletRequest request, HttpServletResponse response)
		{
			Collection<T> resolveds = new ArrayList<T>();
			for (T resource : resources) {
				// Elements that are not resolvers, including nulls, are copied over unchanged.
				if (resource instanceof ResourceResolver) {
					((ResourceResolver)resource).resolve(request, response);
				}
				resolveds.add(resource);
			}
			return resolveds;
		}
	}
}
