/*
 * Resolves ${...} and $<...> macros against the select values of a SelectedData. Each macro in
 * either bounds is recognised, whatever its name. For $<...>, SelectExpressionMacroResolver turns
 * the name into the select expression; other names go through a keyword table. A name not mapped
 * by either is used as the expression itself, and several values are joined with ", ". The
 * no-argument constructor leaves data null, so setSelectedData comes before resolve.
 */
package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.table.evaluator.SelectedData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectedDataMacroResolver implements MacroResolver, Serializable {
  
  private static final long serialVersionUID = 1L;

  /**
   * Keyword table; e.g. REV and REVISION both read "revision", STATE reads "current".
   */
  private static final Map<String, String> MAPPINGS = new HashMap<String, String> ();
  
  private SelectedData data;
  
  static {
    MAPPINGS.put ("TYPE", "type");
    MAPPINGS.put ("NAME", "name");
    MAPPINGS.put ("REVISION", "revision");
    MAPPINGS.put ("REV", "revision");
    MAPPINGS.put ("STATE", "current");
  }
  
  public SelectedDataMacroResolver () {
  }
  
  public SelectedDataMacroResolver (SelectedData data) {
    setSelectedData (data);
  }
  
  public void setSelectedData (SelectedData data) {
    if (data == null) {
      throw new NullPointerException ();
    }
    this.data = data;
  }

  @Override
  public synchronized String resolve(String macroName, MacroBounds b) {
    String expr = null;
    if (b.isIdentical (bounds[1])) {
      expr = SelectExpressionMacroResolver.getInstance ().resolve(macroName, b);
    }
    else {
      expr = MAPPINGS.get(macroName);
    }
    if (expr == null) {
      expr = macroName;
    }
    Iterator<String> itr = data.getSelectValues(expr);
    // No values gives null, so the parser leaves the macro as written.
    if (itr != null && itr.hasNext()) {
      String s = itr.next ();
      if (!itr.hasNext()) {
        return s;
      }
      StringBuilder buf = new StringBuilder();
      buf.append(s);
      while (itr.hasNext()) {
        buf.append(", ").append(itr.next());
      }
      return buf.toString();
    }
    return null;
  }

  @Override
  public boolean isRecognizedMacro(String macroName, MacroBounds b) {
    return b.isIdentical (bounds[0]) || b.isIdentical (bounds[1]);
  }

  @Override
  public MacroBounds[] getBounds() {
    return bounds;
  }
  
  private static MacroBounds[] bounds = DefaultMacroBounds.create ("${", "}", "$<", ">");
}
