/*
 * Generic MacroResolver that pairs a fixed set of macro bounds with a Source. A macro is
 * recognised only if its bounds match one of the configured pairs and the source recognises the
 * name, and resolving goes straight to the source. Subclasses supply bounds and source through the
 * constructors, which all end in the array form.
 */
package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.source.Source;

import java.io.Serializable;

/**
 * En standard implementation av {@link MacroResolver}.
 * <br/><br/>
 * Den kan konfigureras till att "lśsa upp" makron med viss source objekt och matchning mot endast vissa makroparenteser.
 *
 */
public class ConfigurableMacroResolver implements MacroResolver, Serializable {
  
  private static final long serialVersionUID = 1L;

  private final MacroBounds[] myBounds;
  private final Source mySource;

  public ConfigurableMacroResolver (String start, String end, Source source) {
    this (new DefaultMacroBounds (start, end), source);
  }
  public ConfigurableMacroResolver (MacroBounds bounds, Source source) {
    this (new MacroBounds[] { bounds }, source);
  }
  public ConfigurableMacroResolver (MacroBounds[] bounds, Source source) {
    myBounds = bounds;
    mySource = source;
  }
  
  public Source getSource () {
    return mySource;
  }
  
  @Override
  public boolean isRecognizedMacro(String macroName, MacroBounds bounds) {
    // Without a source nothing is recognised, so the parser leaves such macros unchanged.
    if (mySource == null) {
      return false;
    }
    
    boolean boundsOk = false;
    // Bounds are compared with isIdentical rather than equals or reference identity.
    for (int i = 0; i < myBounds.length; i++) {
      if (bounds.isIdentical (myBounds[i])) {
        boundsOk = true;
        break;
      }
    }
    
    if (!boundsOk) {
      return false;
    }
    
    return mySource.isRecognized (macroName);
  }

  @Override
  public String resolve(String macroName, MacroBounds bounds) {
    // Bounds are not checked again here; MacroParser calls resolve only after isRecognizedMacro
    // returned true.
    return mySource == null ? null : mySource.resolve(macroName);
  }

  @Override
  public MacroBounds[] getBounds() {
    return myBounds;
  }

}
