/*
 * Configures a Query loader. Simple child elements go to the expand type, find limit, where
 * expression and select setters. Each of the five pattern kinds gets its own QueryPatternRule,
 * which gathers repeated item elements into one pattern string.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.impl.Query;
import com.lantato.tvc.core.util.StringUtils;

public class QueryRule extends CreateDataLoaderRule {

    /**
     * Each constant selects one Query pattern setter and, through its name, the XML elements that
     * are read for it.
     */
    private enum PatternType {
    	TYPE, NAME, REVISION, OWNER, VAULT
    }

    private static final class QueryPatternRule extends PatternRule<Query> {

        private final PatternType patternType;

        public QueryPatternRule(PatternType patternType) {
			// Only type and vault patterns are resolved to real names
			super(patternType == PatternType.TYPE || patternType == PatternType.VAULT);
			this.patternType = patternType;
		}

        @Override
        protected void setPattern(Query q, String pattern) {
        	switch (patternType) {
			case TYPE:
				q.setTypePattern(pattern);
				break;
			case NAME:
				q.setNamePattern(pattern);
				break;
			case OWNER:
				q.setOwnerPattern(pattern);
				break;
			case REVISION:
				q.setRevisionPattern(pattern);
				break;
			case VAULT:
				q.setVaultPattern(pattern);
				break;
			default:
				break;
			}
        }

        public static void create(Digester d, PatternType pt, String element) {
        	QueryPatternRule r = new QueryPatternRule(pt);
        	// The element names come from the enum name: VAULT becomes "Vault", so the rule
        	// listens on e/VaultPattern and collects each e/VaultPattern/Vault item. In the same
        	// way, TYPE gives TypePattern with Type items.
        	String p = StringUtils.capitalize(pt.toString().toLowerCase());
        	r.addRulesFor(d, String.format("%s/%sPattern", element, p), p);
        }
    }

	public QueryRule() {
		super(Query.class);
	}

	@Override
	public void addDigesterRules(Digester d, String e) {
		d.addCallMethod(e + "/ExpandType", "setExpandType", 0);
		d.addCallMethod(e + "/FindLimit", "setFindLimit", 0);
		// Limit is an alias for FindLimit; both elements call setFindLimit.
		d.addCallMethod(e + "/Limit", "setFindLimit", 0);

		QueryPatternRule.create(d, PatternType.TYPE, e);
		QueryPatternRule.create(d, PatternType.NAME, e);
		QueryPatternRule.create(d, PatternType.REVISION, e);
		QueryPatternRule.create(d, PatternType.OWNER, e);
		QueryPatternRule.create(d, PatternType.VAULT, e);

		d.addCallMethod(e + "/VaultPattern/Vault", "add", 0);
		d.addCallMethod(e + "/Where", "setWhereExpression", 0);
		d.addCallMethod(e + "/Select", "setIdSelect", 0);
	}
}
