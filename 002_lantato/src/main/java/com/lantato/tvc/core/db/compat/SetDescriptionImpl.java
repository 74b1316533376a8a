/*
 * Sets a business object's description through whichever BusinessObject.setDescription signature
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

class SetDescriptionImpl implements SetDescription

{
	/**
	 * Resolved once per instance; a null result means neither candidate is usable.
	 */
	private final SetDescription ver = (SetDescription) MethodCall.find(new SetDescriptionVer2(),new SetDescriptionVer1());
	
	public SetDescriptionImpl() {
	}

	@Override
	public void setDescription(BusinessObject object, String description) throws TVCException {
		// Without a usable signature every call fails here, not in the reflective call.
		if (ver == null) {
			throw new TVCException("unable to set description as no suitable method was found, check your ADK version");
		}
		ver.setDescription(object, description);
	}
	
	private class SetDescriptionVer1 extends MethodCall implements SetDescription {


		public SetDescriptionVer1() {
			super(BusinessObject.class, "setDescription", new Class[]{String.class});
		}

		@Override
		public void setDescription(BusinessObject object, String description) throws TVCException {
			call(object, description);
		}	

	}
	
	private class SetDescriptionVer2 extends MethodCall implements SetDescription {


		public SetDescriptionVer2() {
			super(BusinessObject.class, "setDescription", new Class[]{Context.class, String.class});
		}

		@Override
		public void setDescription(BusinessObject object, String description) throws TVCException {
			// Needs a local transaction context for the current thread when this variant is used.
			Context context = TxManager.getLocalTxContext().getContext();
			call(object, context, description);
		}	
	}
}
