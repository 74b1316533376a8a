package com.lantato.tvc.core.gui.toppanel.access.definition;

import com.lantato.tvc.core.annotation.Remove2017;

/**
 * Access specification.
 *
 */
@Deprecated
@Remove2017
public class AccessDef extends com.lantato.tvc.core.db.access.AccessDef {
}
