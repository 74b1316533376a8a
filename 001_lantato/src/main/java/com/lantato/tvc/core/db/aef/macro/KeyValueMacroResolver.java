package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.source.MapSource;

import java.util.Map;

/**
 * En {@link MacroResolver} som anv&auml;nder sig av nyckel-v&auml;rde-par fšr att l&ouml;sa upp
 * makron inom givna gr&auml;nser.
 */
public class KeyValueMacroResolver extends ConfigurableMacroResolver
{
  
  private static final long serialVersionUID = 1L;

  /**
   * The brackets are the exact start and end strings given, e.g. "[" and "]".
   */
  public KeyValueMacroResolver (String start, String end, Map<? extends Object, ? extends Object> values)
  {
    super(start, end, new MapSource(values));
  }
}
