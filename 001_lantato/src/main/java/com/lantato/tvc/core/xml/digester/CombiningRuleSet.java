package com.lantato.tvc.core.xml.digester;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.RuleSet;

public final class CombiningRuleSet implements RuleSet {

	private final RuleSet[] ruleSets;
	private final String namespaceURI;
	
	public CombiningRuleSet(RuleSet... ruleSets) {
		this(null, ruleSets);
	}
	
	/**
	 * The namespace URI may be null, but the array of rule sets may not. The array is kept as
	 * given, not copied.
	 */
	public CombiningRuleSet(String namespaceURI, RuleSet... ruleSets) {
		if (ruleSets == null) {
			throw new NullPointerException();
		}
		
		this.namespaceURI = namespaceURI;
		this.ruleSets = ruleSets;
	}
	
	/**
	 * Add the Rule instances of all combined RuleSets to the
	 * specified <code>Digester</code> instance.
	 *
	 * @param d Digester instance to which the new Rule instances
	 *  should be added.
	 */
	@Override
	public void addRuleInstances(Digester d) {
		// Rules are added in the order of the array, so earlier sets register their rules first.
		for (RuleSet ruleSet : ruleSets) {
			ruleSet.addRuleInstances(d);
		}
	}

	/**
	 * Return the namespace URI for which the rules in this RuleSet
	 * will be registered.
	 *
	 * @return the namespace URI for these rules.
	 */
	@Override
	public String getNamespaceURI() {
		return namespaceURI;
	}
}
