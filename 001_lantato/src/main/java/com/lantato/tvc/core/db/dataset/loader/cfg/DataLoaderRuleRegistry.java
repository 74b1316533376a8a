/*
 * Keeps a registry of digester rules keyed by XML element name and turns it into a rule set for
 * parsing data set files. The defaults are registered when the Registry is built, and register
 * adds entries afterwards. Each getRuleSet call returns a new rule set. That rule set installs a
 * DataSet rule that sets the parameterizable flag on the DataSetImpl root, then one rule per
 * registered element matched at any depth, plus extra child rules from rules that implement
 * DigesterConfigurator. The registry itself is created lazily and shared through getInstance.
 */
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

/**
 * Manages the digester rules needed to parse the standard TVC data loader XML format.
 *
 */
public class DataLoaderRuleRegistry {
	private static DataLoaderRuleRegistry instance;
	private final Registry<Rule> ruleRegistry;

	private DataLoaderRuleRegistry() {
		this.ruleRegistry = new Registry<Rule>(Rule.class, "tvc.core.dataLoader") {
			@Override
			protected void registerDefaults() {
				// Subclasses of CreateDataLoaderRule add attributes or child rules specific to
				// their element, while a plain CreateDataLoaderRule only creates the given loader
				// type.
				register("Source", new SourceRule());
				register("PersonObject", new CreateDataLoaderRule(PersonObject.class));
				register("UserOrganizations", new CreateDataLoaderRule(
						MemberOfOrganizations.class));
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
				// With a null type, a Java element must name its loader class through className;
				// otherwise createDataLoader throws.
				register("Java", new CreateDataLoaderRule(null));
				register("Intersection", new IntersectionRule());
				register("Union", new UnionRule());
				register("Complement", new ComplementRule());
				register("DoPrivileged", new CreateDataLoaderRule(DoPrivileged.class));
				register("MQL", new MQLRule());
				register("LatestInState", new LatestInStateRule());
				register("ExaleadQuery", new ExaleadQueryRule(ExaleadQuery.class) );
			}
		};
	}

	/**
	 * The registry is read when addRuleInstances runs, not when getRuleSet is called, so a rule
	 * registered in between is still installed.
	 */
	public void register(String element, Rule rule) {
		this.ruleRegistry.register(element, rule);
	}

	public RuleSet getRuleSet() {
		return new RuleSet() {
			public String getNamespaceURI() {
				return null;
			}

			public void addRuleInstances(Digester digester) {
				digester.addRule("DataSet", new Rule() {
					@Override
					public void begin(String namespace, String name, Attributes attributes)
							throws Exception {
						// The root object is the DataSetImpl created by the factory's loader. The
						// current flag is passed as the fallback, so an attribute value that
						// isTrue does not accept keeps the current value.
						DataSetImpl root = (DataSetImpl) getDigester().getRoot();
						String parameterizable = attributes.getValue("parameterizable");
						if (parameterizable != null) {
							root.setParameterizable(StringUtils.isTrue(parameterizable, root
									.isParameterizable()));
						}
					}
				});
				
				for (Iterator<String> itr = ruleRegistry.keys(); itr.hasNext();) {
					String type = itr.next();
					Rule rule = ruleRegistry.get(type);
					// A key without a rule is skipped, so no null rule is ever added to the
					// digester.
					if (rule == null) {
						continue;
					}
					String element = "*/" + type;
					digester.addRule(element, rule);
					if (rule instanceof DigesterConfigurator) {
						((DigesterConfigurator) rule).addDigesterRules(digester, element);
					}
				}
			}
		};
	}

	/**
	 * The instance is created on first use and checked again under the class lock, so that two
	 * first calls do not both construct it.
	 */
	public static DataLoaderRuleRegistry getInstance() {
		if (instance == null) {
			synchronized (DataLoaderRuleRegistry.class) {
				if (null == instance) {
					instance = new DataLoaderRuleRegistry();
				}
			}
		}
		return instance;
	}
}
