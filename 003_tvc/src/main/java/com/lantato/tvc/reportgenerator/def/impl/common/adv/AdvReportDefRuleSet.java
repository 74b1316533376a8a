package com.lantato.tvc.reportgenerator.def.impl.common.adv;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.reportgenerator.impl.adv.Group;
import com.lantato.tvc.reportgenerator.impl.adv.MQLSection;
import com.lantato.tvc.reportgenerator.impl.adv.TableDataSection;
import com.lantato.tvc.reportgenerator.xml.XMLSpec;

public class AdvReportDefRuleSet implements RuleSet {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addRuleInstances(final Digester d) {
				
		// These parameter-type arrays make addCallMethod convert the element body text before
		// calling the setter, e.g. <Depth>3</Depth> becomes setExpandDepth(Integer 3) and
		// <From>true</From> becomes setFrom(Boolean.TRUE).
		Class[] boolArg = { Boolean.class };
		Class[] intArg = { Integer.class };
		
		//
		// Data-producers
		//
		CreateDataProviderRule cdpr = new CreateDataProviderRule();
		d.addRule("*/DataSet", new CreateDataSetRule());
		
		// One rule instance serves every producer element; it keeps no per-element fields and
		// picks the producer class from the element name in begin.
		d.addRule("*/Flatten", cdpr);
		d.addRule("*/EndItems", cdpr);
		
		d.addRule("*/Filter", cdpr);
		// Maps the usesBusinessObject attribute of <Filter> onto the producer's objectFilter
		// property.
		d.addSetProperties("*/Filter", "usesBusinessObject", "objectFilter");
		// A parameter count of 0 passes the element's body text as the single argument to the
		// method on the object on top of the stack, here the FilteringDP.
		d.addCallMethod("*/Filter/Expression", "setExpression", 0);
		
		d.addRule("*/Java", cdpr);
		d.addRule("*/DataProducer", cdpr);
		
		d.addRule("*/Source", cdpr);
		
		d.addRule("*/Expand", cdpr);
		d.addCallMethod("*/Expand/LoadRootInquiry", "setLoadRootInquiry", 0);
		d.addCallMethod("*/Expand/Depth", "setExpandDepth", 0, intArg);
		d.addCallMethod("*/Expand/From","setFrom", 0, boolArg);
		d.addCallMethod("*/Expand/To", "setTo", 0, boolArg);
		
		// The pattern rule pushes a list while this element is open, so the "add" call on each
		// child appends that child's text to the list rather than to the producer.
		d.addRule("*/Expand/RelationshipPattern", new PatternRule("relPattern"));
		d.addCallMethod("*/Expand/RelationshipPattern/Relationship", "add", 0);
		
		d.addRule("*/Expand/TypePattern", new PatternRule("typePattern"));
		d.addCallMethod("*/Expand/TypePattern/Type", "add", 0);
		
		d.addCallMethod("*/Expand/ObjectWhere", "setObjectWhere");
		d.addCallMethod("*/Expand/RelWhere", "setRelWhere");
		
		d.addRule("*/Inquiry", cdpr);
		d.addCallMethod("*/Inquiry/Name", "setInquiryName", 0);
		
		d.addRule("*/JPO", cdpr);
		d.addCallMethod("*/JPO/Name", "setJpoName", 0);
		d.addCallMethod("*/JPO/Method", "setMethodName", 0);
		
