package com.lantato.tvc.core.gui.theme;

import java.awt.Color;
import java.util.Locale;

/**
 * A Theme is a entity that can be used to abstract UI appearance. Use {@link ThemeManager} to get instances of Theme.
 */
public interface Theme
{
	/**
	 * @return The unique theme identifier
	 */
	public String getId();

	/**
	 * @param locale
	 *            The locale to use
	 * @return The display name for the specified locale
	 */
	public String getDisplayName(Locale locale);

	/**
	 * @return The base theme, from which this theme was derived, or null if not derived
	 */
	public Theme getBaseTheme();

	/**
	 * @param id
	 *            The id of the artifact
	 * @return The artifact or null if not found
	 */
	public Artifact getArtifact(String id);

	/**
	 * Gets an image using the specified identifier.
	 * 
	 * @param id
	 *            The identifier of the image
	 * @return The image or null if not found
	 */
	public Image getImage(String id);

	/**
	 * Gets an image using the specified identifier and resize the image to the specified dimensions.
	 * 
	 * @param id
	 *            The identifier of the image
	 * @param variant
	 *            The image variant
	 * @param width
	 *            The preferred width of the image
	 * @param height
	 *            The preferred height of the image
	 * @return The image or null if not found
	 */
	public Image getImage(String id, String variant, int width, int height);

	/**
	 * Get the icon using the specified identifier.
	 * 
	 * @param id
	 *            The identifier of the icon
	 * @return The icon
	 */
	public Icon getIcon(String id);

	/**
	 * @param key
	 *            The key of the property
	 * @return The value or an empty string if not found
	 */
	public String getProperty(String key);

	/**
	 * @param key
	 *            The key of the property
	 * @param def
	 *            The default value
	 * @return The value or the specified default value if not found
	 */
	public String getProperty(String key, String def);

	/**
	 * @param key
	 *            The key of the property
	 * @param def
	 *            The default value
	 * @return The value or the specified default value if not found
	 */
	public int getProperty(String key, int def);

	/**
	 * @param key
	 *            The key of the property
	 * @param def
	 *            The default value
	 * @return The value or the specified default value if not found
	 */
	public double getProperty(String key, double def);

	/**
	 * @param key
	 *            The key of the property
	 * @param def
	 *            The default value
	 * @return The value or the specified default value if not found
	 */
	public boolean getProperty(String key, boolean def);

	/**
	 * @param key
	 *            The key of the property
	 * @param def
	 *            The default value
	 * @return The value or the specified default value if not found or not parsable
	 */
	public Color getProperty(String key, Color def);

	/**
	 * Gets object property, typically a type specified in ThemeManager. This method enables caching of values, for
	 * example Colors.
	 * 
	 * @param key
	 *            The key to lookup
	 * @param def
	 *            The default value
	 * @return The value or the specified default value if not found
	 */
	public <T> T getPropertyValue(String key, T def);
}
