/*
 * Writes the opening and closing tags of an ODT text:span element, naming a text style when one is
 * given.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

import java.io.PrintWriter;

/**
 * A span.
 */
public class Span
{
  /**
   * Opens a span.
   */
  public static void start(PrintWriter w, TextStyle textStyle)
  {
    w.print("<text:span");

    // The style-name attribute is written only when both the style and its name are non-null;
    // otherwise only a line break is written before the closing bracket.
    if (textStyle != null && textStyle.name != null)
      w.println(" text:style-name=\"" + textStyle.name + "\"");
    else
      w.println("");
    w.print(">");
  }

  /**
   * Closes a span.
   */
  public static void end(PrintWriter w)
  {
    w.println("</text:span");
    w.print(">");
  }
}
