/*
 * Maps the child elements of an Expand element to setters on an Expand loader. The text of each
 * simple child goes to its setter, RelationshipPattern and TypePattern are built through
 * PatternRule helpers, and each Filters/Filter child adds one filter.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.impl.Expand;

/**
 * The XML element 'Expand'.
 * 
 */
public class ExpansionRule extends CreateDataLoaderRule {
	public ExpansionRule() {
		super(Expand.class);
	}

	@Override
	public void addDigesterRules(Digester d, String element) {
		d.addCallMethod(element + "/LoadRootInquiry", "setLoadRootInquiry", 0);
		d.addCallMethod(element + "/Depth", "setExpandDepth", 0);
		d.addCallMethod(element + "/From", "setFrom", 0);
		d.addCallMethod(element + "/To", "setTo", 0);

		// The two anonymous PatternRule subclasses differ only in which setter receives the built
		// pattern, so relationship and type patterns are parsed the same way.
		PatternRule<Expand> relPattern = new PatternRule<Expand>() {
			protected void setPattern(Expand e, String pattern) {
				e.setRelPattern(pattern);
			}
		};
		relPattern.addRulesFor(d, element + "/RelationshipPattern", "Relationship");

		PatternRule<Expand> typePattern = new PatternRule<Expand>() {
			protected void setPattern(Expand e, String pattern) {
				e.setTypePattern(pattern);
			}
		};
		typePattern.addRulesFor(d, element + "/TypePattern", "Type");

		d.addCallMethod(element + "/ObjectWhere", "setObjectWhere", 0);
		d.addCallMethod(element + "/RelWhere", "setRelWhere", 0);
		d.addCallMethod(element + "/ExpandMode", "setExpandMode", 0);
		// Here the child element name and the setter name differ: Role text is passed to
		// setFilterOwner.
		d.addCallMethod(element + "/Role", "setFilterOwner", 0);

		d.addCallMethod(element + "/Filters/Filter", "addFilter", 0);
	}
}
