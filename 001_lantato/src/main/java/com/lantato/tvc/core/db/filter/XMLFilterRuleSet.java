/*
 * Registers parsing rules that copy a Filter XML element's attributes and children onto the
 * XMLFilter that sits on top of the digester stack, which every rule reads with peek. Each pattern
 * element pushes a list, its child elements add trimmed text to that list, and the element's end
 * pops the list, joins it with commas and stores it through the matching setter. Type and Vault
 * entries are first resolved through Naming. The Where element is passed through the macro
 * resolver before it is stored.
 */
package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Parser rule set that parses a filter definition.
 */
public class XMLFilterRuleSet implements RuleSet {

	/**
	 * Each constant pairs the element stem with whether its entries go through Naming; only TYPE
	 * and VAULT are resolved.
	 */
	private enum Pattern { 
		TYPE("Type", true), NAME("Name", false), REVISION("Revision", false), OWNER("Owner", false), VAULT("Vault", true); 
		private final String type;
		private final boolean resolveSymbolicNames;
		private Pattern(String type, boolean resolveSymbolicNames) { 
			this.type = type;
			this.resolveSymbolicNames = resolveSymbolicNames;
		}
		private void addDigesterRules(Digester d) {
			d.addRule(String.format("*/Filter/%sPattern", type), new CreatePatternRule(this, resolveSymbolicNames));
			d.addRule(String.format("*/Filter/%sPattern/%1$s",type), new AddToPatternRule());
		}
		/**
		 * Maps a constant to its XMLFilter setter, so adding a constant also needs a case here or
		 * its value is silently dropped.
		 */
		private void setValue(XMLFilter filter, String value) {
			switch (this) {
				case TYPE: filter.setTypePattern(value); break;
				case NAME: filter.setNamePattern(value); break;
				case REVISION: filter.setRevisionPattern(value); break;
				case OWNER: filter.setOwnerPattern(value); break;
				case VAULT: filter.setVaultPattern(value); break;
			}
		}
		
	}


	/**
	 * The Filter rule sets the applies-to flag when the element starts, and the nested elements
	 * then fill in label, patterns and where clause on the same filter object.
	 */
	public void addRuleInstances(Digester digester) {
		digester.addRule("*/Filter", new AppliesToRule());
		digester.addRule("*/Filter/From", new MxFilterFactory.SetDirectionRule(true));
		digester.addRule("*/Filter/To", new MxFilterFactory.SetDirectionRule(false));
		digester.addRule("*/Filter/Label", new DisplayNameRule());
		for (Pattern p : Pattern.values())
			p.addDigesterRules(digester);
		digester.addRule("*/Filter/Where", new SetWhereClauseRule());
	}

	public String getNamespaceURI() {
		return null;
	}
	
	//
	// Implementations
	//
	
	private static class CreatePatternRule extends Rule {
		
		private final Pattern type;
		private final boolean resolve;
		
		public CreatePatternRule(Pattern type, boolean resolve) {
			this.type = type;
			this.resolve = resolve;
		}
		
		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			// The list lies above the filter while the element's children are parsed, so
			// AddToPatternRule's peek sees the list and not the filter.
			getDigester().push(new ArrayList<String>());
		}
		
		@Override
		public void end() throws Exception {
			@SuppressWarnings("unchecked")
			List<String> list = (List<String>)getDigester().pop();
			StringBuilder text = new StringBuilder();
			Iterator<String> itr = list.iterator();
			int i = 0;
			// Entries are joined with commas in document order, so entries A and B become "A,B";
			// with no entries the pattern becomes the empty string.
			while (itr.hasNext()) {
				String s = (String)itr.next();
				if (resolve)
					s = Naming.getInstance().getRealName(s, s);
				if (i > 0)
					text.append(',');
				text.append(s);
				i++;				
			}
			XMLFilter f = (XMLFilter)getDigester().peek();
			type.setValue(f, text.toString());
		}
	}
	
	
	private static class AddToPatternRule extends Rule {
		
		@SuppressWarnings("unchecked")
		@Override
		public void body(String namespace, String name, String text) throws Exception {
			// Blank entries are skipped and the rest are trimmed, so an entry " X " adds "X" and
			// an all-whitespace entry adds nothing.
			if (!StringUtils.isOnlyWhitespaceOrEmpty(text))
				((List<String>)getDigester().peek()).add(text.trim());
		}
	}
	
	
	private static class SetWhereClauseRule extends Rule {
		
		@Override
		public void body(String namespace, String name, String text) throws Exception {
			// A blank Where element leaves the filter's where clause as it was.
			if (!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
				XMLFilter f = (XMLFilter)getDigester().peek();
				f.setWhereClause(SelectExpressionMacroResolver.parse(text.trim()));
			}
		}
		
	}

	private static class AppliesToRule extends Rule {
		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			boolean businessobject = false;
			// The match is case-insensitive on the substring "object", so "businessobject" or
			// "Object" select business objects, while a missing attribute or "relationship" leaves
			// the flag false.
			String appliesTo = attributes.getValue("appliesTo");
			if (appliesTo != null) {
				businessobject = appliesTo.toLowerCase().indexOf("object") != -1;
			}
			Filter filter = (Filter)getDigester().peek();
			filter.setAppliesToObject(businessobject);
		}
	}

	private static class DisplayNameRule extends MultilingualRule {
		public void setText(Locale locale, String text) {
			// Called once for each localized label text, adding that text under its locale to the
			// filter's display name.
			XMLFilter f = (XMLFilter)getDigester().peek();
			f.setDisplayName(text, locale);
		}
	}

}
