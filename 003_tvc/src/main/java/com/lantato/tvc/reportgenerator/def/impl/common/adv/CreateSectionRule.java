/*
 * Creates the Section object for a section element, sets it up from the element's attributes and
 * pushes it, so the section's child rules act on it. When the element ends, the section is popped
 * and added to the report definition beneath. Its class comes from the className attribute when
 * that class loads, otherwise from the prototype given to the constructor.
 */
package com.lantato.tvc.reportgenerator.def.impl.common.adv;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXAdvancedReportDef;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLAdvancedReportDef;
import com.lantato.tvc.reportgenerator.impl.adv.Section;

import org.xml.sax.Attributes;

final class CreateSectionRule extends Rule {

	private static final Logger logger = Logger.getLogger(CreateSectionRule.class);
	
	/**
	 * Fallback Section class, or null when the element has to name its own class.
	 */
	private final Class<?> prototype;
	
	public CreateSectionRule(final Class<?> prototype) {
		super();
		this.prototype = prototype;
	}

	public void begin(final String ns, final String name, final Attributes a) throws Exception {
		
		Section s = null;
		
		String className = a.getValue("className");
		if( !StringUtils.isOnlyWhitespaceOrEmpty(className) ) {
			try {
				s = (Section)Class.forName(className).newInstance();
			} catch( Exception e ) {
				logger.error(e, e);
			}
		}
		
		// A className that fails to load falls back to the prototype; with neither, a TVCException
		// is thrown.
		if( s == null ) {
			
			if( prototype == null ) {
				throw new TVCException("invalid configuration!!!");
			}
			
			s = (Section)prototype.newInstance();
		}
		
		// selectable and selected change the section only when present, with StringUtils.isTrue
		// deciding the value.
		String value = a.getValue("selectable");
		if( value != null ) {
			s.setSelectable( StringUtils.isTrue(value) );
		}
		
		value = a.getValue("selected");
		if( value != null ) {
			s.setDefaultSelected( StringUtils.isTrue(value) );
		}
		
		// Called even when the attribute is absent, in which case SAX getValue passes null.
		s.setContainerElement( a.getValue("element") );
		
		getDigester().push(s);
	}

	public void end(final String ns, final String name) throws Exception {
		
		Section s = (Section)getDigester().pop();
		
		Object def = getDigester().peek();
		
		// Any other object beneath leaves the section unattached.
		if( def instanceof MXAdvancedReportDef ) {
			((MXAdvancedReportDef)def).addSection(s);
		}
		else if( def instanceof XMLAdvancedReportDef ) {
			((XMLAdvancedReportDef)def).addSection(s);
		}
	}
}
