package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.reflect.ConstructorCall;

import matrix.db.Context;

/**
 * Implementation of the NewContext interface which uses reflection to find the
 * Context constructor which is available for the Matrix version.
 * 
 */
class NewContextImpl
	implements NewContext
{
	/**
	 * Null when neither constructor signature exists; create then throws instead of failing at
	 * construction.
	 */
	private final NewContext ver;
	public NewContextImpl()
	{
		NewContext impl = null;
		// The single-argument constructor is tried first; the two-argument form is the fallback.
		impl = (NewContext) ConstructorCall.find( new NewContextVer2(), new NewContextVer1() );
		ver = impl;
	}

	/**
	 * Creates a new Context object
	 */
	@Override
	public Context create(String address) throws TVCException 
	{
		if ( ver != null ) return ver.create(address);
		// This is raised on every call, not just once, while no constructor was found.
		throw new TVCException("unable to create context as no suitable constructor was found, check your ADK version");
	}
	
	/**
	 * Context(String, String)
	 */
	private static class NewContextVer1 extends ConstructorCall implements NewContext
	{
		public NewContextVer1()
		{
			super( Context.class, String.class, String.class );
		}
		
		public Context create(String address) throws TVCException
		{
			// The first constructor argument is passed as an empty string; the address goes in
			// second.
			return (Context) call( "", address );
		}
	}

	/**
	 * Context(String)
	 */
	private static class NewContextVer2 extends ConstructorCall implements NewContext
	{
		public NewContextVer2()
		{
			super( Context.class, String.class );
		}
		
		public Context create(String address) throws TVCException
		{
			return (Context) call( address );
		}
	}

}
