/*
 * Carries the event, invocation type, environment variables and argument strings of one trigger
 * run. A null environment or argument array is replaced with an empty one, so callers can iterate
 * without null checks. The isXxxTrigger methods compare the stored type, and toString renders a
 * multi-line dump for logging.
 */
package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.util.StringUtils;

import java.util.Collections;
import java.util.Map;

/**
 * The context for a trigger that is executed on an {@link DomainObject} or a {@link Connection}.
 * Contains arguments and a map with environment variables.
 * 
 */
public class TriggerContext {
	
	private final TriggerEvent event;
	private final TriggerType type;
	private final Map<String, String> env;
	private final String[] args;
	
	public TriggerContext(TriggerEvent event, TriggerType type, Map<String, String> env, String[] args) {
		this.event = event;
		this.type = type;
		
		// A null map becomes an empty map, so getEnv() and the loop in toString never meet null.
		if(env == null) {
			env = Collections.emptyMap();
		}
		this.env = env;
		
		if(args == null) {
			args = StringUtils.EMPTY_STRING_ARRAY;
		}
		
		this.args = args;
	}
	
	/**
	 * Event and type are converted with toString, so both must be non-null here; an empty argument
	 * array prints as <empty>.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder()
			.append("------- Trigger Info -------")
			.append("\nevent=").append(event.toString())
			.append("\ntype=").append(type.toString())
			.append("\nenv={");
			
			for(Map.Entry<String, String> e : env.entrySet()) {
				s.append("\n    ")
				.append(e.getKey())
				.append("='")
				.append(e.getValue())
				.append("'");
			}
			
			s.append("\n}");
			
			s.append("\nargs=");
				
			if(args.length > 0) {
				s.append("[");
					for(String arg : args) {
						s.append("\n    '")
						.append(arg)
						.append("'");
					}
				s.append("\n]");
					
			} else {
				s.append("<empty>");
				
			}
		
		return s.toString();
	}
		
	public String[] getArgs() {
		return this.args;
	}
	
	public TriggerEvent getEvent() {
		return this.event;
	}
	
	public boolean isActionTrigger() {
		return getType() == TriggerType.ACTION;
	}
	
	public boolean isCheckTrigger() {
		return getType() == TriggerType.CHECK;
	}
	
	public boolean isOverrideTrigger() {
		return getType() == TriggerType.OVERRIDE;
	}
	
	public TriggerType getType() {
		return this.type;
	}
	
	public Map<String, String> getEnv() {
		return this.env;
	}
	
	/**
	 * Returns null when the key is absent from the environment.
	 */
	public String getEnv(String key) {
		return getEnv().get(key);
	}
}
