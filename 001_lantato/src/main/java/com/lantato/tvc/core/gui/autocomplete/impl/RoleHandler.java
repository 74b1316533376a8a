/*
 * Supplies role names to the shared schema autocomplete flow in SchemaHandler. getSchemaNames
 * feeds it role names as filter entries, getInstance turns a name into a RoleInfo, and
 * getExcludedSchemas gives the names to leave out. The exclusion list is split on commas from a
 * system property, with two role names as its default, and is read once when the class loads.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.model.RoleInfo;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class RoleHandler extends SchemaHandler<RoleInfo> {
  
  /*
   * A collection of roles that should be excluded from resulting autocomplete.
   */
  private static final Collection<FilterEntry> EXCLUDED_ROLES = asFilterEntries(
      Arrays.asList(StringUtils.split(TVCSystem.getInstance().getProperty(
          "tvc.core.autoComplete.excludedRoles", "TVC Manager,TVC Wiki Administrator"), ",")));                    //$NON-NLS-1$ //$NON-NLS-2$                                                            
  

  @Override
  protected Collection<FilterEntry> getExcludedSchemas() {
    return EXCLUDED_ROLES;
  }

  @Override
  protected RoleInfo getInstance(String name) throws TVCException {
    return RoleInfo.getInstance(name);
  }

  @Override
  protected Iterator<FilterEntry> getSchemaNames(AutoCompleteContext ctx) throws TVCException {
    // RoleInfo.getRoleNames is queried again on each call, so the entries reflect the roles as of
    // that call.
    return asFilterEntries(RoleInfo.getRoleNames()).iterator();
  }
}
