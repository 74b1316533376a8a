/*
 * Declares SVG drawing calls on top of XMLWriter: groups with an optional onclick handler and
 * transform, basic shapes, multi-line text and images. Each call returns the writer for chaining.
 * The render methods emit a complete element, while startGroup and endGroup are called in pairs
 * around a group's content.
 */
package com.lantato.tvc.core.html.io;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Methods available in SVGWriterImpl
 */
public interface SVGWriter extends XMLWriter {

  /**
   * Adds an xml-stylesheet instruction for a CSS file at href.
   */
  SVGWriter addXMLStylesheet(final String href);

  /**
   * Points give integer coordinates, scale holds separate x and y factors, and rotation is a whole
   * number.
   */
  SVGWriter startGroup(String onclick, Point delta, Point2D.Double scale);

  SVGWriter startGroup(String onclick, Point delta, Point2D.Double scale, int rotation);

  SVGWriter endGroup();

  SVGWriter renderCircle(Point p, String clazz, int radius);

  SVGWriter renderCircle(Point p, String clazz, int radius, double opacity);

  SVGWriter renderLine(Point p1, Point p2, String clazz);

  SVGWriter renderPolygon(String clazz, String points);

  SVGWriter renderPolygon(String clazz, Point[] points);

  SVGWriter renderPolyline(String clazz, String points);

  SVGWriter renderPolyline(String clazz, Point[] points);

  SVGWriter renderRect(String clazz, int x, int y, int width, int height, int rx, int ry);

  SVGWriter renderRect(String clazz, int x, int y, int width, int height);

  // clazz can be null
  SVGWriter renderText(Point p, String[] text, String clazz, int lineHeight);

  // clazz can be null
  SVGWriter renderText(Point p, String text, String clazz, int lineHeight);

  // clazz can be null
  SVGWriter renderImage(String clazz, int x, int y, int width, int height, String url);
}
