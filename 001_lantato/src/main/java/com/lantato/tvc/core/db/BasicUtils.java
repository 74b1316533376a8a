package com.lantato.tvc.core.db;

import java.util.ArrayList;
import java.util.List;

/**
 * An utility class for basic statements.
 */
public final class BasicUtils
{
	/**
	 * A string constant containing the String "id".
	 */
	public static final String STR_ID = "id";
	
	/**
	 * A string constant containing the String "type".
	 */
	public static final String STR_TYPE = "type";
	
	/**
	 * A string constant containing the String "name".
	 */
	public static final String STR_NAME = "name";
	
	/**
	 * A string constant containing the String "revision".
	 */
	public static final String STR_REVISION = "revision";
	
	/**
	 * A string constant containing the String "current".
	 */
	public static final String STR_CURRENT = "current";
	
	/**
	 * A string constant containing the String "description".
	 */
	public static final String STR_DESCRIPTION = "description";
	
	/**
	 * A string constant containing the String "policy".
	 */
	public static final String STR_POLICY = "policy";
	
	/**
	 * A string constant containing the String "vault".
	 */
	public static final String STR_VAULT = "vault";
	
	/**
	 * A string constant containing the String "owner".
	 */
	public static final String STR_OWNER = "owner";
	
	/**
	 * A string constant containing the String "locked".
	 */
	public static final String STR_LOCKED = "locked";
	
	/**
	 * A string constant containing the String "locker".
	 */
	public static final String STR_LOCKER = "locker";
	
	/**
	 * A string constant containing the String "originated".
	 */
	public static final String STR_ORIGINATED = "originated";
	
	/**
	 * A string constant containing the String "modified".
	 */
	public static final String STR_MODIFIED = "modified";
	
    /**
     * Represents information about a basic statement.
     */
	public static class BasicInfo
	{
	    private final String name;
	    private final int dataType;
	    
	    private BasicInfo( final String name, final int dataType )
	    {
	        this.name= name;
	        this.dataType = dataType;
	    }
	    
	    /**
	     * Gets the name.
	     * 
	     * @return the name.
	     */
	    public String getName()
	    {
	        return this.name;
	    }
	    
	    /**
	     * Gets the data type.
	     * 
	     * @return the data type.
	     */
	    public int getDataType()
	    {
	        return this.dataType;
	    }
	    
	    /**
	     * Checks whether the type is STRING.
	     * 
	     * @return <code>true</code> if the type is STRING, otherwise <code>false</code>.
	     */
	    public boolean isString()
	    {
	        // The data type codes share the numbering of AttributeUtils.toString(int): 16 string,
	        // 2 timestamp, 1 boolean.
	        return this.dataType == 16;
	    }
	    
	    /**
	     * Checks whether the type is DATE.
	     * 
	     * @return <code>true</code> if the type is DATE, otherwise <code>false</code>.
	     */
        public boolean isDate()
        {
            return this.dataType == 2;
        }
        
        /**
         * Checks whether the type is BOOLEAN.
         * 
         * @return <code>true</code> if the type is BOOLEAN, otherwise <code>false</code>.
         */
        public boolean isBoolean()
        {
            return this.dataType == 1;
        }
	}
	
	/**
	 * The id basic info.
	 */
    public static final BasicInfo ID = new BasicInfo( STR_ID, 16 );
    
    /**
     * The type basic info.
     */
	public static final BasicInfo TYPE = new BasicInfo( STR_TYPE, 16 );
	
	/**
	 * The name basic info.
	 */
	public static final BasicInfo NAME = new BasicInfo( STR_NAME, 16 );
	
	/**
	 * The revision basic info.
	 */
	public static final BasicInfo REVISION = new BasicInfo( STR_REVISION, 16 );

	/**
	 * The current basic info.
	 */
	public static final BasicInfo CURRENT = new BasicInfo( STR_CURRENT, 16 );
	/**
	 * The policy basic info.
	 */
	public static final BasicInfo POLICY = new BasicInfo( STR_POLICY, 16 );

	/**
	 * The description basic info.
	 */
	public static final BasicInfo DESCRIPTION = new BasicInfo( STR_DESCRIPTION, 16 );
	
	/**
	 * The owner basic info.
	 */
	public static final BasicInfo OWNER = new BasicInfo( STR_OWNER, 16 );
	
	/**
	 * The locker basic info.
	 */
    public static final BasicInfo LOCKER = new BasicInfo( STR_LOCKER, 16 );