		d.addRule("*/Query", cdpr);	
		d.addCallMethod("*/Query/ExpandType", "setExpandType", 0, boolArg);
		d.addCallMethod("*/Query/FindLimit", "setFindLimit", 0, intArg);
		d.addRule("*/Query/TypePattern", new PatternRule("typePattern"));
		d.addCallMethod("*/Query/TypePattern/Type", "add", 0);
		// false turns off name resolution, so name, revision and owner values reach the producer
		// as written, while type and vault patterns are resolved.
		d.addRule("*/Query/NamePattern", new PatternRule("namePattern", false));
		d.addCallMethod("*/Query/NamePattern/Name", "add", 0);
		d.addRule("*/Query/RevisionPattern", new PatternRule("revisionPattern", false));
		d.addCallMethod("*/Query/RevisionPattern/Revision", "add", 0);
		d.addRule("*/Query/OwnerPattern", new PatternRule("ownerPattern", false));
		d.addCallMethod("*/Query/OwnerPattern/Owner", "add", 0);
		d.addRule("*/Query/VaultPattern", new PatternRule("vaultPattern", true));
		d.addCallMethod("*/Query/VaultPattern/Vault", "add", 0);
		d.addCallMethod("*/Query/Where", "setWhereExpression", 0);
		
		d.addRule("*/Select", cdpr);
		d.addCallMethod("*/Select/Statement", "addStatement", 0);
		
		//
		// Sections
		//
		String tds = "*/TableDataSection";
		// Table data sections are TableDataSection objects unless a className attribute names
		// another Section class.
		d.addRule("*/TableDataSection", new CreateSectionRule(TableDataSection.class));
		d.addRule("*/TableDataSection/Description", new SectionDescriptionRule());
		// Each <Set-Property name=... value=...> sets the named property on the section on top of
		// the stack.
		d.addSetProperty("*/TableDataSection/Set-Property", "name", "value");
		d.addCallMethod(tds + "/DataSet", "setDataSet", 0);
		d.addCallMethod(tds + "/Table", "setTableName", 0);
		// Each Group is pushed, named from its name attribute and given its body text as spec,
		// then passed to the section's addGroup when it closes; setNext relies on the group and
		// the section being the top two stack entries.
		d.addObjectCreate(tds + "/DataGroups/Group", Group.class);
		d.addCallMethod(tds + "/DataGroups/Group", "setName", 1);
		d.addCallParam(tds + "/DataGroups/Group", 0, "name");
		d.addCallMethod(tds + "/DataGroups/Group", "setSpec", 0);
		d.addSetNext(tds + "/DataGroups/Group", "addGroup");
		// The XMLSpec is pushed so the XMLSpecRule instances for its child elements find it on
		// top, then handed to the section's setXMLSpec when the element ends.
		d.addObjectCreate(tds + "/XMLSpec", XMLSpec.class);
		XMLSpecRule.addRules(d, tds + "/XMLSpec");
		d.addSetNext(tds + "/XMLSpec", "setXMLSpec", XMLSpec.class.getName());
		
		String mqlSectionPattern = "*/MQLSection";
		d.addRule(mqlSectionPattern, new CreateSectionRule(MQLSection.class));
		d.addRule(mqlSectionPattern + "/Description", new SectionDescriptionRule());
		d.addCallMethod(mqlSectionPattern + "/XML", "setXmlOutput", 0, boolArg);
		d.addCallMethod(mqlSectionPattern + "/Code", "setCode", 0);
		d.addCallMethod(mqlSectionPattern + "/XSLT", "setXsltStylesheet", 0);
		d.addCallMethod(mqlSectionPattern + "/ExecuteAsSuperUser", "setExecuteAsSuperUser", 0, boolArg);
		d.addCallMethod(mqlSectionPattern + "/RequiresVersion", "setRequiredEnoviaVersion", 0);
		d.addCallMethod(mqlSectionPattern + "/DataSet", "setDataSet", 0);
		
		// With no prototype, a generic <Section> must carry a className attribute that loads, or
		// CreateSectionRule throws.
		d.addRule("*/Section", new CreateSectionRule(null));
		d.addRule("*/Section/Description", new SectionDescriptionRule());
		d.addSetProperty("*/Section/Set-Property", "name", "value");
		
	}
	
	/**
	 * Null: these rules are not tied to any namespace.
	 */
	public String getNamespaceURI() {
		return null;
	}

}
