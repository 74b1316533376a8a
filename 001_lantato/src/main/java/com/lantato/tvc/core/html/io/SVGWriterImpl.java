/*
 * Turns drawing calls into SVG markup using XMLWriterImpl's element and attribute methods. Each
 * shape method opens an element, adds an optional class and its geometry attributes, and ends it.
 * startGroup opens a "g" element that stays open until endGroup, so shapes drawn in between become
 * its children. Text becomes one "text" element with a "tspan" per line, each at its own x and y,
 * using a working copy of the start point moved down by lineHeight.
 */
package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.util.StringUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Writer;

public class SVGWriterImpl extends XMLWriterImpl implements SVGWriter {
  public SVGWriterImpl(final Writer out) {
    super(out);
  }

  @Override
  public SVGWriter addXMLStylesheet(String href) {
    // Emits an xml-stylesheet instruction with type text/css and the given href through
    // XMLWriterImpl's processing-instruction method.
    addProcessingInstruction("xml-stylesheet", new String[][] { { "type", "text/css" }, { "href", href } });
    return this;
  }

  public SVGWriter startGroup(Point delta) {
    // The shorter startGroup forms fill the missing arguments with null and use rotation 0.
    return startGroup(null, delta, null);
  }

  public SVGWriter startGroup(Point delta, Point2D.Double scale) {
    return startGroup(null, delta, scale);
  }

  public SVGWriter startGroup(String onclick) {
    return startGroup(onclick, null);
  }

  public SVGWriter startGroup(String onclick, Point delta) {
    return startGroup(onclick, delta, null);
  }

  @Override
  public SVGWriter startGroup(String onclick, Point delta, Point2D.Double scale) {
    return startGroup(onclick, delta, scale, 0);
  }

  @Override
  public SVGWriter startGroup(String onclick, Point delta, Point2D.Double scale, int rotation) {
    startElement("g");
    // onclick is left out when it is blank.
    if (!StringUtils.isOnlyWhitespaceOrEmpty(onclick)) {
      addAttribute("onclick", onclick);
    }
    // No transform attribute is written when there is nothing to apply. With delta (10,20), scale
    // (2.0,0.5) and rotation 90 the value is "translate(10,20) scale(2.0 0.5) rotate(90)"; delta
    // alone gives "translate(10,20)".
    if (delta != null || scale != null || rotation != 0) {
      final StringBuilder sb = new StringBuilder();
      if (delta != null) {
        sb.append("translate(" + delta.x + "," + delta.y + ")");
      }
      // The two space checks place a single space only between parts that are present, so the
      // string never starts or ends with a space.
      if (delta != null && scale != null) {
        sb.append(" ");
      }
      if (scale != null) {
        sb.append("scale(" + scale.getX() + " " + scale.getY() + ")");
      }
      if ((delta != null || scale != null) && rotation != 0) {
        sb.append(" ");
      }
      if (rotation != 0) {
        sb.append("rotate(" + rotation + ")");
      }
      addAttribute("transform", sb.toString());
    }
    return this;
  }

  @Override
  public SVGWriter endGroup() {
    // Uses XMLWriterImpl's no-argument endElement, the same call each shape method uses to end its
    // own element.
    endElement();
    return this;
  }

  @Override
  public SVGWriter renderCircle(final Point p, final String clazz, final int radius) {
    // Opacity defaults to 1, and it is still written as a fill-opacity attribute.
    return renderCircle(p, clazz, radius, 1.);
  }

  @Override
  public SVGWriter renderCircle(final Point p, final String clazz, final int radius, double opacity) {
    startElement("circle");
    addClass(clazz);
    addAttribute("cx", p.x);
    addAttribute("cy", p.y);
    addAttribute("r", radius);
    addAttribute("fill-opacity", opacity);
    endElement();
    return this;
  }

  @Override
  public SVGWriter renderLine(final Point p1, final Point p2, final String clazz) {
    startElement("line");
    addClass(clazz);
    // The attributes come out in the order x1, x2, y1, y2.
    addAttribute("x1", p1.x);
    addAttribute("x2", p2.x);
    addAttribute("y1", p1.y);
    addAttribute("y2", p2.y);
    endElement();
    return this;
  }

  @Override
  public SVGWriter renderPolygon(final String clazz, final String points) {
    startElement("polygon");
    addClass(clazz);
    addAttribute("points", points);
    endElement();
    return this;
  }

