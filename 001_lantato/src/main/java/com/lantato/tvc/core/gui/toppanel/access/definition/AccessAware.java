package com.lantato.tvc.core.gui.toppanel.access.definition;

import com.lantato.tvc.core.annotation.Remove2017;

/**
 * Interface for any object which may be aware of access.
 *
 */
@Deprecated
@Remove2017
public interface AccessAware extends com.lantato.tvc.core.db.access.AccessAware {
}
