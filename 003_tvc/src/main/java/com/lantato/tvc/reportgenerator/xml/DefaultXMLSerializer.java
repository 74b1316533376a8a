/*
 * Writes a report element holding, for a TableBean result, the column group headers, columns,
 * rows, calculations and data groups, followed by a meta-data element from DefaultMetaGenerator.
 * Other result types get only the meta-data.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.ReportSettings;

import java.io.IOException;
import java.util.Iterator;

public class DefaultXMLSerializer implements XMLSerializer {

	private static final DefaultXMLSerializer INSTANCE = new DefaultXMLSerializer();
	
	public static DefaultXMLSerializer defaultInstance ()
	{
		return INSTANCE;
	}
	
	public DefaultXMLSerializer ()
	{
		super ();
	}
	
	public void serialize (DataExtractorCtx ctx, Object result) throws IOException 
	{
		XMLWriter w = ctx.getXMLWriter();
		w.startElement ("report");
		
		if (result instanceof TableBean) {
			@SuppressWarnings("unchecked")
			TableBean <? extends TableData> table = (TableBean) result;
			ReportSettings rs = ctx.getReport().getSettings();
			
			for (Iterator <Column> itr = table.getColumns(); itr.hasNext();) {
				Column c = itr.next();
				// A setting "exclude.column.<name>" set to true hides that column by changing its
				// visibility on the table itself before any part is serialized.
				if (rs.getSetting ("exclude.column." + c.getName(), false)) {
					c.setVisible (false);
				}
			}
			
			TableDataSerializer ser = new TableDataSerializer();
			ser.serializeColumnGroupHeaders (w, table);
			ser.serializeColumns (w, table);
			ser.serializeTableData (w, table);
			ser.serializeTableCalculations (w, table);
			// Data groups receive all report settings as a value map.
			ser.serializeTableDataGroups (w, ctx.getReport().getSettings().toValueMap(), table);
		}
		
		w.startElement ("meta-data");
			DefaultMetaGenerator mg = new DefaultMetaGenerator();
			mg.writeData (ctx);
		w.endElement();
		
		w.endElement();
	}
}
