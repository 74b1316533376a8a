/*
 * Writes a TableBean result through the default Excel export template, encoded in the system
 * encoding, or in UTF-8 when that is blank. Other results write nothing.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.export.excel.DefaultTemplateTokenResolver;
import com.lantato.tvc.core.table.export.excel.ExcelExportTemplate;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ExcelHTMLSerializer implements XMLSerializer {

	public ExcelHTMLSerializer ()
	{
		super ();
	}
	
	@SuppressWarnings("unchecked")
	public void serialize (DataExtractorCtx ctx, Object result) throws IOException 
	{
		if (result instanceof TableBean) {
			String encoding = TVCSystem.getInstance().getEncoding();
			if (StringUtils.isOnlyWhitespaceOrEmpty (encoding)) {
				encoding = "UTF-8";
			}
			
			PrintWriter pw = new PrintWriter (new BufferedWriter (new OutputStreamWriter (ctx.getOutputStream(), encoding)));
			try {
				ExcelExportTemplate.getDefault ().generate (new DefaultTemplateTokenResolver(), pw, (TableBean) result);
			} finally {
				pw.flush ();
			}
		}
	}
}
