/*
 * Names a workspace by its kind (role, group or person) and its name. The pair is fixed at
 * construction, and the class converts between the kind codes and their words.
 */
package com.lantato.tvc.core.db.filter;

import java.io.Serializable;

public class WorkspaceDef implements Comparable<WorkspaceDef>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_ROLE = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_PERSON = 3;

	private final int type;
	private final String name;

	WorkspaceDef(int type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + paramString() + "]";
	}

	protected String paramString() {
		return "type=" + typeOf(type) + ", name=" + name;
	}

	/**
	 * Built from "type.name", so two instances that compare as equal share a hash.
	 */
	@Override
	public int hashCode() {
		return (type + "." + name).hashCode();
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!WorkspaceDef.class.isAssignableFrom(o.getClass()))
			return false;
		return compareTo((WorkspaceDef) o) == 0;
	}

	/**
	 * Type is compared first, then name, with the argument as the left operand. The result is 0
	 * only when both type and name match.
	 */
	@Override
	public int compareTo(WorkspaceDef w) {
		int i = w.type - this.type;
		if (i != 0)
			return i;
		return w.name.compareTo(this.name);
	}

	public static String typeOf(int type) {
		switch (type) {
		case TYPE_ROLE:
			return "role";
		case TYPE_GROUP:
			return "group";
		case TYPE_PERSON:
			return "person";
		default:
			return "unknown";
		}
	}

	/**
	 * Matching ignores case; any other word gives -1, which typeOf renders as "unknown".
	 */
	public static int toType(String type) {
		if ("role".equalsIgnoreCase(type))
			return TYPE_ROLE;
		else if ("group".equalsIgnoreCase(type))
			return TYPE_GROUP;
		else if ("person".equalsIgnoreCase(type))
			return TYPE_PERSON;
		else
			return -1;
	}
}