    /**
     * The locked basic info.
     */
	public static final BasicInfo LOCKED = new BasicInfo( STR_LOCKED, 1 );

	/**
	 * The modified basic info.
	 */
	public static final BasicInfo MODIFIED = new BasicInfo( STR_MODIFIED, 2 );

	/**
	 * The originated basic info.
	 */
	public static final BasicInfo ORIGINATED = new BasicInfo( STR_ORIGINATED, 2 );
	
	/**
	 * The vault basic info.
	 */
    public static final BasicInfo VAULT = new BasicInfo( STR_VAULT, 16 );

	/**
	 * Every constant resolved by name must be added here; getInstance and getBasicInfo search only
	 * this list, so an instance left out is never found.
	 */
	private static final List<BasicInfo> BASIC_STATEMENTS = new ArrayList<BasicInfo>( 20 );

	static
	{
		// The list order only decides which entry matches first, and since every name is unique
		// the order has no effect on results. It differs from the order returned by
		// getBasicStatements.
		BASIC_STATEMENTS.add( ID );
		BASIC_STATEMENTS.add( TYPE );
		BASIC_STATEMENTS.add( NAME );
		BASIC_STATEMENTS.add( REVISION );
		BASIC_STATEMENTS.add( CURRENT );
		BASIC_STATEMENTS.add( POLICY );
		BASIC_STATEMENTS.add( MODIFIED );
		BASIC_STATEMENTS.add( DESCRIPTION );
		BASIC_STATEMENTS.add( LOCKER );
		BASIC_STATEMENTS.add( LOCKED );
		BASIC_STATEMENTS.add( OWNER );
		BASIC_STATEMENTS.add( ORIGINATED );
		BASIC_STATEMENTS.add( VAULT );
	}

	/**
	 * Gets the names of the basics statements.
	 * <ul>
	 * <li>id</li>
	 * <li>type</li>
	 * <li>name</li>
	 * <li>revision</li>
	 * <li>current</li>
	 * <li>description</li>
	 * <li>policy</li>
	 * <li>vault</li>
	 * <li>owner</li>
	 * <li>locked</li>
	 * <li>locker</li>
	 * <li>originated</li>
	 * <li>modified</li>
	 * </ul>
	 * 
	 * @return the names of the basics statements.
	 */
	public static String[] getBasicStatements()
	{
		// A new array is built on every call, so callers may change it without affecting later
		// calls. It must stay in step with the constants registered above.
		return new String[]
		{
		    STR_ID,
		    STR_TYPE,
		    STR_NAME,
		    STR_REVISION,
		    STR_CURRENT,
		    STR_DESCRIPTION,
		    STR_POLICY,
		    STR_VAULT,
		    STR_OWNER,
		    STR_LOCKED,
		    STR_LOCKER,
		    STR_ORIGINATED,
		    STR_MODIFIED
		};
	}

	/**
	 * Gets the basic statement instance corresponding to the specified name, or <code>null</code> if no basic
	 * statement was found.
	 * 
	 * @param name the name of the basic statement instance to get.
	 * @return the basic statement instance corresponding to the specified name, or <code>null</code> if no basic
	 * statement exists with the specified name.
	 */
	public static BasicInfo getInstance( final String name )
	{
		BasicInfo info = null;
		// A linear search over the thirteen entries; the match is exact and case-sensitive, and a
		// null name returns null.
		for ( int i = 0; i < BASIC_STATEMENTS.size(); i++ )
		{
			info = BASIC_STATEMENTS.get( i );
			if ( info.getName().equals( name ) )
			{
				return info;
			}
		}
		return null;
	}
	
    /**
     * Gets a basic info instance corresponding with the specified expression.
     * 
     * @param expression the expression for which to get a basic info instance.
     * @return a basic info instance corresponding to the specified expression, or <code>null</code> if no basic info
     * instance exists for the specified expression.
     */
	public static BasicInfo getBasicInfo( String expression )
    {
        if ( expression != null )
        {
            // Only the text after the last dot is compared, so "from.name" resolves to NAME, while
            // an expression ending in a dot compares an empty string and returns null.
            final int dot = expression.lastIndexOf( '.' );
            if ( dot != -1 )
            {
                expression = expression.substring( dot + 1 );
            }
            BasicInfo info = null;
            for ( int i = 0; i < BASIC_STATEMENTS.size(); i++ )
            {
                info = BASIC_STATEMENTS.get( i );
                if ( info.getName().equals( expression ) )
                {
                    return info;
                }
            }
        }
        return null;
    }
}
