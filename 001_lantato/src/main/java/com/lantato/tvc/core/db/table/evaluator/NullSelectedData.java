package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.Iterator;

/**
 * This class represents an empty SelectedData object.
 * Useful when there is no need for an actual SelectedData object, but some implementation requires one.
 * This class is on purpose restricted to be singleton.
 */
public class NullSelectedData implements SelectedData
{
	/**
	 * Created once when the class loads; all users share this stateless instance.
	 */
	private static final NullSelectedData INSTANCE = new NullSelectedData();
	
	private NullSelectedData()
	{
		// Prevent instances of this class to be instantiated externally
	}
	
	
	
	public static NullSelectedData getInstance()
	{
		return INSTANCE;
	}
	
	
	

	public int getDataType(String statement)
	{
		return 0;
	}

	

	public int getDataType(Statement statement)
	{
		return 0;
	}
	
	

	public int getDataType(String statement, boolean useExactMatch)
	{
		return 0;
	}
	
	public int getDataType(Statement statement, boolean useExactMatch)
	{
		return 0;
	}
	

	
	public boolean getDefaultUseExactMatch()
	{
		return false;
	}
	
	

	public Iterator<String> getSelectKeys()
	{
		return IteratorUtils2.emptyIterator();
	}
	
	

	public String getSelectValue(String statement)
	{
		return null;
	}

	
	
	public String getSelectValue(Statement statement)
	{
		return null;
	}
	
	

	public String getSelectValue(String statement, boolean useExactMatch)
	{
		return null;
	}



	public String getSelectValue(Statement statement, boolean useExactMatch)
	{
		return null;
	}



	public Iterator<String> getSelectValues(Statement statement)
	{
		return IteratorUtils2.emptyIterator();
	}

	

	public Iterator<String> getSelectValues(String statement)
	{
		return IteratorUtils2.emptyIterator();
	}
	
	

	public Iterator<String> getSelectValues(Statement statement, boolean useExactMatch)
	{
		return IteratorUtils2.emptyIterator();
	}
	
	

	public Iterator<String> getSelectValues(String statement, boolean useExactMatch)
	{
		return IteratorUtils2.emptyIterator();
	}

	
	
	/**
	 * Ignored, so getDefaultUseExactMatch always returns false.
	 */
	public void setDefaultUseExactMatch(boolean useExactMatch)
	{
		// Do nothing, this class is always empty
	}
	
	

	public boolean isEmpty()
	{
		return true;
	}
}
