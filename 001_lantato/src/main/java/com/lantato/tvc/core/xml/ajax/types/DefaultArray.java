package com.lantato.tvc.core.xml.ajax.types;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.xml.ajax.DataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Backed by an ArrayList that accepts null items. item, setItem and removeItem throw
 * IndexOutOfBoundsException outside 0 to length() - 1.
 */
public class DefaultArray implements Array
{
	private final List<DataType> data = new ArrayList<DataType>();
	
	public Iterator<DataType> iterator()
	{
		return data.iterator();
	}
	
	public void add(Collection<String> list) {
		if (list == null) {
			// A null argument is rejected and nothing is added. An empty collection adds nothing.
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for (String item : list) {
			// A null string becomes a null item rather than a literal, so item() can return null
			// for entries added this way.
			addItem(item != null ? new DefaultLiteral(item) : null);
		}
	}
	
	/**
	 * Adds the contents of the String array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(String[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(String element : array) {
			addItem(element != null ? new DefaultLiteral(element) : null);
		}
	}
	
	/**
	 * Adds the contents of the boolean array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(boolean[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(boolean element : array) {
			// The boxed argument selects the Boolean constructor, so each item holds "true" or
			// "false" with TYPE_BOOL.
			addItem(new DefaultLiteral(element ? Boolean.TRUE : Boolean.FALSE));
		}
	}
	
	/**
	 * Adds the contents of the byte array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(byte[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(byte element : array) {
			// Boxing selects the Byte constructor, which gives the same text and TYPE_BYTE as the
			// primitive one would.
			addItem(new DefaultLiteral(Byte.valueOf(element)));
		}
	}
	
	/**
	 * Adds the contents of the short array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(short[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(short element : array) {
			addItem(new DefaultLiteral(Short.valueOf(element)));
		}
	}
	
	/**
	 * Adds the contents of the char array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(char[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(char element : array) {
			addItem(new DefaultLiteral(Character.valueOf(element)));
		}
	}
	
	/**
	 * Adds the contents of the int array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(int[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(int element : array) {
			addItem(new DefaultLiteral(Integer.valueOf(element)));
		}
	}
	
	/**
	 * Adds the contents of the long array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(long[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(long element : array) {
			addItem(new DefaultLiteral(Long.valueOf(element)));
		}
	}
	
	/**
	 * Adds the contents of the float array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(float[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(float element : array) {
			addItem(new DefaultLiteral(new Float(element)));
		}
	}
	
	/**
	 * Adds the contents of the double array to this data array.
	 * 
	 * @param array the array to add to this array
	 */
	public void add(double[] array) {
		if (array == null) {
			throw new IllegalArgumentException("argumnet may not be null");
		}
		
		for(double element : array) {
			addItem(new DefaultLiteral(new Double(element)));
		}
	}


	public int length() {
		return data.size();
	}

	public DataType item(int index) {
		return data.get(index);
	}

	public void setItem(int index, DataType item) {
		data.set(index, item);
	}

	public void addItem(DataType item) {
		data.add(item);
	}
	
	public void removeItem(int index) {
		data.remove(index);
	}
	
	public String toString()
	{
		return data.toString();
	}
	
	public boolean equals(Object o)
	{
        if (o == this)
        {
            return true;
        }
        else if (o instanceof DefaultArray)
        {
            DefaultArray other = (DefaultArray)o;
            // Equal only to another DefaultArray with the same items in the same order. An Array
            // of another class never matches.
            return ObjectUtils.equals(data, other.data);
        }
        else
        {
            return false;
        }
	}
	
	public int hashCode()
	{
		// Derived from the same list as equals, so equal arrays hash alike.
		return data.hashCode();
	}
	
	public String description()
	{
		return "array";
	}
}
