/*
 * Creates, copies, clones and tears down matrix Context objects, and turns each MatrixException
 * into a TVCException. New contexts come from the ADK compat factory for a host, and init then
 * sets user and password and runs a connect followed by a disconnect before returning. One shared
 * system context is built lazily from the TVCSystem host, user and password and kept in a volatile
 * field. getClientTasksOrErrorMessage joins the notice, warning and error messages from the
 * current transaction's client tasks, and falls back to the throwable's message when there are
 * none.
 */
package com.lantato.tvc.core.db;

import com.matrixone.jdl.MatrixSession;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.compat.ADKCompatFactory;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * An utility class for context operations.
 */
public abstract class ContextUtils
{
	/**
	 * The logger for this class.
	 */
	private static final Logger logger = Logger.getLogger( ContextUtils.class );
	
	/**
	 * Holds the shared system context once it is built. It is volatile so the unlocked null check
	 * in getSystemContext sees a fully assigned reference from another thread.
	 */
	private static volatile Context systemContext;

	private ContextUtils()
	{
	}

	/**
	 * Creates a new context copy based on the specified template.
	 * 
	 * @param template the context to use as a template for creating the new context.
	 * @return a new context copy, which can be used while the template is in transaction.
	 * @throws TVCException if an error occurs while copying the context.
	 */
	public static Context copyContext( Context template ) throws TVCException
	{
		// A null template is reported as IllegalArgumentException, not as TVCException.
		if ( template == null )
		{
			throw new IllegalArgumentException( "template argument is null" );
		}
		try
		{
			// The copy is made for the same host as the template's session and takes over its
			// credentials, user and password.
			Context copy = newContext( template.getSession().getHost() );
			copy.setCredentials( template.getCredentials() );
			copy.setUser( template.getUser() );
            copy.setPassword( template.getPassword() );
            MatrixSession ms = template.getSession();
            // Language and timezone are copied only when the template has a session.
            if (ms != null)
            {
            	copy.setLanguage(ms.getLanguage());
            	copy.setTimezone(ms.getTimezone());
            }
			// Same connect and disconnect round trip as init, so a failing login is raised here as
			// TVCException.
			copy.connect();
			copy.disconnect();
			return copy;
		}
		catch ( MatrixException me )
		{
			throw new TVCException( me );
		}
	}
	
    /**
     * Creates a new context copy based on the specified template.
     * 
     * @param context the context to clone.
     * @return a cloned version of the context.
     * @throws TVCException if an error occurs while copying the context.
     */
    public static Context cloneContext( Context context ) throws TVCException
    {
        try
        {
            // Builds a new Context from the given one with the other two arguments null. Unlike
            // copyContext, the clone is returned still connected.
            Context c = new Context( null, context, null );
            c.connect();
            return c;
        }
        catch ( MatrixException me )
        {
            throw new TVCException( me );
        }
    }

	/**
	 * Uses double-checked locking: once the context exists, the lock is skipped, and the second
	 * check under the class lock lets only one thread build it. If init throws, the field stays
	 * null and the next call tries again.
	 */
	public static Context getSystemContext() throws TVCException
	{
	    if ( systemContext == null )
	    {
	        synchronized ( ContextUtils.class )
	        {
	            if ( systemContext == null )
	            {
	                TVCSystem system = TVCSystem.getInstance();
	                logger.debug( "Creating context [host=" + system.getHost() + "]" );
	                systemContext = init( newContext( system.getHost() ), system.getUser(), system.getPassword() );
	            }
	        }
	    }
	    return systemContext;
	}
	
	public static Context newContext() throws TVCException
	{
		return newContext( TVCSystem.getInstance().getHost() );
	}

	/**
	 * Every newContext overload ends here, so all contexts are created by the ADK compat factory.
	 */
	public static Context newContext( String host ) throws TVCException
	{
		return ADKCompatFactory.getADKCompat().newContext( host );
	}

	public static Context newContext( String user, String password ) throws TVCException
	{
		return init( newContext(), user, password );
	}

	public static Context newContext( String host, String user, String password ) throws TVCException
	{
		return init( newContext( host ), user, password );
	}
	
	/**
	 * Changes and returns the same instance that was passed in. A connect failure leaves user and
	 * password already set on it.
	 */
	public static Context init( Context ctx, String user, String password ) throws TVCException
	{
		ctx.setUser( user );
		ctx.setPassword( password );
		try
		{
			ctx.connect();
			ctx.disconnect();
			return ctx;
		}
		catch ( MatrixException me )
		{
			throw new TVCException( me );
		}
	}
	
	public static void disconnect( Context ctx ) throws TVCException
	{
		try
		{
			ctx.disconnect();
		}
		catch ( MatrixException e )
		{
			throw new TVCException( e );
		}
	}

    /**
     * Returns false without committing when no transaction is active. It returns true only after
     * commit succeeds.
     */
    public static boolean commitIfActive( Context ctx ) throws TVCException
    {
        try
        {
            if ( !ctx.isTransactionActive() )
            {
                return false;
            }
            ctx.commit();
            return true;
        }
        catch ( MatrixException e )
        {
            throw new TVCException( e );
        }
    }
	
    /**
     * Reads client tasks only when TxManager is available, and a TxException is treated as having
     * no tasks.
     */
    public static String getClientTasksOrErrorMessage( Throwable t )
    {
        ClientTaskList ctl = null;
        if ( TxManager.available() )
        {
            try
            {
                ctl = TxManager.getLocalTxContext().getClientTasks();
            }
            catch ( TxException te )
            {
                // Ignore
            }
        }
        if ( ctl != null && !ctl.isEmpty() )
        {
            StringBuilder s = null;
            for ( int i = 0; i < ctl.size(); i++ )
            {
                final ClientTask ct = (ClientTask)ctl.get( i );
                String data = ct.getTaskData();
                // Tasks with null data are skipped, and only notice, warning and error reasons are
                // kept.
                if ( data == null )
                {
                    continue;
                }
                final int reason = ct.getReason();
                if ( reason == ClientTask.reasonNoticeMsg ||
                        reason == ClientTask.reasonWarningMsg ||
                        reason == ClientTask.reasonErrorMsg )
                {
                    // Literal backslash-n sequences become real newlines, each message is trimmed,
                    // and messages are joined with a newline. For example, "a\\nb " and "c" give
                    // "a\nb\nc".
                    data = StringUtils.replace( data, "\\n", "\n" ).trim();
                    if ( s == null )
                    {
                        s = new StringBuilder( data );
                    }
                    else
                    {
                        s.append( "\n" ).append( data );
                    }
                }
            }
            if ( s != null )
            {
                return s.toString();
            }
        }
        // With no collected message, the result is the throwable's message, or null when t is
        // null.
        return t != null ? t.getMessage() : null;
    }
    
    /**
     * A null context is ignored and failures are only logged. If disconnect throws, shutdown is
     * not reached.
     */
    public static void disconnectAndShutdown( Context ctx )
    {
        if ( ctx != null )
        {
            try
            {
                ctx.disconnect();
                ctx.shutdown();
            }
            catch ( MatrixException me )
            {
                logger.warn( "Failed to disconnect/shutdown destroyed context", me );
            }
        }
    }
}
