package com.lantato.tvc.core.exalead;

import com.lantato.tvc.core.TVCPluginAdapter;
import com.lantato.tvc.core.search.api.SearchProvider;

/**
 * Registers the Exalead integration, which installs the search provider that runs searches on
 * Exalead; the description is simply the display name.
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

	@Override
	public void init() {
		SearchProvider.Factory.install(new ExaleadSearchProvider());
	}

}
