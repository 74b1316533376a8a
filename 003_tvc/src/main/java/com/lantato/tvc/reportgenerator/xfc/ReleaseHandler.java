/*
 * Collects Releasable items that the implementer releases later.
 */
package com.lantato.tvc.reportgenerator.xfc;

import com.lantato.tvc.core.util.Releasable;

public interface ReleaseHandler {
	void add(Releasable r);
}
