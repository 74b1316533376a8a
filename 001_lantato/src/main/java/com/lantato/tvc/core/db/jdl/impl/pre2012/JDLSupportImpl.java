package com.lantato.tvc.core.db.jdl.impl.pre2012;

import com.lantato.tvc.core.db.jdl.DataSelectHelper;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.db.jdl.JDLSupport;
import com.lantato.tvc.core.db.jdl.MQL;

public class JDLSupportImpl implements JDLSupport 
{

	/**
	 * Both getters return null when the bosStringSt class could not be loaded, so callers must
	 * check for null.
	 */
	public MQL getMQLSupport() 
	{
		// Support only present when JDL was classloaded
		return (JDLFactory.isBosStringStPresent()? new MQLImpl() : null);
	}

	public DataSelectHelper getSelectHelper()
	{
		// Support only present when JDL was classloaded
		return (JDLFactory.isBosStringStPresent()? new DataSelectHelperImpl() : null);
	}

}
