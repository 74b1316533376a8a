package com.lantato.tvc.core.gui.dashboard;

/**
 * A color of a gadget
 */
public class GadgetColor {

  /**
   * The isDark flag selects the dark or bright style used when drawing over each color.
   */
  public static final GadgetColor GREEN = new GadgetColor("Green", "#59d268", false);
  public static final GadgetColor PURPLE = new GadgetColor("Purple", "#79438a", true);
  public static final GadgetColor YELLOW = new GadgetColor("Yellow", "#fbc333", false);
  public static final GadgetColor RED = new GadgetColor("Red", "#cc3a35", true);
  public static final GadgetColor BLUE = new GadgetColor("Blue", "#1eabe3", false);
  public static final GadgetColor GRAY = new GadgetColor("Gray", "#cccccc", false);

  /**
   * All the possible values
   */
  public static final GadgetColor[] ALL = {GREEN, PURPLE, YELLOW, RED, BLUE, GRAY};

  /**
   * Returns the color of the given name
   * @param name
   * @return the color of the given name
   */
  public static GadgetColor byName(String name) {
    // The name is matched ignoring case, so "green" matches GREEN. Unknown names return null, and
    // a null name throws.
    for (GadgetColor element : ALL) {
      if (name.equalsIgnoreCase(element.name)) {
        return element;
      }
    }
    return null;
  }

  /**
   * Returns the default color
   * @return the default color
   */
  public static GadgetColor getDefault() {
    // Callers use this default when byName finds no match.
    return GRAY;
  }

  /**
   * Creates a color
   * @param styleDependantName
   */
  public GadgetColor(String styleDependantName, String colorCss, boolean isDark) {
    this.name = styleDependantName;
    this.css = colorCss;
    this.isDark = isDark;
  }

  /**
   * Used css style name
   */
  public final String name;

  /**
   * Hex color
   */
  public final String css;

  /**
   * Whether or not it's a dark or a bright style
   */
  public final boolean isDark;

  /**
   * Returns the name of the color, used from css purposes
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the hex css
   * @return the css
   */
  public String getCSSColorDef() {
    return css;
  }

  /**
   * Returns true if the dark style is used, otherwise the bright style is used.
   * @return dark or not
   */
  public boolean isDark() {
    return isDark;
  }
}
