/*
 * Rule-based grouping: rules are tried in the order they were added, and the first whose
 * MappingRule matches decides the group, either a fixed Value or the result of a sub-mapper. A
 * value that no rule matches goes to the unmatched group if one is set, or is returned unchanged.
 */
package com.lantato.tvc.core.chart.mapper;

import com.lantato.tvc.core.chart.MappingRule;
import com.lantato.tvc.core.chart.TextValue;
import com.lantato.tvc.core.chart.Value;
import com.lantato.tvc.core.chart.ValueMapper;

import java.util.ArrayList;
import java.util.List;

public class DefaultValueMapper
	implements ValueMapper
{
	private final List<Entry> rules;
	private Value unmatchedGroup;
	
	public DefaultValueMapper()
	{
		rules = new ArrayList<Entry>();
	}
	
	public DefaultValueMapper(Value group, MappingRule rule)
	{
		this();
		addRule(group, rule);
	}
	
	/**
	 * Pairs groups[i] with rules[i]. Null arrays throw NullPointerException and unequal lengths
	 * throw IllegalArgumentException; a null element fails inside addRule, leaving the earlier
	 * pairs already added.
	 */
	public DefaultValueMapper(Value[] groups, MappingRule[] rules)
	{
		this();
		
		if (groups == null)
			throw new NullPointerException();
		
		if (rules == null)
			throw new NullPointerException();
		
		if (groups.length != rules.length)
			throw new IllegalArgumentException();
		
		for (int i = 0; i < groups.length; i++)
			addRule(groups[i], rules[i]);
	}
	
	public boolean hasRules()
	{
		return !rules.isEmpty();
	}
	
	public Value getGroup(Value value)
	{
		Entry entry;
		
		// First match wins, so a broad rule added early hides later rules for the values it
		// covers.
		for (int i = 0; i < rules.size(); i++)
		{
			entry = rules.get(i);
			if (entry.match(value))
				return entry.getGroup(value);
		}
		
		// Without an unmatched group, the input itself is the group, so each unmatched value stays
		// its own group.
		if (unmatchedGroup != null)
			return unmatchedGroup;
		else
			return value;
	}
	
	/**
	 * Wraps the label in a TextValue; a null label makes that constructor throw
	 * NullPointerException.
	 */
	public void addRule(String group, MappingRule rule)
	{
		addRule(new TextValue(group), rule);
	}
	
	public void addRule(Value group, MappingRule rule)
	{
		if (group == null)
			throw new NullPointerException();
		
		if (rule == null)
			throw new NullPointerException();
		
		rules.add(new RuleAndGroup(group, rule));
	}
	
	public void addRule(ValueMapper subMapper, MappingRule rule)
	{
		if (subMapper == null)
			throw new NullPointerException();
		
		if (rule == null)
			throw new NullPointerException();
		
		rules.add(new RuleAndMapper(subMapper, rule));
	}
	
	/**
	 * Passing null restores the pass-through behaviour for unmatched values.
	 */
	public void setUnmatchedGroup(Value unmatchedGroup)
	{
		this.unmatchedGroup = unmatchedGroup;
	}
	
	/**
	 * A matching rule paired with the way its group is produced.
	 */
	private static interface Entry
	{
		public boolean match(Value value);
		
		public Value getGroup(Value value);
	}
	
	private static class RuleAndGroup
		implements Entry
	{
		private final MappingRule rule;
		private final Value group;
		
		private RuleAndGroup(Value group, MappingRule rule)
		{
			if (group == null)
				throw new NullPointerException();
			
			if (rule == null)
				throw new NullPointerException();
			
			this.group = group;
			this.rule = rule;
		}
		
		public boolean match(Value value)
		{
			return rule.match(value);
		}
		
		/**
		 * Ignores the input and always returns the fixed group.
		 */
		public Value getGroup(Value value)
		{
			return group;
		}
	}
	
	private static class RuleAndMapper
		implements Entry
	{
		private final MappingRule rule;
		private final ValueMapper mapper;
		
		private RuleAndMapper(ValueMapper mapper, MappingRule rule)
		{
			if (mapper == null)
				throw new NullPointerException();
			
			if (rule == null)
				throw new NullPointerException();
			
			this.mapper = mapper;
			this.rule = rule;
		}
		
		public boolean match(Value value)
		{
			return rule.match(value);
		}
		
		/**
		 * The sub-mapper's result is returned as is, so a null from it becomes the final group.
		 */
		public Value getGroup(Value value)
		{
			return mapper.getGroup(value);
		}
	}
}
