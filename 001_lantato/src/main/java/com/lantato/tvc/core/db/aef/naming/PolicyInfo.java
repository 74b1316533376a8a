/*
 * Reads a policy admin object's installation properties together with its state mappings.
 * Properties whose keys start with "state_" each become a StateInfo holding the real state name
 * and its symbolic name. The lookup methods search that array linearly in both directions.
 * paramString adds the states to the AdminInfo text.
 */
package com.lantato.tvc.core.db.aef.naming;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.PropertyUtils.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class PolicyInfo extends AdminInfo
{
	private static final long serialVersionUID = 1L;
	public static final String POLICY_ADMIN_TYPE = "policy";
	public static final String STATE_SYMBOLIC_NAME_PREFIX = "state_";
	private final StateInfo[] states;

	/**
	 * Uses one property listing for both the AdminInfo fields and the states.
	 */
	public static PolicyInfo getInstance(String policyName) throws TVCException
	{
		Map<String, Property> props = PropertyUtils.listPropertiesOn(POLICY_ADMIN_TYPE, policyName);
		return new PolicyInfo(policyName, props);
	}

	protected PolicyInfo(String name, Map<String, Property> props)
	{
		super(POLICY_ADMIN_TYPE, name, props);
		Collection<StateInfo> c = new ArrayList<StateInfo>();
		// States keep the map's iteration order. A property is skipped unless it has both a name
		// and a value.
		for (Iterator<String> i = props.keySet().iterator(); i.hasNext();)
		{
			String key = i.next();
			if (key.startsWith(STATE_SYMBOLIC_NAME_PREFIX))
			{
				Property prop = props.get(key);
				if (prop != null)
				{
					if ((prop.name != null) && (prop.value != null))
					{
						// The property's value is the real state name and its name is the symbolic
						// one. For example, name "state_Review" with value "Review" gives
						// "state_Review:Review".
						c.add(new StateInfo(prop.value, prop.name));
					}
				}
			}
		}

		this.states = c.toArray(new StateInfo[c.size()]);
	}

	protected PolicyInfo(String name, String application, String version, String originalName, String installer, String installedDate,
			StateInfo[] states)
	{
		super(POLICY_ADMIN_TYPE, name, application, version, originalName, installer, installedDate);
		// Stores the array reference as given; states can be null only through this constructor,
		// which is why every reader checks for null.
		this.states = states;
	}

	/**
	 * Returns the first match in array order, or null when nothing matches or there are no states.
	 */
	public String getStateName(String symbolicName)
	{
		if (states != null)
		{
			for (StateInfo state : states)
			{
				if (state.symbolicName.equals(symbolicName))
					return state.name;
			}
		}
		return null;
	}

	public String getSymbolicStateName(String stateName)
	{
		if (states != null)
		{
			for (StateInfo state : states)
			{
				if (state.name.equals(stateName))
					return state.symbolicName;
			}
		}
		return null;
	}

	/**
	 * Returns a new array each call, in the same order as getSymbolicStateNames, and an empty
	 * array when states is null.
	 */
	public String[] getStateNames()
	{
		if (states != null)
		{
			String[] names = new String[states.length];
			for (int i = 0; i < states.length; i++)
			{
				names[i] = states[i].name;
			}
			return names;
		}
		return new String[0];
	}

	public String[] getSymbolicStateNames()
	{
		if (states != null)
		{
			String[] names = new String[states.length];
			for (int i = 0; i < states.length; i++)
			{
				names[i] = states[i].symbolicName;
			}
			return names;
		}
		return new String[0];
	}

	@Override
	public String paramString()
	{
		// Adds ", states=" and the comma-joined "symbolic:name" pairs only when at least one state
		// exists.
		StringBuilder buf = new StringBuilder(super.paramString());
		if ((states != null) && (states.length > 0))
		{
			buf.append(", states=");
			for (int i = 0; i < states.length; i++)
			{
				if (i > 0)
					buf.append(",");
				buf.append(states[i].toString());
			}
		}
		return buf.toString();
	}

	protected class StateInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public final String name;
		public final String symbolicName;

		public StateInfo(String name, String symbolicName)
		{
			this.name = name;
			this.symbolicName = symbolicName;
		}

		@Override
		public String toString()
		{
			return symbolicName + ":" + name;
		}
	}
}
