/*
 * Holds the type and lifecycle-state rules that decide whether a component applies to an object.
 * addType and addState build the rules: they resolve names through Naming and silently drop blank
 * or unknown input. makeReadOnly then freezes them. testType and testState check a given type or
 * policy/state against the rules, and an empty rule set passes every test. The value "*" acts as a
 * wildcard, both as a policy key and as a state.
 */
package com.lantato.tvc.core.gui.menubar;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ComponentRules {

	private static final String					UNKNOWN_POLICY			=				"*";
	private static final String					ANY_STATE				=				"*";
		
	private Collection<String>					types;
	/**
	 * Maps a resolved policy name to its allowed state names. Blank, wildcard and unknown policies
	 * all share the "*" key, and a bucket that holds "*" allows any state.
	 */
	private Map<String,Collection<String>>		states;
	private boolean								readOnly;
		
	
	public boolean hasRules() {
		return getHasTypeRules() || getHasStateRules();
	}
	
	public boolean getHasTypeRules() {
		return !CollectionUtils.isEmpty(types);
	}
	
	public boolean getHasStateRules() {
		return states != null && !states.isEmpty();
	}
	
	/**
	 * Resolves the policy name first. It then looks up that policy's own bucket if the policy
	 * exists, and the "*" bucket otherwise, and returns true only if the chosen bucket is present.
	 */
	public boolean getHasStateRules(String policy) throws TVCException {
		if (states == null || states.isEmpty()) {
			return false;
		} else {
			policy 							= (Naming.getInstance().getRealName(policy, policy));
			Collection<String> list			;
			if (PolicyInfo.exists(policy)) {
				list = states.get(policy);
			} else {
				list = states.get(UNKNOWN_POLICY);
			}
			return list != null;
		}
	}

	public synchronized void makeReadOnly() {
		readOnly = true;
	}
	
	/**
	 * Blank names are skipped and the set drops repeated types. Once the rules are read-only, this
	 * throws IllegalStateException.
	 */
	public synchronized void addType(String type) throws TVCException {
		ensureWriteable();
		
		if (!StringUtils.isOnlyWhitespaceOrEmpty(type)) {		
			type 					= Naming.getInstance().getRealName(type, type);
			
			if (TypeInfo.exists(type)) { //Unknown types are ignored silently
				if (this.types == null)  this.types = new HashSet<String>();
				types.add(type);
			}
		}		
	}

	public synchronized void addState(String policy, String state) throws TVCException {
		ensureWriteable();
		
		if (StringUtils.isOnlyWhitespaceOrEmpty(state)) {
			return;
		} else if (ANY_STATE.equals(state)) {
			// Use the constant itself so that the identity checks below match
			state 			=			ANY_STATE;
		}
		
		// Example: addState("", "Frozen") stores "Frozen" unresolved under "*", and so does a call
		// for an unknown policy. For a known policy, the state is mapped through PolicyInfo, and
		// the given name is kept if that mapping yields nothing.
		if (StringUtils.isOnlyWhitespaceOrEmpty(policy) || policy.equals(ANY_STATE)) {
			policy 			=			UNKNOWN_POLICY;
		} else {
			policy 			= 			Naming.getInstance().getRealName(policy, policy);
			if (PolicyInfo.exists(policy)) {
				if (state != ANY_STATE) {
					String resolved = PolicyInfo.getInstance(policy).getStateName(state);
					if (!StringUtils.isOnlyWhitespaceOrEmpty(resolved)) { //Fail silently if null
						state 			=		resolved;
					}
				}
			} else {
				policy = UNKNOWN_POLICY;
			}			
		}
		
		if (states == null) {
			states = new HashMap<String,Collection<String>>();
		}
		
		Collection<String> c 	=		states.get(policy);
		if (c == null) {
			states.put(policy, c = new HashSet<String>());
		}
		
		// A wildcard replaces whatever the bucket held, so addState(p, "A") followed by
		// addState(p, "*") leaves only {"*"}. A specific state added later sits beside the
		// wildcard.
		if (state != ANY_STATE) {
			c.add(state);
		} else {
			c.clear();
			c.add(ANY_STATE);
		}
	}


	/**
	 * Every state passes when there are no state rules. The exact policy bucket is tried before
	 * the "*" bucket. policyName is used as given, without Naming resolution, so it must already
	 * match a stored resolved key.
	 */
	public boolean testState(String policyName, String stateName) {		
		if (states == null || states.isEmpty()) {
			return true;
		} else {
			Collection<String> list;
			
			//Test known policies
			list = states.get(policyName);
			if (list != null && (list.contains(ANY_STATE) || list.contains(stateName))) {
				return true;
			}
			
			//Test unknown policy/state 
			list = states.get(UNKNOWN_POLICY);
			if (list != null && (list.contains(ANY_STATE) || list.contains(stateName))) {
				return true;
			}
			
			return false;
			
		}
	
	}

	/**
	 * Passes when no types are set. Otherwise the given type must derive from at least one stored
	 * type, as reported by TypeInfo.
	 */
	public boolean testType(String typeName) throws TVCException {
		if (!CollectionUtils.isEmpty(types)) {
			TypeInfo typeInfo				=	TypeInfo.getInstance(typeName);
			for (String type : types) {
				if (typeInfo.isDerivedFrom(type)) {
					return true;
				}
			}
			return false;
		}
		
		return true;
	}

	/**
	 * Guards both mutators, so once makeReadOnly has run, any later addType or addState call
	 * fails.
	 */
	private void ensureWriteable() {
		if (readOnly) throw new IllegalStateException("instance is readonly!");
	}

	/**
	 * Prints "N/A" for a collection that was never created. Entry order follows hash iteration,
	 * e.g. ComponentRules[types={A}, states={*={*}}].
	 */
	public String toString() {
		
		StringBuilder s = new StringBuilder();
		
		s.append("ComponentRules[");
		
		s.append("types=");
		if (types != null) {
			s.append("{").append(StringUtils.concat(types,", ")).append("}");
		} else {
			s.append("N/A");
		}

		s.append(", ");
		s.append("states=");
		if (states != null) {
			s.append("{");
			
			Iterator<String> itr	=		states.keySet().iterator();
			while (itr.hasNext()) {
				
				String key						=		itr.next();
				Collection<String> values		=		states.get(key);
				
				s.append(key).append("={").append(StringUtils.concat(values,", ")).append("}");

				if (itr.hasNext())
					s.append(", ");
			}

			s.append("}");
			
		} else {
			s.append("N/A");
		}
		
		s.append("]");
		
		return s.toString();
		
	}

	
}
