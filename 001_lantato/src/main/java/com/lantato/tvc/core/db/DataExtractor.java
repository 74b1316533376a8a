/*
 * Gathers ids and select statements and then runs them in a single EvaluatorUtils.doSelect call,
 * wrapping the per-id result map in Result. Setters and add methods return this so calls can be
 * chained, and null arguments or null elements are ignored. reset restores the defaults: select on
 * business objects, no exact match, and strip ending value on. State persists after perform, so a
 * caller reusing an instance must clear or reset it between queries.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.table.evaluator.EvaluatorUtils;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.util.StringList;

public final class DataExtractor
{
	/**
	 * A HashSet, so an id added twice is queried once and insertion order is not kept.
	 */
	private final Set<String> ids = new HashSet<String>();
	/**
	 * A list that keeps insertion order and duplicates. getSelect indexes into it, which costs
	 * time linear in the index.
	 */
	private final List<String> selects = new LinkedList<String>();
	private boolean selectOnBusinessObjects;
	private boolean exactMatch;
	private boolean stripEndingValue;

	public DataExtractor()
	{
		reset();
	}
	
	public void reset()
	{
		clearIds();
		clearStatements();
		this.selectOnBusinessObjects = true;
		this.exactMatch = false;
		this.stripEndingValue = true;
	}

	public DataExtractor setUseExactMatch( boolean value )
	{
		this.exactMatch = value;
		return this;
	}

	public DataExtractor setStripEndingValue( boolean value )
	{
		this.stripEndingValue = value;
		return this;
	}
	
	/**
	 * This setter and setSelectOnBusinessObjects write the same flag, so the last call wins.
	 * setSelectOnRelationships(true) equals setSelectOnBusinessObjects(false).
	 */
	public DataExtractor setSelectOnRelationships( boolean value )
	{
		selectOnBusinessObjects = !value;
		return this;
	}
	
	public DataExtractor setSelectOnBusinessObjects( boolean value )
	{
		selectOnBusinessObjects = value;
		return this;
	}

	public DataExtractor addId( StringList ids )
	{
		if ( ids != null )
		{
			for ( int i = 0; i < ids.size(); i++ )
			{
				addIdImpl( (String)ids.get( i ) );
			}
		}
		return this;
	}
	
	public DataExtractor addId( Iterable<String> ids )
	{
		if ( ids != null )
		{
			for ( String id : ids )
			{
				addIdImpl( id );
			}
		}
		return this;
	}
	
	public DataExtractor addId( String... ids )
	{
		if ( ids != null )
		{
			for ( String id : ids )
			{
				addIdImpl( id );
			}
		}
		return this;
	}
	
	private void addIdImpl( String id )
	{
		if ( id != null )
		{
			ids.add( id );
		}
	}
	
	public DataExtractor clearIds()
	{
		ids.clear();
		return this;
	}
	
	public int getIdCount()
	{
		return ids.size();
	}
	
	public DataExtractor addStatement( StringList sl )
	{
		if ( sl != null )
		{
			for ( int i = 0; i < sl.size(); i++ )
			{
				addStatementImpl( (String)sl.get( i ) );
			}
		}
		return this;
	}
	
	public DataExtractor addAttribute( SymbolicName... attributes )
	{
		if ( attributes != null )
		{
			for ( SymbolicName attribute : attributes )
			{
				addStatementImpl( SelectUtils.toAttributeSelect( attribute.get() ) );
			}
		}
		return this;
	}
	
	public DataExtractor addAttribute( String... attributes )
	{
		if ( attributes != null )
		{
			Naming naming = Naming.getInstance(); 
			for ( String attribute : attributes )
			{
				if ( attribute != null )
				{
					try
					{
						// The real name is looked up through Naming with the given name as its
						// default. If the lookup throws TVCException, the name as given is used
						// for the select.
						addStatementImpl( SelectUtils.toAttributeSelect( naming.getRealName( attribute, attribute ) ) );
					}
					catch ( TVCException e )
					{
						addStatementImpl( SelectUtils.toAttributeSelect( attribute ) );
					}
				}
			}
		}
		return this;
	}

	public DataExtractor addStatement( Statement... statements )
	{
		if ( statements != null )
		{
			for ( Statement statement : statements )
			{
				if ( statement != null )
				{
					addStatementImpl( statement.getStatement() );
				}
			}
		}
		return this;
	}
	
	public DataExtractor addStatement( ParsedStatement... statements )
	{
		if ( statements != null )
		{
			for ( ParsedStatement ps : statements )
			{
				if ( ps != null )
				{
					// Adds the statement text of the object returned by get() on the parsed
					// statement.
					addStatementImpl( ps.get().getStatement() );
				}
			}
		}
		return this;
	}
	
	public DataExtractor addStatements( Iterable<String> selects )
	{
		if ( selects != null )
		{
			for ( String select : selects )
			{
				addStatementImpl( select );
			}
		}
		return this;
	}
	
	public DataExtractor addStatement( String... selects )
	{
		if ( selects != null )
		{
			for ( String select : selects )
			{
				addStatementImpl( select );
			}
		}
		return this;
	}

	private void addStatementImpl( String select )
	{
		if ( select != null )
		{
			selects.add( select );
		}
	}
	
	public DataExtractor clearStatements()
	{
		selects.clear();
		return this;
	}
	
	/**
	 * An index out of range returns null instead of throwing.
	 */
	public String getSelect( int index )
	{
		if ( index >= 0 && index < selects.size() )
		{
			return selects.get( index );
		}
		return null;
	}
	
	public int getSelectCount()
	{
		return selects.size();
	}
	
	public Result perform() throws TVCException
	{
		// The collected ids, selects and flags are passed as they are, and nothing is cleared
		// afterwards.
		return new Result( EvaluatorUtils.doSelect( ids, selects, selectOnBusinessObjects, exactMatch, stripEndingValue ) );
	}
	
	public static final class Result implements Iterable<SelectedData>
	{
		/**
		 * Keyed by id as returned by doSelect. getSelectedData(id) returns null for an id that is
		 * not in the map.
		 */
		private final Map<String, SelectedData> values;
		
		private Result( Map<String, SelectedData> values )
		{
			this.values = values;
		}
		
		public int getSize()
		{
			return values.size();
		}
		
		public SelectedData getSelectedData( String id )
		{
			return values.get( id );
		}
		
		public Iterator<String> getIds()
		{
			return values.keySet().iterator();
		}
		
		public Iterator<SelectedData> getSelectedData()
		{
			return values.values().iterator();
		}

		/**
		 * For-each over a Result yields SelectedData values; getIds gives the keys.
		 */
		public Iterator<SelectedData> iterator()
		{
			return getSelectedData();
		}
	}
}
