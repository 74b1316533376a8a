package com.lantato.tvc.core.gui.theme;

import java.net.URL;

/**
 * Interface for {@link com.lantato.tvc.core.TVCPlugin}'s to include theme configurations.
 */
public interface ThemeProvider
{
	/**
	 * @return The theme config URL or null if not included
	 */
	public URL getThemeConfigURL();
}
