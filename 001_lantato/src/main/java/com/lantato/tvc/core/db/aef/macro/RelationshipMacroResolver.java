package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.source.RelationshipSource;

import java.util.Locale;

import matrix.db.RelationshipWithSelect;

/**
 * En {@link MacroResolver} som anvšnder sig av en relation fšr att implementera
 * ${NS:expr} och $&lt;NS:expr&gt;.
 * Se
 * {@link RelationshipSource} fšr format fšr expr
*
 */
public class RelationshipMacroResolver extends ConfigurableMacroResolver
{
  
  private static final long serialVersionUID = 1L;

  public RelationshipMacroResolver (String relId)
  {
    super(bounds, new RelationshipSource(relId));
  }
  
  public RelationshipMacroResolver (String relId, Locale locale)
  {
    super(bounds, new RelationshipSource(relId, locale));
  }
  
  public RelationshipMacroResolver(String relId, String delim, Locale locale)
  {
    super(bounds, new RelationshipSource(relId, delim, locale));
  }
  
  public RelationshipMacroResolver(RelationshipWithSelect object, String delim, Locale locale)
  {
    super(bounds, new RelationshipSource(object, delim, locale));
  }
  
  /**
   * Same bounds as the business object resolver, so both serve "${...}" and "$<...>".
   */
  private static MacroBounds[] bounds = DefaultMacroBounds.create ("${", "}", "$<", ">");
}
