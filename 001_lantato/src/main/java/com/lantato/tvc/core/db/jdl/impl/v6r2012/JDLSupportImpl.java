package com.lantato.tvc.core.db.jdl.impl.v6r2012;

import com.lantato.tvc.core.db.jdl.DataSelectHelper;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.db.jdl.JDLSupport;
import com.lantato.tvc.core.db.jdl.MQL;

public class JDLSupportImpl implements JDLSupport {

	@Override
	public MQL getMQLSupport() {
		// MQL support is offered only when JDLFactory reports no bos string type; otherwise
		// callers receive null.
		if (!JDLFactory.isBosStringStPresent()) {
			// This version does support MQL results
			return new MQLImpl();
		} else {
			// This version does not support MQL results
			return null;
		}
	}

	@Override
	public DataSelectHelper getSelectHelper() {
		// Same rule as MQL: a null helper means select is not offered.
		if (!JDLFactory.isBosStringStPresent()) {
			// This version does support select
			return new DataSelectHelperImpl();
		} else {
			// This version does not support select
			return null;
		}
	}

}
