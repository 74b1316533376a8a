/*
 * Contract for writing a business object link to a FormatWriter.
 */
package com.lantato.tvc.core.db.aef.link;

import com.lantato.tvc.core.html.format.FormatWriter;

public interface LinkCreator {

  void link(String type, String name, String revision, String vault, FormatWriter out);

}
