/*
 * Builds table and structure beans from the Table Part objects that parts.mql creates and
 * parts-tidy.mql removes, each shown with a table definition loaded from this package, and checks
 * cloning, sorting, Excel, XML and text exports and the conversion of a MatrixOne table. parts and
 * washerStructureText find the objects by printing their ids with MQLUtils.mql and trimming the
 * output, and validate the bean only after the active table is set. Text exports are checked by
 * substrings of the lines TableWriter prints.
 */
package com.lantato.tvc.core.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderContextImpl;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.export.excel.DefaultTemplateTokenResolver;
import com.lantato.tvc.core.table.export.excel.ExcelExportTemplate;
import com.lantato.tvc.core.table.export.xml.XMLExporter;
import com.lantato.tvc.core.table.model.SimpleTableModel;
import com.lantato.tvc.core.table.model.TableBeanWithModelImpl;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A table of three parts, two of them Preliminary and one Released, cloned and exported;
 * a structure of them exported; columns of filtered and plain selects on one path, in a table and a structure;
 * a multiplied roll-up of the link weights; a clone of a model's table sorted on its own.
 */
@RunWith(TxContextRunner.class)
@InitScript("parts.mql")
@TidyScript("parts-tidy.mql")
public class TablesTest {

	/**
	 * Rows are Bolt, Nut and Washer, revision 1, in that order; validate runs after the view's
	 * active table is set from tableName.
	 */
	private static AbstractTableBean<TableData> parts(String tableName) throws Exception {
		Environment env = new Environment(Locale.ENGLISH);
		FlatTableBean table = new DataLoaderContextImpl(env).newFlatTableBean();
		for (String part : new String[] { "Bolt", "Nut", "Washer" }) {
			table.addTableData(null, MQLUtils.mql("print bus \"Table Part\" " + part + " 1 select id dump").trim());
		}
		((ConfigurableView) table.getView()).setActiveTable(
				TableFactory.getInstance().loadTable("com/lantato/tvc/core/table/" + tableName, env));
		table.validate(env);
		return (AbstractTableBean<TableData>) table;
	}

	@Test
	public void cloneChangesWithoutTouchingTheOriginal() throws Exception {
		AbstractTableBean<TableData> table = parts("PartsTable.xml");
		// The changes below are made to the clone only.
		FlatTableBean clone = (FlatTableBean) table.clone();
		clone.getEnv().setObjectId("other");
		clone.addTableData(null, "x");
		assertEquals("other", clone.getEnv().getObjectId());
		// The original's environment still has no object id, so the clone got an environment of
		// its own.
		assertNull(table.getEnv().getObjectId());
		// The clone's extra row x gives 4, while the original keeps 3.
		assertEquals(4, clone.getTableDataCount());
		assertEquals(3, table.getTableDataCount());
	}

	@Test
	public void sortingACloneOfAModelTableLeavesTheOriginalUnsorted() throws Exception {
		// A 2 by 2 model with the rows Bolt 1 and Nut 2.
		TableBeanWithModelImpl table = new TableBeanWithModelImpl(
				new SimpleTableModel(2, 2, new Object[][] { { "Bolt", "1" }, { "Nut", "2" } }, Locale.ENGLISH));
		TableBeanWithModelImpl clone = (TableBeanWithModelImpl) table.clone();
		// setSortMode(1, 1) on the clone must leave isSorted(1) false on the original.
		clone.setSortMode(1, 1);
		assertTrue(clone.isSorted(1));
		assertFalse(table.isSorted(1));
	}

	@Test
	public void excelExportWritesTheSheetWithTheRows() throws Exception {
		StringWriter out = new StringWriter();
		ExcelExportTemplate.getDefault().generate(new DefaultTemplateTokenResolver(), out, parts("PartsTable.xml"));
		String xls = out.toString();
		// The sheet is named Report, a header row of the column labels is followed by one row per
		// part, and Washer's state reads Release.
		assertTrue(xls, xls.contains("<x:Name>Report</x:Name>"));
		assertTrue(xls, xls.contains("<tr><td class=xl24>Name</td><td class=xl24>State</td></tr>"
				+ "<tr><td x:str>Bolt</td><td x:str>Preliminary</td></tr><tr><td x:str>Nut</td><td x:str>Preliminary</td></tr>"
				+ "<tr><td x:str>Washer</td><td x:str>Release</td></tr></table>"));
	}

	@Test
	public void xmlExportOfAStructureHasEachNodeOnceUnderItsParent() throws Exception {
		Environment env = new Environment(Locale.ENGLISH);
		CompositeStructureBean structure = new DataLoaderContextImpl(env).newStructureBean();
		// setRoot returns the node of Bolt, which becomes the parent of Nut and Washer.
		StructureBeanNode bolt = structure.setRoot(MQLUtils.mql("print bus \"Table Part\" Bolt 1 select id dump").trim());
		((ConfigurableView) structure.getView()).setActiveTable(
				TableFactory.getInstance().loadTable("com/lantato/tvc/core/table/PartsTable.xml", env));
		structure.validate(env);
		for (String part : new String[] { "Nut", "Washer" }) {
			structure.addNode(bolt, null, MQLUtils.mql("print bus \"Table Part\" " + part + " 1 select id dump").trim(), true, 9);
		}
		// The bean is validated again after the two nodes are added below Bolt.
		structure.validate(env);
		StringWriter out = new StringWriter();
		new XMLExporter().exportTable(out, structure);
		// Everything outside rows, every cell element and every lower-case attribute are removed,
		// so only the nesting of row tags is left: Bolt's row holding the rows of Nut and Washer.
		String rows = out.toString().replaceAll("(?s).*<rows>|</rows>.*|<cell>.*?</cell>| [a-z]+=\"[^\"]*\"", "");
		assertEquals("<row><row></row><row></row></row>", rows);
	}

