/*
 * Fixed set of three initial expansion modes with lookup by name. Each private constructor call
 * registers its instance in a shared map under its name.
 */
package com.lantato.tvc.core.structure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ExpansionMode {

	/**
	 * This must be declared before the constants, because static initializers run in text order
	 * and the constructors write into this map.
	 */
	private static final Map<String, ExpansionMode> INSTANCES = new HashMap<String, ExpansionMode>();
	
	public static final ExpansionMode NONE = new ExpansionMode("NONE");
	
	public static final ExpansionMode FIRST = new ExpansionMode("FIRST");
	
	public static final ExpansionMode ALL = new ExpansionMode("ALL");
	
	/**
	 * Lookup upper-cases the input, so it ignores case. Null input and unknown names both give
	 * null.
	 */
	public static ExpansionMode valueOf(String s){
		if (s == null){
			return null;
		}
		return INSTANCES.get(s.toUpperCase());
	}
	
	public static Iterator<ExpansionMode> values(){
		return INSTANCES.values().iterator();
	}
	
	private final String name;
	
	private ExpansionMode(String name){
		this.name = name;
		INSTANCES.put(name, this);
	}
	
	public String toString(){
		return name;
	}
}
