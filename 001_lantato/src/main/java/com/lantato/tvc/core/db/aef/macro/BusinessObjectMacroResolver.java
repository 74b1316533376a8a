/*
 * Binds a BusinessObjectSource to the two macro forms ${...} and $<...>, so a MacroParser can
 * substitute values read from one business object. Each constructor only builds the source from an
 * object id or an object, with an optional delimiter, locale or DataSelect. It then hands that
 * source and the shared bounds to ConfigurableMacroResolver, which does all matching and
 * resolving.
 */
package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.source.BusinessObjectSource;
import com.lantato.tvc.core.db.jdl.DataSelect;

import java.util.Locale;

import matrix.db.BusinessObject;

/**
 * En {@link MacroResolver} som anvšnder sig av ett BusinessObject fšr att implementera
 * ${NS:expr} och $&lt;NS:expr&gt;.
 * Se
 * {@link BusinessObjectSource} fšr format fšr expr
*
 */
public class BusinessObjectMacroResolver extends ConfigurableMacroResolver
{
  
  private static final long serialVersionUID = 1L;

  public BusinessObjectMacroResolver (String objectId)
  {
    super(bounds, new BusinessObjectSource(objectId));
  }
  
   public BusinessObjectMacroResolver (String objectId, Locale locale)
  {
    super(bounds, new BusinessObjectSource(objectId, locale));
  }
  
   public BusinessObjectMacroResolver(String objectId, String delim, Locale locale)
  {
    super(bounds, new BusinessObjectSource(objectId, delim, locale));
  }
  
  public BusinessObjectMacroResolver(BusinessObject object, Locale locale) {
    super (bounds, new BusinessObjectSource (object, locale));
  }
  
  public BusinessObjectMacroResolver(BusinessObject object, String delim, Locale locale)
  {
    super(bounds, new BusinessObjectSource(object, delim, locale));
  }
  
  public BusinessObjectMacroResolver(BusinessObject object)
  {
    super(bounds, new BusinessObjectSource(object));
  }
  
  public BusinessObjectMacroResolver(String objectId, DataSelect select, Locale locale)
  {
    super(bounds, new BusinessObjectSource(objectId, select, locale));
  }
  
  /**
   * Although declared last, this static field is set when the class is initialised, so it is
   * already filled when any constructor passes it to super.
   */
  private static MacroBounds[] bounds = DefaultMacroBounds.create ("${", "}", "$<", ">");
}
