/*
 * Receives the plain text runs and parsed link fields in the order they appear in the text.
 */
package com.lantato.tvc.core.db.aef.link;

public interface MxLinkHandler {
  void text(String text);
  void link(String type, String name, String revision, String vault);
}
