/*
 * Builds the data producer for each producer element and links the producers into a chain. A
 * producer nested inside another becomes that producer's input, and the outermost one becomes the
 * producer of the enclosing data set. begin creates and attaches the producer before pushing it,
 * so nested elements and child rules see it on top of the digester stack. end pops it and warns
 * when a producer that needs input received none.
 */
package com.lantato.tvc.reportgenerator.def.impl.common.adv;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.impl.dataset.DataProducer;
import com.lantato.tvc.reportgenerator.impl.dataset.DataSet;
import com.lantato.tvc.reportgenerator.impl.dataset.EndItemsDP;
import com.lantato.tvc.reportgenerator.impl.dataset.ExpansionDP;
import com.lantato.tvc.reportgenerator.impl.dataset.FilteringDP;
import com.lantato.tvc.reportgenerator.impl.dataset.FlatteningDP;
import com.lantato.tvc.reportgenerator.impl.dataset.InquiryDP;
import com.lantato.tvc.reportgenerator.impl.dataset.JpoDP;
import com.lantato.tvc.reportgenerator.impl.dataset.QueryDP;
import com.lantato.tvc.reportgenerator.impl.dataset.SelectDP;
import com.lantato.tvc.reportgenerator.impl.dataset.SourceDP;

import org.xml.sax.Attributes;

class CreateDataProviderRule extends Rule {
	
	private static final Logger logger = Logger.getLogger(CreateDataProviderRule.class);

	public CreateDataProviderRule() {
		super();
	}
	
	@Override
	public void begin(final String ns, final String elementName, final Attributes attributes) throws Exception {
		
		DataProducer dp = null;
		
		// Built-in producers are chosen by element name. For <Filter><Expand/></Filter>, the
		// ExpansionDP is created while the FilteringDP is on top, so it becomes the filter's
		// input.
		if( "Flatten".equals(elementName) ) {
			dp = new FlatteningDP();
		}
		else if( "Filter".equals(elementName) ) {
			dp = new FilteringDP();
		}
		else if( "EndItems".equals(elementName) ) {
			dp = new EndItemsDP();
		}
		else if( "Expand".equals(elementName) ) {
			dp = new ExpansionDP();
		}
		else if( "Inquiry".equals(elementName) ) {
			dp = new InquiryDP();
		}
		else if( "JPO".equals(elementName) ) {
			dp = new JpoDP();
		}
		else if( "Query".equals(elementName) ) {
			dp = new QueryDP();
		}
		else if( "Select".equals(elementName) ) {
			dp = new SelectDP();
		}
		else if( "Source".equals(elementName) ) {
			dp = new SourceDP();
		}
		else if( "DataProducer".equals(elementName) || "Java".equals(elementName) ) {
			// Custom producers are loaded from className and need a public no-argument
			// constructor. A load failure is only logged here; the null check below turns it, like
			// a missing or blank attribute, into a TVCException.
			String className = attributes.getValue("className");
			if( !StringUtils.isOnlyWhitespaceOrEmpty(className) ) {
				try {
					dp = (DataProducer)Class.forName(className).newInstance();
				} catch( Exception e ) {
					logger.warn("Unable to create data producer: "+className, e);
				}
			}
			if( dp == null ) {
				throw new TVCException("className attribute missing from <"+ elementName +"> element or "+
						"unable to load the class specified.");
			}
		}
		else {
			// Reached only if this rule is registered for an element name that none of the
			// branches above handles.
			throw new IllegalStateException();
		}
		
		// removeDuplicates is applied only when present; Boolean.valueOf makes any value other
		// than a case-insensitive "true" false.
		Boolean b = getBoolean(attributes, "removeDuplicates");
		if( b != null ) {
			dp.setRemoveDuplicates(b);
		}
		
		Object top = getDigester().peek();
		
		if( top instanceof DataProducer ) {
			
			((DataProducer)top).setInput(dp);
		}
		else if( top instanceof DataSet ) {
			
			((DataSet)top).setDataProducer(dp);
		}
		else {
			// The producer is still pushed below, so end can pop it and the stack stays balanced.
			logger.warn("<"+ elementName +" ... is placed at wrong position");
		}
		
		getDigester().push(dp);
	}
	
	private Boolean getBoolean(final Attributes attrs, final String attributeName) {
		String value = attrs.getValue(attributeName);
		if( value != null ) {
			return Boolean.valueOf(value);
		}
		return null;
	}

	/**
	 * The end of the element.
	 * 
	 * @param ns the namespace
	 * @param elementName the element name
	 */
	@Override
	public void end(final String ns, final String elementName) throws Exception {
		
		// Pops the producer pushed in begin; any producer nested inside it has already called
		// setInput on it.
		DataProducer dp = (DataProducer) getDigester().pop();
		if( dp.isInputRequired() && !dp.hasInput() ) {
			logger.warn("The data producer is not configured properly!!!" +
					"A <"+ elementName +" ... element requires a child element, but is missing!");
		}
	}
}