  @Override
  public SVGWriter renderPolygon(final String clazz, final Point[] points) {
    return renderPolygon(clazz, concatenatePointsString(points));
  }

  /**
   * Joins the points as "x,y" pairs separated by single spaces: (1,2),(3,4) gives "1,2 3,4", and
   * an empty array gives an empty string.
   */
  private String concatenatePointsString(Point[] points) {

    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < points.length; i++) {
      if (i > 0) {
        sb.append(" ");
      }
      final Point p = points[i];
      sb.append(p.x + "," + p.y);
    }
    return sb.toString();
  }

  @Override
  public SVGWriter renderRect(final String clazz, final int x, final int y, final int width, final int height, int rx,
      int ry) {
    startElement("rect");
    addClass(clazz);
    addAttribute("x", x);
    addAttribute("y", y);
    addAttribute("width", width);
    addAttribute("height", height);
    // Corner radii are written only when positive, so the five-argument renderRect produces square
    // corners.
    if (rx > 0) {
      addAttribute("rx", rx);
    }
    if (ry > 0) {
      addAttribute("ry", ry);
    }
    endElement();
    return this;
  }

  @Override
  public SVGWriter renderRect(final String clazz, final int x, final int y, final int width, final int height) {
    return renderRect(clazz, x, y, width, height, 0, 0);
  }

  @Override
  public SVGWriter renderText(final Point p, final String[] text, final String clazz, final int lineHeight) {
    // Works on a copy so the caller's Point is not moved.
    final Point p2 = new Point(p.x, p.y);
    startElement("text");
    addClass(clazz);
    for (final String element : text) {
      // With a nonzero lineHeight, each element is split on newlines into separate tspans, and
      // after each element p2 moves down by lineHeight once more, on top of the moves printLines
      // makes per line. For example, p at y=0, lineHeight 12 and {"a\nb","c"} put a at 0, b at 12
      // and c at 36. With lineHeight 0, each element becomes one tspan at the same point and its
      // newlines are kept.
      if (lineHeight != 0) { // use line breaks \n
        printLines(p2, element, lineHeight);
      } else {
        printLine(p2, element);
      }
      p2.translate(0, lineHeight);
    }
    endElement();
    return this;
  }

  @Override
  public SVGWriter renderText(final Point p, String text, final String clazz, final int lineHeight) {
    final Point p2 = new Point(p.x, p.y);
    startElement("text");
    addClass(clazz);
    if (lineHeight != 0) { // use line breaks \n
      printLines(p2, text, lineHeight);
    } else {
      // With lineHeight 0 all the text goes into one tspan, so newlines are turned into spaces
      // here.
      text = text.replaceAll("\n", " ");
      printLine(p2, text);
    }
    endElement();
    return this;
  }

  private void printLines(Point p2, String text, int lineHeight) {
    // String.split drops trailing empty strings, so "a\n" gives one tspan, while an empty line in
    // the middle still gets its own tspan and its own step.
    final String[] lines = text.split("\n");
    for (final String line : lines) {
      printLine(p2, line);
      // p2 belongs to the caller, so this advance carries over to the next line and to
      // renderText(String[]).
      p2.translate(0, lineHeight);
    }
  }

  private void printLine(Point p2, String text) {
    // Each tspan carries absolute x and y, and its text goes through addText.
    startElement("tspan");
    addAttribute("x", p2.x);
    addAttribute("y", p2.y);
    addText(text);
    endElement();
  }

  @Override
  public SVGWriter renderPolyline(String clazz, String points) {
    startElement("polyline");
    addClass(clazz);
    addAttribute("points", points);
    endElement();
    return this;
  }

  @Override
  public SVGWriter renderPolyline(String clazz, Point[] points) {
    return renderPolyline(clazz, concatenatePointsString(points));
  }

  @Override
  public SVGWriter renderImage(String clazz, int x, int y, int width, int height,
      String url) {
    startElement("image");
    addClass(clazz);
    addAttribute("x", x);
    addAttribute("y", y);
    addAttribute("width", width);
    addAttribute("height", height);
    // The image URL goes into xlink:href without any check here.
    addAttribute("xlink:href", url);
    endElement();
    return this;
  }

  private void addClass(String clazz) {
    // A null class leaves the attribute out, but an empty string is still written.
    if (clazz != null) {
      addAttribute("class", clazz);
    }
  }
}
