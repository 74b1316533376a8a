package com.lantato.tvc.reportgenerator.xml;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderContextImpl;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterImpl;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.io.StringWriter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The table data of a report whose first column is excluded from reports.
 */
@RunWith(TxContextRunner.class)
@InitScript("/com/lantato/tvc/reportgenerator/impl/adv/parts.mql")
@TidyScript("/com/lantato/tvc/reportgenerator/impl/adv/parts-tidy.mql")
public class TableDataSerializerTest {

	@Test
	public void cellsReferToTheIdsOfTheirColumns() throws Exception {
		Environment env = new Environment(Locale.ENGLISH);
		FlatTableBean table = new DataLoaderContextImpl(env).newFlatTableBean();
		table.addTableData(null, MQLUtils.mql("print bus \"Grouped Part\" Bolt 1 select id dump").trim());
		((ConfigurableView) table.getView()).setActiveTable(
				TableFactory.getInstance().loadTable("com/lantato/tvc/reportgenerator/xml/ExcludedNameTable.xml", env));
		table.validate(env);

		StringWriter out = new StringWriter();
		XMLWriter w = new XMLWriterImpl(out);
		TableDataSerializer serializer = new TableDataSerializer();
		serializer.serializeColumns(w, table);
		serializer.serializeTableData(w, table);
		w.finish();

		String xml = out.toString();
		assertTrue(xml, xml.contains(" id=\"c0\"") && !xml.contains(" id=\"c1\""));
		assertTrue(xml, xml.contains(" colRef=\"c0\"") && !xml.contains(" colRef=\"c1\""));
	}
}
