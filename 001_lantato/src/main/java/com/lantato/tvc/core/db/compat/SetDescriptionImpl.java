package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.reflect.MethodCall;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * Implementation of the SetDescription interface which uses reflection to find
 * the most suitable method available to set the description of the business
 * object.
 * 
 */
class SetDescriptionImpl
	implements SetDescription
{
	/**
	 * Null when no setDescription signature matched; the error is deferred to each call.
	 */
	private final SetDescription ver;
	public SetDescriptionImpl()
	{
		SetDescription impl = null;
		// The Context-taking form is tried first; the String-only form is the fallback.
		impl = (SetDescription) MethodCall.find( new SetDescriptionVer2(), new SetDescriptionVer1() );
		ver = impl;
	}

	/**
	 * Delegates a call to the correct setDescription method.
	 */
	public void setDescription(BusinessObject object, String description) throws TVCException
	{
		if ( ver != null ) 
		{
			ver.setDescription(object, description);
		} 
		else 
		{
			throw new TVCException("unable to set description as no suitable method was found, check your ADK version");
		}
	}
	
	/**
	 * BusinessObject#setDescription(String)
	 */
	private class SetDescriptionVer1 extends MethodCall 
		implements SetDescription
	{
		public SetDescriptionVer1()
		{
			super( BusinessObject.class, "setDescription", String.class );
		}
		
		public void setDescription(BusinessObject bo, String desc) 
			throws TVCException
		{
			call( bo, desc );
		}
	}

	/**
	 * BusinessObject#setDescription(Context, String)
	 */
	private class SetDescriptionVer2 extends MethodCall 
		implements SetDescription
	{
		public SetDescriptionVer2()
		{
			super( BusinessObject.class, "setDescription", Context.class, String.class );
		}

		public void setDescription(BusinessObject bo, String desc) 
			throws TVCException
		{
			// The Context comes from the thread's local transaction, so this only works while such
			// a transaction is available.
			Context c = TxManager.getLocalTxContext().getContext();
			call( bo, c, desc );
		}
	}
}
