package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.db.dataset.impl.DataSetImpl;
import com.lantato.tvc.core.db.dataset.loader.impl.CompanyObject;
import com.lantato.tvc.core.db.dataset.loader.impl.DoPrivileged;
import com.lantato.tvc.core.db.dataset.loader.impl.EndItems;
import com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery;
import com.lantato.tvc.core.db.dataset.loader.impl.Flatten;
import com.lantato.tvc.core.db.dataset.loader.impl.MemberOfOrganizations;
import com.lantato.tvc.core.db.dataset.loader.impl.PersonObject;
import com.lantato.tvc.core.db.dataset.loader.impl.RemoveRoots;
import com.lantato.tvc.core.util.Registry;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;

import org.xml.sax.Attributes;

public class DataLoaderRuleRegistry {
	
	private static DataLoaderRuleRegistry instance;
	
	/**
	 * Element names are the keys; several plain loaders share CreateDataLoaderRule with different
	 * loader classes.
	 */
	private final Registry<Rule> ruleRegistry = new Registry<Rule>(Rule.class, "tvc.core.dataLoader") {
		@Override
		protected void registerDefaults() {
			register("Source", new SourceRule());
			register("PersonObject", new CreateDataLoaderRule(PersonObject.class));
			register("UserOrganizations", new CreateDataLoaderRule(MemberOfOrganizations.class));
			register("CompanyObject", new CreateDataLoaderRule(CompanyObject.class));
			register("Flatten", new CreateDataLoaderRule(Flatten.class));
			register("Structure", new ToStructureRule());
			register("DataSetRef", new DataSetRefRule());
			register("RemoveRoots", new CreateDataLoaderRule(RemoveRoots.class));
			register("RemoveDuplicates", new RemoveDuplicatesRule());
			register("EndItems", new CreateDataLoaderRule(EndItems.class));
			register("Dashboard", new DashboardRule());
			register("Filter", new FilterRule());
			register("Expand", new ExpansionRule());
			register("Inquiry", new InquiryRule());
			register("JPO", new JPORule());
			register("Query", new QueryRule());
			register("Select", new SelectRule());
			// A null class is passed for Java elements, unlike the other CreateDataLoaderRule
			// registrations.
			register("Java", new CreateDataLoaderRule(null));
			register("Intersection", new IntersectionRule());
			register("Union", new UnionRule());
			register("Complement", new ComplementRule());
			register("DoPrivileged", new CreateDataLoaderRule(DoPrivileged.class));
			register("MQL", new MQLRule());
			register("LatestInState", new LatestInStateRule());
			register("ExaleadQuery", new ExaleadQueryRule(ExaleadQuery.class));
			register("SecurityContext", new SecurityContextRule());
			register("ConditionallyInclude", new ConditionallyIncludeRule());
		}
	};
		
	private DataLoaderRuleRegistry() {
	}

	/**
	 * Adds a rule for an element name to the same registry that holds the defaults.
	 */
	public void register(String element, Rule rule) {
		ruleRegistry.register(element, rule);
	}
	
	/**
	 * A new RuleSet is created on each call, and it has no namespace.
	 */
	public RuleSet getRuleSet() {

		return new RuleSet() {

			@Override
			public String getNamespaceURI() {
				return null;
			}			
					
			@Override
			public void addRuleInstances(Digester digester) {
				
				digester.addRule("DataSet", new Rule() {
					
					@Override
					public void begin(String namespace, String name, Attributes attributes)
							throws Exception {
						
						// The digester root must be a DataSetImpl, or the cast fails.
						DataSetImpl root = (DataSetImpl)getDigester().getRoot();
						
						String value = attributes.getValue("parameterizable");
						
						// parameterizable is changed only when the attribute is present; an
						// unrecognised value falls back to the root's current setting.
						if (value != null) {
							root.setParameterizable(StringUtils.isTrue(value, root.isParameterizable()));	
						}
					}
				});
				
				Iterator<String> itr = ruleRegistry.keys();
				
				while (itr.hasNext()) {
					String type = itr.next();
					Rule rule = ruleRegistry.get(type);
					// Keys with no rule are skipped, so no null rule is added to the digester.
					if (rule == null) {
						continue;
					}
					String element = "*/" + type;
					digester.addRule(element, rule);
					
					// Rules that are also DigesterConfigurator add their own rules under the same
					// pattern, after the main rule.
					if (rule instanceof DigesterConfigurator) {
						((DigesterConfigurator)rule).addDigesterRules(digester, element);
					}
				}
			}
		};
	}
	
	public static DataLoaderRuleRegistry getInstance() {
		// The null check is repeated inside the lock so that two threads that both saw null create
		// only one instance.
		if (instance == null) {
			synchronized (DataLoaderRuleRegistry.class) {
				if (instance == null) {
					instance = new DataLoaderRuleRegistry();
				}
			}
		}
		return instance;
	}
}
