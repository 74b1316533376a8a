package com.lantato.tvc.core.exalead;

import com.lantato.tvc.core.TVCPluginAdapter;

/**
 * Registers the Exalead integration; the description is simply the display name.
 */
public class ExaleadPlugin extends TVCPluginAdapter {

	@Override
	public String getDescription() {
		return getDisplayName();
	}

	@Override
	public String getDisplayName() {
		return "Exalead Integration";
	}

	@Override
	public String getName() {
		return "exalead-integration";
	}

}
