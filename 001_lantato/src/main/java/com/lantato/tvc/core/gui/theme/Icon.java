package com.lantato.tvc.core.gui.theme;

/**
 * Interface for icons.
 */
public interface Icon
{
	public enum IconType
	{
		FONT_ICON, IMAGE;

		/**
		 * Parses the specified value as an IconType.
		 * 
		 * @param iconType
		 *            The string to parse
		 * @return The Enum value or {@link #IMAGE} if nonparseable
		 */
		public static IconType parse(String iconType)
		{
			// A null value falls back to IMAGE, so callers never get null back from parse.
			if (iconType == null)
			{
				return IMAGE;
			}
			// Matching ignores case, and any unrecognised value, including "image", yields IMAGE.
			switch (iconType.toLowerCase())
			{
				case "font-icon":
					return FONT_ICON;
				case "image":
				default:
					return IMAGE;
			}
		}
	}

	/**
	 * @return The icon type
	 */
	public IconType getType();

	/**
	 * @return The icon css class, can be null if {@link #getType()} is set to {@link IconType#IMAGE}
	 */
	public String getIconClass();

	/**
	 * @return The img src, can be null if {@link #getType()} is set to {@link IconType#FONT_ICON}
	 */
	public String getImgSrc();
}
