/*
 * Sets a business object's owner through whichever BusinessObject.setOwner signature
 * MethodCall.find reports as usable. The (Context, String) variant is offered first and the
 * (String) variant second. The Context variant takes the context of the thread's local
 * transaction.
 */
package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.reflect.MethodCall;

import matrix.db.BusinessObject;
import matrix.db.Context;

class SetOwnerImpl implements SetOwner {

	/**
	 * Resolved once per instance; null means no candidate fits, and setOwner then throws.
	 */
	private final SetOwner ver = (SetOwner) MethodCall.find(new SetOwnerVer2(),new SetOwnerVer1());
	
	public SetOwnerImpl() {
	}

	@Override
	public void setOwner(BusinessObject object, String owner) throws TVCException {
		if (ver == null) {
			throw new TVCException("unable to set owner as no suitable method was found, check your ADK version");
		}
		ver.setOwner(object, owner);
	}
	
	private static class SetOwnerVer1 extends MethodCall implements SetOwner {


		public SetOwnerVer1() {
			super(BusinessObject.class, "setOwner", new Class[]{String.class});
		}

		@Override
		public void setOwner(BusinessObject object, String owner) throws TVCException {
			call(object, owner);
		}	

	}
	
	private static class SetOwnerVer2 extends MethodCall implements SetOwner {


		public SetOwnerVer2() {
			super(BusinessObject.class, "setOwner", new Class[]{Context.class, String.class});
		}

		@Override
		public void setOwner(BusinessObject object, String owner) throws TVCException {
			// Requires a local transaction context on the calling thread.
			Context context = TxManager.getLocalTxContext().getContext();
			call(object, context, owner);
		}	

	}
}
