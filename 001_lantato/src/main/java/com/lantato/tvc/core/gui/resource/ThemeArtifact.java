package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.html.io.HtmlWriter;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * Include one or more artifacts of the current theme, in the given order. An id the theme lacks
 * writes nothing.
 */
public class ThemeArtifact extends Resource
{
	private final String[] ids;
	
	public ThemeArtifact(String id) {
		// A null id is not refused here.
		this(new String[] {id});
	}
	
	public ThemeArtifact(String[] ids)
	{
		if (ids == null) {
			throw new NullPointerException("ids can't be null");
		}
		// The array is kept without a copy, so callers must not change it afterwards; include,
		// equals and hashCode all read it.
		this.ids = ids;
	}
	
	public void include(HttpServletRequest req, HtmlWriter out)
	{
		for (String id : ids) {
			ThemeManager.includeArtifact(id, req, out);
		}
	}

	@Override
	public int hashCode() {
		// The ids are compared by content and in order, so ["a","b"] and ["b","a"] are different
		// artifacts.
		return 31 * super.hashCode() + Arrays.hashCode(ids);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Arrays.equals(ids, ((ThemeArtifact) obj).ids);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+Arrays.toString(ids);
	}
}
