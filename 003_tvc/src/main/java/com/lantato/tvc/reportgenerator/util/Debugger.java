/*
 * Builds an indented text dump of name=value pairs, one per line, with nested blocks in braces
 * indented four spaces per level. Objects that implement Debuggable write their own fields into
 * the same Debugger, so the nesting follows the object graph. toString closes any blocks left
 * open.
 */
package com.lantato.tvc.reportgenerator.util;

public final class Debugger 
{
	private final static char[] CHARS={' ',' ',' ',' '};
	private final StringBuilder buf;
	private int indent;
	
	public Debugger()
	{
		buf=new StringBuilder();
		indent=0;
	}
	public Debugger incrIndent()
	{
		indent++;
		return this;
	}
	public Debugger decrIndent()
	{
		indent--;
		return this;
	}
	public Debugger add(String name,int value)
	{
		indent();
		buf.append(name).append("=").append(value);
		return this;
	}
	public Debugger add(String name,boolean value)
	{
		indent();
		buf.append(name).append("=").append(value);
		return this;
	}
	public Debugger add(String name,double value)
	{
		indent();
		buf.append(name).append("=").append(value);
		return this;
	}
	public Debugger add(String name,String value)
	{
		indent();
		buf.append(name).append("=").append(value);
		return this;
	}
	public Debugger add(String name,Object value)
	{
		indent();
		buf.append(name).append("=");
		if(value==null)
		{
			buf.append("<null>");
		}
		else if(value instanceof Debuggable)
		{
			buf.append("{");
			incrIndent();
			((Debuggable)value).debug(this);
			decrIndent();
			indent();
			buf.append("}");
		}
		else
		{
			buf.append(value.toString());
		}
		return this;
	}
	public Debugger start(String name)
	{
		indent();
		buf.append(name).append("={");
		incrIndent();
		return this;
	}
	public Debugger end()
	{
		decrIndent();
		indent();
		buf.append("}");
		return this;
	}
	/**
	 * Starts a new line except before the first entry, then pads with four spaces per indent
	 * level.
	 */
	private void indent()
	{
		if(buf.length()>0)buf.append("\n");
		for(int i=0;i<indent;i++)buf.append(CHARS);
	}
	/**
	 * For example, start("a") then add("x",1) yields "a={", "    x=1" and "}" on three lines.
	 * Closing the blocks resets the indent to zero, so any later add starts at the outer level.
	 */
	public String toString()
	{
		while(indent>0)end();
		String ret=buf.toString();
		return ret;
	}
	
	public static String debug(Debuggable d)
	{
		Debugger dbg=new Debugger();
		d.debug(dbg);
		return dbg.toString();
	}
	public interface Debuggable
	{
		public void debug(Debugger dbg);
	}
}
