/*
 * Lazily created single instance holding two flags, both read once at construction. One is whether
 * the system property tvc.core.fcsEnabled, with its default, turns FCS on. The other is whether
 * the class com.matrixone.fcs.http.HttpPreCheckin can be loaded. isFCSEnabled requires both, so a
 * property set to true still reports disabled when the class is absent.
 */
package com.lantato.tvc.core.db.fcs;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.log4j.Logger;

/**
 * FCSConfig decides if FCS is available and enabled by TVC.
 */
public class FCSConfig {

	private static final Logger logger = Logger.getLogger(FCSConfig.class);

	private boolean fcsEnabled;
	private final boolean fcsAvailable;

	private static FCSConfig instance;

	private FCSConfig() {
		TVCSystem system = TVCSystem.getInstance();
		fcsEnabled = system.getBooleanProperty("tvc.core.fcsEnabled", TVCSystemProperties.FCS_ENABLED_DEFAULT);
		fcsAvailable = determineFCSAvailability();
	}

	public static FCSConfig getInstance()
	{
		if (instance == null)
		{
			instance = new FCSConfig();
		}
		return instance;
	}

	public boolean isFCSEnabled()
	{
		return fcsEnabled && fcsAvailable;
	}

	public boolean isFCSAvailable()
	{
		return fcsAvailable;
	}

	private static boolean determineFCSAvailability()
	{
		try
		{
			// Availability is probed only by loading this class, and any exception counts as
			// unavailable.
			Class.forName("com.matrixone.fcs.http.HttpPreCheckin");
			if (logger.isDebugEnabled())
				logger.debug("FCS is available");
			return true;
		}
		catch (Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("FCS is not available");
			return false;
		}

	}

}