	@Test
	public void columnsWithWhereClausesReadTheValuesOfTheirOwnSelects() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TableWriter(parts("UsesTable.xml")).write(out);
		String text = out.toString("UTF-8");
		// Each line holds one row's cells between "|" signs; Washer's further values go on over
		// the next lines with an empty first cell.
		assertTrue(text, text.contains("| Nut |  |  | Nut |\n|  |  |  | Nut |\n"));
		assertTrue(text, text.contains("| Washer | Nut | Nut |  |\n|  | Screw | Screw |  |\n|  | Nut | Nut |  |\n+"));
		// a relationship column of a structure: on the link to Screw the heavy parts below Screw
		text = washerStructureText("LinksTable.xml");
		assertTrue(text, text.contains("| Nut |  |") && text.contains("| Screw | Nut |"));
	}

	@Test
	public void aMultipliedRollUpTakesTheRootWithoutAValueAsOne() throws Exception {
		String text = washerStructureText("RollUpTable.xml");
		// The roll-up shows as the real number 4.0 in Washer's row.
		assertTrue(text, text.contains("| Washer | 4.0 |"));
	}

	/** The text export of the structure below Washer, shown with the given table of this package. */
	private static String washerStructureText(String table) throws Exception {
		Environment env = new Environment(Locale.ENGLISH);
		CompositeStructureBean structure = new DataLoaderContextImpl(env).newStructureBean();
		structure.setRoot(MQLUtils.mql("print bus \"Table Part\" Washer 1 select id dump").trim());
		((ConfigurableView) structure.getView()).setActiveTable(
				TableFactory.getInstance().loadTable("com/lantato/tvc/core/table/" + table, env));
		structure.validate(env);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TableWriter(structure).write(out);
		return out.toString("UTF-8");
	}

	@Test
	public void textExportPrintsUnlabelledColumns() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TableWriter(parts("UnlabelledTable.xml")).write(out);
		String text = out.toString("UTF-8");
		// The columns of UnlabelledTable print their values though they have no labels: name and
		// state of Bolt and Washer.
		assertTrue(text, text.contains("| Bolt | Preliminary |") && text.contains("| Washer | Release |"));
	}

	/** The table data of a MatrixOne table bean, which MX1TableBeanUtils reads by its getTableData method. */
	public static class MatrixOneTable {
		/**
		 * Public map that getTableData returns for any time stamp; the test fills it with
		 * RequestMap and ObjectList.
		 */
		public final Map<Object, Object> data = new HashMap<Object, Object>();

		public Map<Object, Object> getTableData(String timeStamp) {
			return data;
		}
	}

	/**
	 * One row of ObjectList: object id, connection id and level as text.
	 */
	private static Map<Object, Object> row(String id, String relId, String level) {
		Map<Object, Object> row = new HashMap<Object, Object>();
		row.put("id", id);
		row.put("id[connection]", relId);
		row.put("level", level);
		return row;
	}

	@Test
	public void matrixOneTableWithARootRowBecomesAStructure() throws Exception {
		String washer = MQLUtils.mql("print bus \"Table Part\" Washer 1 select id dump").trim();
		// The connection ids and the ids of their to objects come from the same from[Table Use]
		// list, so rels[i] is taken as the link to parts[i].
		String[] rels = MQLUtils.mql("print bus \"Table Part\" Washer 1 select from[Table Use].id dump |").trim().split("\\|");
		String[] parts = MQLUtils.mql("print bus \"Table Part\" Washer 1 select from[Table Use].to.id dump |").trim().split("\\|");
		MatrixOneTable table = new MatrixOneTable();
		// RequestMap names the table definition, in a mutable HashMap copy of a singleton map.
		table.data.put("RequestMap", new HashMap<Object, Object>(Collections.singletonMap("table", "com/lantato/tvc/core/table/PartsTable.xml")));
		// The level 0 row without connection is Washer as root; the two level 1 rows are its
		// children.
		table.data.put("ObjectList", Arrays.asList(row(washer, null, "0"), row(parts[0], rels[0], "1"), row(parts[1], rels[1], "1")));
		// createTableBean gets the table, the time stamp "now" and Washer's id, and its result is
		// read as a StructureBean.
		StructureBeanNode root = ((StructureBean) MX1TableBeanUtils.createTableBean(table, "now", washer)).getRootNode();
		assertEquals(washer, root.getObjectId());
		assertEquals(2, root.getChildCount());
	}
}
