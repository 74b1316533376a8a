/*
 * Copies the body text of the output-option child elements of an <XMLSpec> element onto the
 * XMLSpec object on top of the digester stack. addRules registers one shared instance under a
 * prefix for every name in ELEMENTS. body trims the text and finds the element's position in
 * ELEMENTS, and set calls the setter for that position. Boolean options go through
 * StringUtils.isTrue; element-name options take the text as it is.
 */
package com.lantato.tvc.reportgenerator.def.impl.common.adv;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.xml.XMLSpec;

class XMLSpecRule extends Rule {

	private static final Logger logger = Logger.getLogger(XMLSpecRule.class);
	
    /**
     * Each name's position is the index that set dispatches on, so inserting, removing or
     * reordering a name needs matching changes to the branches in set.
     */
    private static final String[] ELEMENTS = {
    	"IncludeTableHeaders",
    	"IncludeTableGroups",
    	"IncludeTableContent",
    	"IncludeSettings",
    	"FlattenStructure",
    	"ShowLevel",
    	"ShowDirection",
    	"AddColumnId",
    	"AddCellIndex",
    	"AddColumnRef",
    	"OmitCellValueElement",
    	"OmitRootNode",
    	"OmitRowAttributes",
    	"OmitEmptyCells",
    	"UseColumnName",
    	"TableDataGroupElement",
    	"TableDataElement",
    	"TableColumnsElement",
    	"TableColumnElement",
    	"RowElement",
    	"CellElement",
    	"CellValueElement",
    	"IncludeTableCalculations",
    	"IncludeGroupHeaders"
    	};

	public static void addRules(final Digester d, final String prefix) {
        XMLSpecRule rule = new XMLSpecRule();
        String p = prefix;
        if( !p.endsWith("/") ) {
        	p += "/";
        }
        for( String element : ELEMENTS ) {
        	d.addRule(p + element, rule);
        }
	}
	
    public void body(final String namespace, final String name, String text) throws Exception {
        // Null text sets nothing, and if the object on top is not an XMLSpec it is ignored.
        if (text != null) {
            text = text.trim();
            Object o = getDigester().peek();
            if( o instanceof XMLSpec ) {
            	XMLSpec s = (XMLSpec)o;
            	// Finds the element name in ELEMENTS, e.g. "ShowLevel" gives 5; -1 means the name
            	// is not listed, and nothing is set.
            	int index = StringUtils.indexOf(ELEMENTS, name);
            	if( index != -1 ) {
            		set(s, name, text, index);
            	}
            }
        }
        
    }

	private void set(final XMLSpec s, final String elementName, final String text, final int index) {

		// Setter names do not always match the element names, e.g. index 7 (AddColumnId) calls
		// setAddColId and index 23 (IncludeGroupHeaders) calls setIncludeColumnGroupHeaders.
		if( index == 0 ) {
    		s.setIncludeTableHeaders( StringUtils.isTrue(text) );
    	}
    	else if( index == 1 ) {
    		s.setIncludeTableGroups( StringUtils.isTrue(text) );
    	}
    	else if( index == 2 ) {
    		s.setIncludeTableContent( StringUtils.isTrue(text) );
    	}
    	else if( index == 3 ) {
    		s.setIncludeSettings( StringUtils.isTrue(text) );
    	}
    	else if( index == 4 ) {
    		s.setFlattenStructure( StringUtils.isTrue(text) );	    		
    	}
    	else if( index == 5 ) {
    		s.setShowLevel( StringUtils.isTrue(text) );
    	}
    	else if( index == 6 ) {
    		s.setShowDirection( StringUtils.isTrue(text) );	    		
    	}
    	else if( index == 7 ) {
    		s.setAddColId( StringUtils.isTrue(text) );	    		
    	}
    	else if( index == 8 ) {
    		s.setAddCellIndex( StringUtils.isTrue(text) );
    	}
    	else if( index == 9 ) {
    		s.setAddColRef( StringUtils.isTrue(text) );
    	}
    	else if( index == 10 ) {
    		s.setOmitCellValues( StringUtils.isTrue(text) );
    	}
    	else if( index == 11 ) {
    		s.setOmitRootNode( StringUtils.isTrue(text) );
    	}
    	else if( index == 12 ) {
    		s.setOmitRowAttributes( StringUtils.isTrue(text) );
    	}
    	else if( index == 13 ) {
    		s.setOmitEmptyCells( StringUtils.isTrue(text) );
    	}
    	else if( index == 14 ) {
    		s.setUseColumnName( StringUtils.isTrue(text) );
    	}
    	else if( index == 15 ) {
    		s.setTableDataGroupElement(text);
    	}
    	else if( index == 16 ) {
    		s.setTableDataElement(text);
    	}
    	else if( index == 17 ) {
    		s.setTableColumnsElement(text);	    		
    	}
    	else if( index == 18 ) {
    		s.setTableColumnElement(text);
    	}
    	else if( index == 19 ) {
    		// placeholders select a row element naming type,
    		// any other text is used as a literal element name
    		if( "${TYPE}".equals(text) ) {
    			// <RowElement>${NAME}</RowElement> selects type 2 and leaves the row element name
    			// unchanged, while <RowElement>part</RowElement> selects type 0 and stores "part";
    			// the match is exact and case-sensitive on the trimmed text.
    			s.setRowElementNameType(1);
    		}
    		else if( "${NAME}".equals(text) ) {
    			s.setRowElementNameType(2);
    		}
    		else if( "${REVISION}".equals(text) ) {
    			s.setRowElementNameType(3);
    		}
    		else if( "${STATE}".equals(text) ) {
    			s.setRowElementNameType(4);
    		}
    		else if( "${POLICY}".equals(text) ) {
    			s.setRowElementNameType(5);	    			
    		}
    		else if( "${RELTYPE}".equals(text) ) {
    			s.setRowElementNameType(6);
    		}
    		else {
    			s.setRowElementNameType(0);
    			s.setRowElement(text);
    		}
    	}
    	else if( index == 20 ) {
    		s.setCellElement(text);
    	}
    	else if( index == 21 ) {
    		s.setCellValueElement(text);
    	}
    	else if( index == 22 ) {
    		s.setIncludeTableCalculations( StringUtils.isTrue(text) );
    	}
    	else if( index == 23 ) {
    		s.setIncludeColumnGroupHeaders( StringUtils.isTrue(text) );
    	}
    	else {
    		// Reached only if ELEMENTS grows past the 24 names that the branches above handle.
    		logger.warn("Unhandled element:"+ elementName);
    	}
	}
}
