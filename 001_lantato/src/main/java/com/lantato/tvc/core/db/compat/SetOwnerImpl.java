package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.reflect.MethodCall;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * Implementation of the SetOwner interface which uses reflection to find the
 * most suitable method available to set the owner of the business object.
 * 
 */
class SetOwnerImpl
	implements SetOwner
{
	/**
	 * Null when no setOwner signature matched; the error is deferred to each call.
	 */
	private final SetOwner ver;
	public SetOwnerImpl()
	{
		SetOwner impl = null;
		// As with description, the Context-taking form is tried first and the String-only form is
		// the fallback.
		impl = (SetOwner) MethodCall.find( new SetOwnerVer2(), new SetOwnerVer1() );
		ver = impl;
	}

	/**
	 * Delegates a call to the correct setOwner method.
	 */
	@Override
	public void setOwner(BusinessObject object, String owner) throws TVCException 
	{
		if ( ver != null ) 
		{
			ver.setOwner(object, owner);
		} 
		else 
		{
			throw new TVCException("unable to set owner as no suitable method was found, check your ADK version");
		}
	}
	
	/**
	 * BusinessObject#setOwner(String)
	 */
	private static class SetOwnerVer1 extends MethodCall 
		implements SetOwner
	{
		public SetOwnerVer1()
		{
			super( BusinessObject.class, "setOwner", String.class );
		}
		
		public void setOwner(BusinessObject bo, String owner) 
			throws TVCException
		{
			call( bo, owner );
		}
	}

	/**
	 * BusinessObject#setOwner(Context, String)
	 */
	private static class SetOwnerVer2 extends MethodCall 
		implements SetOwner
	{
		public SetOwnerVer2()
		{
			super( BusinessObject.class, "setOwner", Context.class, String.class );
		}

		public void setOwner(BusinessObject bo, String owner) 
			throws TVCException
		{
			// The Context comes from the thread's local transaction, so a local transaction
			// context must exist when this runs.
			Context c = TxManager.getLocalTxContext().getContext();
			call( bo, c, owner );
		}
	}
}
