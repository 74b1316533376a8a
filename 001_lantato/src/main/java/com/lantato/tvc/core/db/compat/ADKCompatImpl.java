package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.reflect.StaticMethodCall;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * <p>
 * Implementation of the ADK compatibility layer that uses reflection to invoke
 * the most suitable methods available.
 * </p>
 * 
 */
public class ADKCompatImpl implements ADKCompat {

	/**
	 * Each helper picks its reflective target once, in its own constructor, so lookups are not
	 * repeated on each call.
	 */
	private final SetDescription desc;
	private final SetOwner own;
	private final NewContext ctx;
	public ADKCompatImpl() {
		desc = new SetDescriptionImpl();
		own = new SetOwnerImpl();
		ctx = new NewContextImpl();
	}
	
	/**
	 * Creates a new context, a null address is passed on as an empty string.
	 */
	@Override
	public Context newContext(String address) throws TVCException {
		// Both constructor variants take a String address, so null is replaced with an empty
		// string before delegating.
		return ctx.create(address != null ? address : "");
	}

	/**
	 * Sets the description of the business object.
	 */
	@Override
	public void setDescription(BusinessObject bo, String description) throws TVCException {
		desc.setDescription(bo, description);
	}

	/**
	 * Sets the owner of the business object.
	 */
	@Override
	public void setOwner(BusinessObject bo, String owner) throws TVCException {
		own.setOwner(bo, owner);
	}
	
	/**
	 * Checks whether calling thread is a JPO thread, if no isJPOThread method
	 * is available or the call fails it returns false
	 * 
	 * @return true if JPO thread	 
	 */
	@Override
	public boolean isJPOThread() {
		// Null when neither candidate class or method exists in this ADK.
		if (IS_JPO_THREAD == null) {
			return false;
		}
		try {
			// The result is unboxed to boolean, so a null return would throw NullPointerException
			// here, and that exception is not caught.
			return (Boolean) IS_JPO_THREAD.call();
		} catch (TVCException e) {
			return false;
		}
	}
	
	/**
	 * Candidates are tried in the listed order, JPOSupport first and then MatrixClassLoader. Being
	 * static, the lookup runs once per class load.
	 */
	private static final StaticMethodCall IS_JPO_THREAD = StaticMethodCall.find(
			new StaticMethodCall("matrix.db.JPOSupport", "isJPOThread"),
			new StaticMethodCall("matrix.db.MatrixClassLoader", "isJPOThread"));
}
