package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.menubar.ComponentRules;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;

import org.xml.sax.Attributes;

/**
 * Rule for the ValidFor-tag. This is the environment for all the rules within
 * that tag, such as Type and State.
 *
 *
 */
public final class ValidForRule extends Rule {

	private String policy;

	@Override
	public void begin(String ns, String n, Attributes attributes) throws TVCException {

		if ("ValidFor".equals(n)) {
			// Assumes a ComponentDef is on top of the stack; the pushed rules become the target
			// for nested Type and State elements until ValidFor ends.
			ComponentDef def = (ComponentDef) getDigester().peek();

			ComponentRules rules = def.getComponentRules();
			getDigester().push(rules);
		} else if ("States".equals(n)) {
			// Remembered so nested State elements are recorded under this policy.
			policy = attributes.getValue("policy");
		}
	}

	@Override
	public void body(String ns, String n, String text) throws TVCException {

		if ("Type".equals(n)) {
			ComponentRules rules = (ComponentRules) getDigester().peek();

			rules.addType(text);
		} else if ("State".equals(n)) {
			ComponentRules rules = (ComponentRules) getDigester().peek();

			rules.addState(policy, text);
		}
	}

	@Override
	public void end(String ns, String n) throws TVCException {

		if ("ValidFor".equals(n)) {
			getDigester().pop();
		} else if ("States".equals(n)) {
			ComponentRules rules = (ComponentRules) getDigester().peek();

			// A States element with a policy but no State children means every state is valid for
			// that policy.
			if (policy != null && !rules.getHasStateRules(policy)) {
				// Make sure there haven't already been state rules, track this
				// by the hasStateRules flag. If none have been found, add one
				// that states the command is always valid.
				rules.addState(policy, "*");
			}
			// Cleared so a later States element without a policy does not inherit this one.
			policy = null;
		}
	}

}
