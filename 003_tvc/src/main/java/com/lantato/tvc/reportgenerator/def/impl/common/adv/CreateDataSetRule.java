/*
 * Creates a DataSet for each <DataSet> element and pushes it, so the producer rule can attach its
 * outermost producer to it. When the element ends, the set is popped and added to the report
 * definition below it on the stack.
 */
package com.lantato.tvc.reportgenerator.def.impl.common.adv;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXAdvancedReportDef;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLAdvancedReportDef;
import com.lantato.tvc.reportgenerator.impl.dataset.DataSet;

import org.xml.sax.Attributes;

class CreateDataSetRule extends Rule {

	private static final Logger logger = Logger.getLogger(CreateDataSetRule.class);
	
	public void begin(final String ns, final String name, final Attributes a) throws Exception {
		
		String id = a.getValue("id");
		// A missing or blank id only logs a warning, with the line and column from the document
		// locator; the set is still created and given that id.
		if( StringUtils.isOnlyWhitespaceOrEmpty(id) ) {
			logger.warn("No id associated with the data-set! (at "+ 
					getDigester().getDocumentLocator().getLineNumber() +":"+ 
					getDigester().getDocumentLocator().getColumnNumber() +")\n"+ 
					"\t<DataSet id=\"a-unique-id\">\n" +
					"\t         ^^");
		}
		DataSet ds = new DataSet();
		ds.setId(id);
		
		getDigester().push(ds);
	}
	
	public void end(final String ns, final String name) throws Exception {
		
		// Pops only when a DataSet is on top; otherwise nothing is attached.
		if( getDigester().peek() instanceof DataSet ) {
			
			DataSet ds = (DataSet)getDigester().pop();
			Object def = getDigester().peek();
			
			// Both definition types take data sets; any other object beneath gets only the
			// warning.
			if( def instanceof MXAdvancedReportDef ) {
				((MXAdvancedReportDef)def).addDataSet(ds);
			}
			else if( def instanceof XMLAdvancedReportDef ) {
				((XMLAdvancedReportDef)def).addDataSet(ds);
			}
			else {
				logger.warn("<DataSet> element is placed at wrong position!");
			}
		}
	}
}
