/*
 * Sets up a LatestInStateLoader and routes its State child element to setState; it overrides no
 * configure, so it reads no attributes itself.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.impl.LatestInStateLoader;

public class LatestInStateRule extends CreateDataLoaderRule {

	public LatestInStateRule() {
		super(LatestInStateLoader.class);
	}

	@Override
	public void addDigesterRules(Digester d, String e) {
		d.addCallMethod(String.format("%s/State", e), "setState", 0);
	}
}
