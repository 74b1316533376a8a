/*
 * Fixed set of label rotations kept as a type-safe enumeration. The private constructor makes the
 * five constants the only instances, so they can be compared with ==.
 */
package com.lantato.tvc.core.chart;

public final class Rotation
{
	private static final String NORMAL_NAME = "NORMAL";
	private static final String UP_45_NAME = "UP_45";
	private static final String UP_90_NAME = "UP_90";
	private static final String DOWN_45_NAME = "DOWN_45";
	private static final String DOWN_90_NAME = "DOWN_90";
	
	public static final Rotation NORMAL 		= new Rotation(NORMAL_NAME);
	public static final Rotation UP_45			= new Rotation(UP_45_NAME);
	public static final Rotation UP_90 			= new Rotation(UP_90_NAME);
	public static final Rotation DOWN_45 		= new Rotation(DOWN_45_NAME);
	public static final Rotation DOWN_90 		= new Rotation(DOWN_90_NAME);
	
	/**
	 * Maps a name back to its constant by exact, case-sensitive match. Null or any other string
	 * gives null rather than an exception.
	 */
	public static Rotation valueOf(String name)
	{
		if (name == null)
			return null;
		
		if (name.equals(NORMAL_NAME))
			return NORMAL;
		else if (name.equals(UP_45_NAME))
			return UP_45;
		else if (name.equals(UP_90_NAME))
			return UP_90;
		else if (name.equals(DOWN_45_NAME))
			return DOWN_45;
		else if (name.equals(DOWN_90_NAME))
			return DOWN_90;
		else
			return null;
	}
	
	private String name;
	
	private Rotation(String name)
	{
		this.name = name;
	}
	
	/**
	 * Returns the same name valueOf accepts, so toString and valueOf round-trip.
	 */
	public String toString()
	{
		return name;
	}
}
