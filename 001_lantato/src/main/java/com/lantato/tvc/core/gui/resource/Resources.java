/*
 * Ordered, duplicate-free group of resources that is itself a Resource, so groups can nest and be
 * included as one. Members are kept in a ListOrderedSet, so insertion order holds and a resource
 * equal to one already present is not added twice. The add and addAll methods skip nulls, include
 * writes each member in order, and Builder fills one instance through chained calls.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.set.ListOrderedSet;
import com.lantato.tvc.core.html.io.HtmlWriter;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class Resources extends Resource implements Iterable<Resource>
{
	public static class Builder
	{
		/**
		 * build returns this same instance each time, so adds after build still change the
		 * returned object.
		 */
		private final Resources resources = new Resources();
		
		public Builder add(Resource r)
		{
			resources.add(r);
			return this;			
		}
		public Builder add(Resource[] r)
		{
			resources.addAll(r);
			return this;						
		}
		public Builder add(Collection<Resource> r) 
		{
			resources.addAll(r);
			return this;
		}
		public Resources build() {
			return resources;
		}		
	}

	private final Collection<Resource> resources;
	
	public Resources() {
		this.resources = new ListOrderedSet<Resource>();
	}
	
	public Resources(Resource...resources)
	{
		this.resources = new ListOrderedSet<Resource>();
		addAll(resources);
	}

	public Resources add(Resource...resources)
	{
		addAll(resources);
		return this;
	}
	
	/**
	 * Copies the other group's members into this one, whereas passing a Resources to add stores it
	 * as a single nested member.
	 */
	public Resources addAll(Resources other)
	{
		if (other != null && !other.resources.isEmpty()) {
			this.resources.addAll(other.resources);
		}
		return this;
	}
	
	public Resources addAll(Collection<Resource> resources)
	{
		if (resources != null)
		{
			for (Resource r : resources) {
				// Null entries are dropped, so include never calls a null member.
				if (r != null) {
					this.resources.add(r);
				}
			}
		}
		return this;
	}
	
	public Resources addAll(Resource[] resources)
	{
		if (resources != null)
		{
			for (Resource r : resources) {
				if (r != null) {
					this.resources.add(r);
				}
			}
		}
		return this;
	}
	
	public boolean contains(Resource resource) {
		return resource != null ? resources.contains(resource) : false;
	}
		
	public boolean remove(Resource resource) {
		return resource != null ? resources.remove(resource) : false;
	}
	
	public boolean removeAll(Collection<Resource> resources) {
		return resources != null ? this.resources.removeAll(resources) : false;
	}

	public int getCount() {
		return resources.size();
	}
	
	public boolean isEmpty() {
		return resources.isEmpty();
	}
	
	public void include(HttpServletRequest req, HtmlWriter out)
	{
		// Each member's browser flags are not checked here, and the group's own flags are ignored
		// when members are written.
		for (Resource resource : resources) {
			resource.include(req,out);
		}
	}	

	public Iterator<Resource> iterator() {
		// Callers cannot remove members through this iterator.
		return IteratorUtils.unmodifiableIterator(resources.iterator());
	}

	public Resource[] toArray()
	{
		return resources.toArray(new Resource[resources.size()]);
	}
	
	public Collection<Resource> collection() 
	{
		// Returns the backing collection itself, so writes through it change this group and bypass
		// the null filtering of add.
		return resources;
	}

	@Override
	public String toString()
	{
		return "Resources [resources=" + resources + "]";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// The hash combines the inherited browser flags with the member set.
		int result = super.hashCode();
		result = prime * result + ((resources == null) ? 0 : resources.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Resources other = (Resources) obj;
		if (resources == null) {
			if (other.resources != null) {
				return false;
			}
		} else if (!resources.equals(other.resources)) {
			return false;
		}
		return true;
	}
}
